package com.t4l.animation.export;

import java.io.File;

import javax.swing.JFrame;

import com.t4l.animation.Animation;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackMonitor;

/**
 * Writes animations as movies of some types, with settings kept in the preferences.
 */
public interface AnimationExporter {
	public boolean isMovieTypeEditable(String movieType);

	/** Lets the user change the type's settings; true when they were changed. */
	public boolean editMovieType(String movieType, JFrame parent, Animation animation, PreferenceManager prefs);

	/** {video text, audio text, Dimension or null}. */
	public Object[] getMovieTypeDescription(String movieType, PreferenceManager prefs);

	public String[] getMovieTypes();

	public File exportMovie(Animation animation, String movieType, FeedbackMonitor monitor, File exportTo,
			PreferenceManager prefs);
}
