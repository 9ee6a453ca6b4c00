/*
 * Texts that are read again each time they are asked for. Basic looks up one key in a Strings
 * table on every call. Complex joins plain strings and nested localized strings in the order they
 * were appended. To switch language, call updateLocale before getLocalizedText: Basic sets the
 * locale on its Strings, and Complex passes the locale to each nested part.
 */
package com.t4l.i18n;

import java.util.Locale;

import com.t4l.util.Strings;

/**
 * A text that follows the user's language.
 */
public interface LocalizedString extends Localizable {
	public String getLocalizedText();

	public void updateLocale(Locale l);

	/** Texts and localized strings joined, each read when the text is asked for. */
	public static class Complex implements LocalizedString {
		/**
		 * Holds only Strings and LocalizedStrings, because the two append overloads are the only
		 * way in.
		 */
		java.util.Vector parts = new java.util.Vector();

		public Complex append(LocalizedString s) {
			parts.add(s);
			return this;
		}

		public Complex append(String s) {
			parts.add(s);
			return this;
		}

		public void updateLocale(Locale l) {
			for (int i = 0; i < parts.size(); i++) {
				if (parts.get(i) instanceof LocalizedString) ((LocalizedString) parts.get(i)).updateLocale(l);
			}
		}

		public String getLocalizedText() {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < parts.size(); i++) {
				Object p = parts.get(i);
				// Plain strings are appended unchanged, and nested parts are read at this moment.
				sb.append(p instanceof LocalizedString ? ((LocalizedString) p).getLocalizedText() : p);
			}
			return sb.toString();
		}
	}

	/** The text of one key. */
	public static class Basic implements LocalizedString {
		Strings strings;
		String key;

		public Basic(Strings strings, String key) {
			this.strings = strings;
			this.key = key;
		}

		public void updateLocale(Locale l) {
			// The Strings object may be shared, so this changes the language for every other
			// holder of it as well.
			strings.setLocale(l);
		}

		public String getLocalizedText() {
			return strings.get(key);
		}
	}
}
