package com.t4l.io;

import java.util.Locale;

/**
 * The application's file dialogs.
 */
public class MiscFileDialog {
	static Locale locale = Locale.getDefault();

	/** The language of the dialogs' texts. */
	public static void updateLocale(Locale l) {
		locale = l;
	}
}
