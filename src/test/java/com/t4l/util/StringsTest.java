/*
 * Checks lookups in Strings: keys with positional arguments, other locales, locale keys, localized
 * file names read from index properties files, the default number format, and the marking of
 * untranslated text.
 */
package com.t4l.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Locale;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.t4l.io.MiscIO;
import com.t4l.prefs.PreferenceManager;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the number format test first, before any setLocale
public class StringsTest {
	@Test
	public void textComesFromTheBundleWithArguments() {
		Strings s = Strings.getDefaultStrings();
		assertEquals("OK", s.get("okButton"));
		assertNull(s.get("no such key"));
		assertEquals("The screen is 1x2; App needs at least 3x4.",
				s.get("APPLICATION_DISPLAY_SIZE_ERROR", new String[] { "1", "2", "App", "3", "4" }));
		assertEquals("Memory: 64 MB", Strings.Get("APPLICATION_MIN_REQUIREMENTS_MEMORY", 64));
		assertEquals("Valider", Strings.loadStrings("com.t4l.resources.messages", Locale.FRENCH, false).get("okButton"));
		assertEquals("en_GB", Strings.LocaleToKey(Locale.UK));
		// The UK keeps its country as en_GB, while German comes back as plain en.
		assertEquals("en", Strings.LocaleToKey(Locale.GERMAN));
	}

	@Test
	public void localizedFileNamesAndBundles() throws Exception {
		File dir = new File("target/home/named");
		dir.mkdirs();
		MiscIO.writeFile(new File(dir, "index.properties"), "a.txt=Base\nb.txt=Only base\n");
		MiscIO.writeFile(new File(dir, "index_fr.properties"), "a.txt=French\n");
		Strings fr = Strings.loadStrings(new File(dir, "index.properties"), Locale.FRENCH, false);
		assertEquals("French", fr.get("a.txt"));
		assertEquals("Only base", fr.get("b.txt"));
		// The name a.txt gets depends on the JVM's default language, not on the French Strings
		// loaded above.
		assertEquals(Locale.getDefault().getLanguage().equals("fr") ? "French" : "Base",
				Strings.GetLocalizedFilename(new File(dir, "a.txt")));
		// A name missing from the index comes back as the file name without its extension, and a
		// .localized folder loses that suffix.
		assertEquals("c", Strings.GetLocalizedFilename(new File(dir, "c.txt")));
		assertEquals("Pictures", Strings.GetLocalizedFilename(new File(dir, "Pictures.localized")));
	}

	@Test
	public void defaultNumberFormatIsTheLocales() {
		assertEquals("1,234.5", Strings.getNumberFormat().format(1234.5));
	}

	@Test
	public void untranslatedTextIsMarkedWhenTesting() {
		PreferenceManager.initialize("StringsTest.pref", null);
		// With the flag on, a key that has French text comes back as it is, while a key with no
		// French text gets a leading asterisk. The flag is cleared at the end so later tests see
		// plain text.
		PreferenceManager.roaming.setBoolean("localizationTesting", true);
		Strings fr = Strings.loadStrings("com.t4l.resources.messages", Locale.FRENCH, false);
		assertEquals("Valider", fr.get("okButton"));
		assertEquals("*App Error", fr.get("APPLICATION_ERROR_TITLE", "App"));
		PreferenceManager.roaming.setBoolean("localizationTesting", false);
	}
}
