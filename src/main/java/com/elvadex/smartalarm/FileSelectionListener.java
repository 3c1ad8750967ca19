/*
 * Receives the file a user tapped in FileBrowser, delivered through FileNotifier.
 */
package com.elvadex.smartalarm;

import java.io.File;

public interface FileSelectionListener
{
	public void onFileSelected(File file);
}
