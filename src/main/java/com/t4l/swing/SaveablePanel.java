package com.t4l.swing;

import java.util.Locale;

import javax.swing.JPanel;

/**
 * A panel whose contents can be saved.
 */
public class SaveablePanel extends JPanel {
	static Locale locale = Locale.getDefault();

	/** The language of the texts all these panels share. */
	public static void updateStaticLocale(Locale l) {
		locale = l;
	}
}
