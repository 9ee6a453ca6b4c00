package com.t4l.image.editors;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;

/**
 * The editor of a format without options, such as png, jpg, bmp, tif, svg or pict.
 */
public class PlainImageToolkitEditor extends ImageToolkitEditor {
	private String suffix;

	public PlainImageToolkitEditor(String suffix) {
		this.suffix = suffix;
		add(new JLabel(suffix.toUpperCase()));
	}

	public String getFileSuffix() {
		return suffix;
	}

	public Map getSettings() {
		return new TreeMap();
	}

	public void restoreSavedSettings() {
	}

	public void saveSettings() {
	}
}
