package com.t4l.doc.swing;

import javax.swing.JFrame;

import com.t4l.prefs.PreferenceManager;

/**
 * A main window of the application, which remembers its size.
 */
public class ApplicationFrame extends JFrame {
	/** Stores the frame's bounds in the roaming preferences, under a key for this frame. */
	public void saveWindowSize() {
		if (PreferenceManager.roaming != null)
			PreferenceManager.roaming.setRectangle("ApplicationFrame." + getName() + ".bounds", getBounds());
	}
}
