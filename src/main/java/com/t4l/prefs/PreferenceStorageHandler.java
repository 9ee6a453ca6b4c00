package com.t4l.prefs;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Where a PreferenceManager keeps its values.
 */
public interface PreferenceStorageHandler {
	public Properties load() throws IOException;

	public void save(Properties p) throws IOException;

	public boolean canWrite();

	/** Hidden handlers report no messages about missing files. */
	public boolean isHidden();

	/** The file the values are kept in, or null. */
	public File getFile();

	/** Whether values such as images may be kept in files beside getFile(). */
	public boolean supportExternalResources();
}
