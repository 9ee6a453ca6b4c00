package com.t4l.swing;

import javax.swing.JPanel;

/**
 * A page of settings that loads and saves its own preferences under a name prefix.
 */
public abstract class SettingsPanel extends JPanel {
	public abstract boolean isDirty();

	public abstract boolean save();

	public abstract void load();

	public abstract void setSettings(String name);

	public abstract String getSettings();
}
