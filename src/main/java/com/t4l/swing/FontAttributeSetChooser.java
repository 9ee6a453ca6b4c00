package com.t4l.swing;

import java.util.Locale;

import javax.swing.JPanel;

/**
 * Chooses the font, size and style of text.
 */
public class FontAttributeSetChooser extends JPanel {
	static Locale locale = Locale.getDefault();

	/** The language of the texts all these choosers share. */
	public static void updateStaticLocale(Locale l) {
		locale = l;
	}
}
