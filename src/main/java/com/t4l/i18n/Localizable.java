package com.t4l.i18n;

import java.util.Locale;

/**
 * Something that shows text in the user's language.
 */
public interface Localizable {
	public void updateLocale(Locale l);
}
