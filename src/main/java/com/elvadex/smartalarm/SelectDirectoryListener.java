package com.elvadex.smartalarm;

import android.content.DialogInterface;
import android.util.Log;

/**
 * File picker dialog callback
 * 
 * 
 */
class SelectDirectoryListener implements DialogInterface.OnClickListener
{
	final FileBrowser fileBrowser;

	SelectDirectoryListener(FileBrowser fileBrowser)
	{
		this.fileBrowser = fileBrowser;
	}

	@Override
	public void onClick(DialogInterface dialog, int item)
	{
		// Selecting the directory notifies directoryListeners with the current directory.
		Log.d(fileBrowser.tag, fileBrowser.currentDir.getPath());
		fileBrowser.notifyDirectoryListeners(fileBrowser.currentDir);
	}

}
