package com.elvadex.smartalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * A basic filesystem navigator. It shows a dialog allowing a user to navigate
 * the filesystem and select a file or directory. Files may be restricted by
 * extension.
 * 
 */
public class FileBrowser
{
	/**
	 * Log tag used by the dialog listeners.
	 */
	final String tag = getClass().getName();

	/**
	 * Sorted names shown in the dialog, indexed by the click listener.
	 */
	String[] items;

	File currentDir; // current location of navigator

	boolean directoriesOnly; // only directories selectable?

	String extensionFilter; // restrict result (files only)

	private final Activity activity;

	@SuppressWarnings("unchecked")
	private CallbackList fileListeners = new CallbackList();

	@SuppressWarnings("unchecked")
	private CallbackList directoryListeners = new CallbackList();

	private File rootDirectory;

	/**
	 * Create a new directory navigator
	 * 
	 * @param activity
	 *            the parent activity
	 * @param initialDirectory
	 *            the initial navigation root
	 */
	public FileBrowser(Activity activity, File initialDirectory)
	{
		this.activity = activity;
		// Falls back to external storage when the start directory is missing; that directory is
		// also the top that ".." cannot go above.
		if (!initialDirectory.exists())
		{
			initialDirectory = Environment.getExternalStorageDirectory();
		}

		this.rootDirectory = initialDirectory;
		changeDirectory(rootDirectory);
	}

	void notifyFileListeners(File f)
	{
		fileListeners.dispatchAll(new FileNotifier(this, f));
	}

	/**
	 * Resolve a child filename of the currently open directory
	 */
	File resolveChild(String child)
	{
		// ".." resolves to the parent; getParentFile may return null.
		if (child.equals(".."))
		{
			return currentDir.getParentFile();
		}
		else
		{
			return new File(currentDir, child);
		}
	}

	void notifyDirectoryListeners(File f)
	{
		directoryListeners.dispatchAll(new DirectoryNotifier(this, f));
	}

	final void changeDirectory(File dir)
	{
		// rescan contents
		this.currentDir = dir;
		// A missing directory yields an empty list.
		List<String> contents = new ArrayList<String>();

		if (dir.exists())
		{
			// add parent directory
			if (dir.getParentFile() != null
					&& !dir.toString().equals(rootDirectory.toString()))
			{
				contents.add("..");
			}

			// dir.list returns null for an unreadable directory, which then lists no entries.
			String[] content = dir.list(new VisibleFileFilter(this));
			for (String s : content != null ? content : new String[0])
			{
				contents.add(s);
			}
		}

		items = contents.toArray(new String[] {});
		// ".." usually sorts first since '.' precedes letters and digits.
		Arrays.sort(items);

	}

	/**
	 * Create a dialog which can be shown.
	 * 
	 * @return a new file picker dialog
	 */
	@SuppressWarnings(
	{ "deprecation" })
	public Dialog createDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(currentDir.getPath());
		if (directoriesOnly)
		{
			builder.setPositiveButton("Select directory",
					new SelectDirectoryListener(this));
		}
		builder.setItems(items, new FileItemClickListener(this));
		// builder.show() already shows the dialog, and showDialog calls show() on it again.
		return builder.show();

	}

	public void addFileListener(FileSelectionListener listener)
	{
		fileListeners.add(listener);
	}

	public void setExtensionFilter(String filterString)
	{
		// Lowercased to match the lowercased file names in VisibleFileFilter.
		this.extensionFilter = filterString != null ? filterString
				.toLowerCase() : filterString;
		changeDirectory(currentDir);
	}

	@SuppressWarnings("deprecation")
	public void showDialog() {
		Dialog d = createDialog();
		d.show();
	}
}
