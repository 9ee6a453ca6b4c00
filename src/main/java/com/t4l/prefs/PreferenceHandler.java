package com.t4l.prefs;

/**
 * Opens the application's preferences when the user asks for them.
 */
public interface PreferenceHandler {
	public void preferencesRequested();
}
