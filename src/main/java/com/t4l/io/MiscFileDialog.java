package com.t4l.io;

import java.awt.Frame;
import java.io.File;
import java.util.Locale;

import javax.swing.JFileChooser;

/**
 * The application's file dialogs.
 */
public class MiscFileDialog {
	static Locale locale = Locale.getDefault();

	/**
	 * A modal save dialog proposing defaultName; the chosen file gets the suffix when it lacks it.
	 * Null when cancelled.
	 */
	public static File saveFileDialog(Object o, Frame owner, String defaultName, String suffix) {
		return saveFileDialog(o, owner, null, defaultName, suffix);
	}

	/** As above, with a title. */
	public static File saveFileDialog(Object o, Frame owner, String title, String defaultName, String suffix) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setLocale(locale);
		chooser.setSelectedFile(new File(defaultName + "." + suffix));
		if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) return null;
		File f = chooser.getSelectedFile();
		return f.getName().toLowerCase().endsWith("." + suffix.toLowerCase()) ? f : new File(f.getPath() + "." + suffix);
	}

	/** A modal open dialog showing the files the filter accepts; null when cancelled. */
	public static File openFileDialog(Object o, Frame owner, final java.io.FilenameFilter filter, final String description) {
		JFileChooser chooser = new JFileChooser();
		chooser.setLocale(locale);
		chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory() || filter.accept(f.getParentFile(), f.getName());
			}

			public String getDescription() {
				return description;
			}
		});
		return chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/** The language of the dialogs' texts. */
	public static void updateLocale(Locale l) {
		locale = l;
	}
}
