package com.t4l.image.editors;

import java.util.Map;

import javax.swing.JPanel;

/**
 * The options of one image format, shown in the export dialog. It fires a property change when
 * a setting changes.
 */
public abstract class ImageToolkitEditor extends JPanel {
	/** The format's file suffix, without the dot. */
	public abstract String getFileSuffix();

	/** The settings, in a sorted map so that equal settings print equally. */
	public abstract Map getSettings();

	public abstract void restoreSavedSettings();

	public abstract void saveSettings();
}
