package com.t4l.i18n;

import java.util.Locale;

import com.t4l.util.Strings;

/**
 * A text that follows the user's language.
 */
public interface LocalizedString extends Localizable {
	public String getLocalizedText();

	public void updateLocale(Locale l);

	/** The text of one key. */
	public static class Basic implements LocalizedString {
		Strings strings;
		String key;

		public Basic(Strings strings, String key) {
			this.strings = strings;
			this.key = key;
		}

		public void updateLocale(Locale l) {
			strings.setLocale(l);
		}

		public String getLocalizedText() {
			return strings.get(key);
		}
	}
}
