package com.elvadex.smartalarm;

import java.io.File;

/**
 * Notifies file observers
 * 
 * 
 */
class FileNotifier implements Callback
{
	final FileBrowser fileBrowser;

	private final File file;

	FileNotifier(FileBrowser fp, File f)
	{
		this.fileBrowser = fp;
		this.file = f;
	}

	public void deliver(FileAction action)
	{
		action.apply(file);
	}

	@Override
	public void dispatch(Object item)
	{
		// Each recipient must be a FileAction, or the cast fails.
		deliver((FileAction) item);
	}

}
