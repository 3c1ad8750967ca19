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

	SelectDirectoryListener(FileBrowser fp)
	{
		this.fileBrowser = fp;
	}

	@Override
	public void onClick(DialogInterface dialog, int item)
	{
		// Selecting the directory notifies fileListeners with the current directory.
		Log.d(fileBrowser.tag, fileBrowser.currentDir.getPath());
		fileBrowser.notifyFileListeners(fileBrowser.currentDir);
	}

}
