/*
 * Carries one selected file to each file listener. CallbackList.dispatchAll passes each registered
 * item to dispatch, which casts it to FileSelectionListener and calls onFileSelected with the
 * stored file.
 */
package com.elvadex.smartalarm;

import java.io.File;

/**
 * Notifies file listeners
 * 
 * 
 */
class FileNotifier implements Callback
{
	final FileBrowser fileBrowser;

	private final File file;

	FileNotifier(FileBrowser fileBrowser, File file)
	{
		this.fileBrowser = fileBrowser;
		this.file = file;
	}

	public void deliver(FileSelectionListener recipient)
	{
		recipient.onFileSelected(file);
	}

	@Override
	public void dispatch(Object item)
	{
		deliver((FileSelectionListener) item);
	}

}
