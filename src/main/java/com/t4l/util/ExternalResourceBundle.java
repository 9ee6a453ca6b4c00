/*
 * Builds a chain of property bundles from files beside a base file, trying the root, language,
 * language and country, then full locale in that order. Each file found becomes the child of the
 * one before, so lookups fall back to less specific files. Absent files are skipped, unreadable
 * ones are reported to stderr, and finding none throws MissingResourceException.
 */
package com.t4l.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * A resource bundle read from .properties files outside the class path: a base file such as
 * index.properties, and its variants beside it (index_fr.properties, index_fr_CA.properties),
 * each the parent of the next, as ResourceBundle.getBundle does.
 */
public class ExternalResourceBundle extends PropertyResourceBundle {
	private Locale locale;

	private ExternalResourceBundle(InputStream in, Locale locale) throws IOException {
		super(in);
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public static ResourceBundle getBundle(File base, Locale l) {
		String name = base.getName();
		String suffix = "";
		// The suffix keeps its dot: "index.properties" gives name "index" and suffix
		// ".properties".
		if (name.lastIndexOf('.') != -1) {
			suffix = name.substring(name.lastIndexOf('.'));
			name = name.substring(0, name.lastIndexOf('.'));
		}
		Locale[] locales = { Locale.ROOT, new Locale(l.getLanguage()),
				new Locale(l.getLanguage(), l.getCountry()), l };
		ExternalResourceBundle bundle = null;
		for (int i = 0; i < locales.length; i++) {
			// A locale with no country yields "fr" twice; skipping equal neighbours avoids loading
			// one file twice.
			if (i > 0 && locales[i].equals(locales[i - 1])) continue;
			String variant = locales[i].toString();
			// Locale.ROOT prints as empty, so it maps to the base file itself.
			File f = new File(base.getParentFile(), variant.length() == 0 ? base.getName()
					: name + "_" + variant + suffix);
			if (!f.isFile()) continue;
			try {
				InputStream in = new FileInputStream(f);
				try {
					ExternalResourceBundle b = new ExternalResourceBundle(in, locales[i]);
					// The returned bundle is the most specific one found.
					b.setParent(bundle);
					bundle = b;
				} finally {
					in.close();
				}
			} catch (IOException e) {
				System.err.println("ExternalResourceBundle: " + f + ": " + e);
			}
		}
		if (bundle == null)
			throw new MissingResourceException("No bundle at " + base, base.getPath(), "");
		return bundle;
	}
}
