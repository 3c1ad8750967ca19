/*
 * Carries one chosen directory to each registered directory listener. CallbackList.dispatchAll
 * passes each item to dispatch, which casts it to FileAction and applies it to the stored file.
 */
package com.elvadex.smartalarm;

import java.io.File;

/**
 * Notifies directory listeners
 * 
 * 
 */
class DirectoryNotifier implements Callback
{
	final FileBrowser fileBrowser;

	private final File file;

	DirectoryNotifier(FileBrowser fileBrowser, File f)
	{
		this.fileBrowser = fileBrowser;
		this.file = f;
	}

	public void deliver(FileAction action)
	{
		action.apply(file);
	}

	@Override
	public void dispatch(Object item)
	{
		deliver((FileAction) item);
	}

}
