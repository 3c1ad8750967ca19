/*
 * Handles a tap on an entry in FileBrowser's dialog. The tapped name is looked up by index in the
 * browser's items array and resolved against the current directory. A directory is entered and the
 * dialog is replaced; a file is reported to the file listeners.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

import java.io.File;

/**
 * File navigation callback
 * 
 * 
 */
class FileItemClickListener implements DialogInterface.OnClickListener
{

	final FileBrowser fileBrowser;

	FileItemClickListener(FileBrowser fileBrowser)
	{
		this.fileBrowser = fileBrowser;
	}

	@SuppressWarnings(
	{ "deprecation" })
	@Override
	public void onClick(DialogInterface dialog, int item)
	{
		String file = fileBrowser.items[item];
		File newDir = fileBrowser.resolveChild(file);
		if (newDir.isDirectory())
		{
			fileBrowser.changeDirectory(newDir);
			// The old dialog is closed and a new one built, because createDialog reads items and
			// the title only while building.
			dialog.cancel();
			dialog.dismiss();
			
			fileBrowser.showDialog();
			
		}
		else
		{
			// Ok, we have a file.
			fileBrowser.notifyFileListeners(newDir);
		}

	}

}
