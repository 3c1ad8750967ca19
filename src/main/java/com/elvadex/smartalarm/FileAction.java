/*
 * A single action run on a File; DirectoryNotifier applies it to a chosen directory.
 */
package com.elvadex.smartalarm;

import java.io.File;

public interface FileAction
{
	public void apply(File file);
}
