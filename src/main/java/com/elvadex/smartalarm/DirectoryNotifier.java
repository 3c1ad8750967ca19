package com.elvadex.smartalarm;

import java.io.File;

/**
 * Notifies directory listeners
 * 
 * 
 */
class DirectoryNotifier implements Callback
{
	/**
	 * Kept for context; only the file is delivered.
	 */
	final FileBrowser fileBrowser;

	private final File file;

	DirectoryNotifier(FileBrowser fp, File file)
	{
		this.fileBrowser = fp;
		this.file = file;
	}

	public void deliver(FileSelectionListener recipient)
	{
		recipient.onFileSelected(file);
	}

	@Override
	public void dispatch(Object item)
	{
		// Each recipient must be a FileSelectionListener, or the cast fails.
		deliver((FileSelectionListener) item);
	}

}
