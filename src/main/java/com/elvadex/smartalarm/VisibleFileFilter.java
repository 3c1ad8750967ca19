package com.elvadex.smartalarm;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Shows readable entries only: directories when only directories are
 * selectable, otherwise directories and files matching the extension filter.
 * 
 * 
 */
class VisibleFileFilter implements FilenameFilter
{

	final FileBrowser fileBrowser;

	VisibleFileFilter(FileBrowser fileBrowser)
	{
		this.fileBrowser = fileBrowser;
	}

	@Override
	public boolean accept(File dir, String filename)
	{
		// Unreadable entries are always hidden.
		File sel = new File(dir, filename);
		boolean show = false;

		if (sel.canRead())
		{
			if (fileBrowser.directoriesOnly)
			{

				show = sel.isDirectory();
			}
			else
			{
				// With no filter every readable entry shows; directories always show so they can
				// be entered.
				if (fileBrowser.extensionFilter == null
						|| filename.toLowerCase().endsWith(
								fileBrowser.extensionFilter)
						|| sel.isDirectory())
				{
					show = true;
				}
			}
		}
		return show;
	}

}
