package com.t4l.io;

import java.io.File;

/**
 * Hears of files added, removed or changed in a FileMonitor.
 */
public interface FileListener {
	public void filesAdded(File[] files);

	public void filesRemoved(File[] files);

	public void filesModified(File[] files);
}
