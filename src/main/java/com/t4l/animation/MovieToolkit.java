package com.t4l.animation;

import java.awt.Frame;
import java.io.File;

import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackMonitor;

/**
 * Imports and exports movies of some file types. A method throws
 * UnsupportedOperationException for a file type this toolkit does not handle.
 */
public interface MovieToolkit {
	public String[] getReadableFileTypes();

	public String[] getWriteableFileTypes();

	/** Lets the user change the settings for a file type; true when this toolkit did it. */
	public boolean changeMovieSettings(String type, String settings, Frame host,
			Animation animation, PreferenceManager prefs);

	/** A FrameImporter for the file, or null. */
	public FrameImporter getFrameImporter(File file);

	public void shutdown();

	public File exportMovie(Animation animation, FeedbackMonitor monitor, String type,
			String settings, boolean promptSettings, File dest, PreferenceManager prefs);
}
