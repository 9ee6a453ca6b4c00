package com.t4l.spell;

import java.util.Locale;

/**
 * Spell checking. No dictionary is installed, so only the language is kept.
 */
public class SpellCheck {
	static Locale locale = Locale.getDefault();

	public static void updateLocale(Locale l) {
		locale = l;
	}
}
