/*
 * Looks up localized text in resource bundles named either by a String, loaded from the classpath,
 * or by a File, loaded through ExternalResourceBundle, and keeps one cached instance per base
 * name. Each instance builds its bundle lazily; building it with no locale first reads the roaming
 * locale preference into the static loadedPreference and preferenceLocale and can change the JVM
 * default locale, so the first such build decides the language for all later ones. get(String)
 * looks up a key and can add debug markers, and get(String, String[]) fills placeholder tokens
 * with arguments. The typed get overloads turn their values into strings, and the static Get
 * methods forward to the shared DEFAULT instance.
 */
package com.t4l.util;

import com.t4l.debug.Debugger;
import com.t4l.i18n.Localization;
import com.t4l.image.ImageUtilities;
import com.t4l.io.BetterFile;
import com.t4l.io.MiscIO;
import com.t4l.prefs.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <code>Strings</code> loads localized text from resource bundles for the modules in the com.t4l package.
 */

public class Strings {
	/**
	 * When "localizationTesting" is set to true in the roaming preferences, text that is identical to the
	 * en_US text is marked with a leading "*", so untranslated text can be spotted in the program itself.
	 */
	private boolean debugging = PreferenceManager.roaming == null ? false :
		PreferenceManager.roaming.getBoolean("localizationTesting", false);
	/**
	 * The en_US text that get compares translations against; it is set only when debugging is on
	 * and a locale is known, and is null otherwise.
	 */
	private ResourceBundle defaultRes;

	/**
	 * Keys as stored under LOCALE_KEY in the roaming preferences; LOCALE_DEFAULT means the JVM's
	 * own locale is used.
	 */
	public static String LOCALE_KEY = "locale.key",
			LOCALE_DEFAULT = "default",
		 	LOCALE_ENGLISH = "en",
		 	LOCALE_ENGLISH_UK = "en_GB",	
		 	LOCALE_ENGLISH_CA = "en_CA",
		 	LOCALE_SPANISH = "es",
		 	LOCALE_POLISH = "pl",
		 	LOCALE_FRENCH = "fr"
		 	;

	/**
	 *  This method is more or less the opposite of {@link #KeyToLocale(String)}.
	 */
	public static String LocaleToKey(Locale l) {
		// Locale.UK is en_GB, so only that exact locale maps to the UK key, while any Spanish or
		// Polish locale maps by language alone.
		if(l.equals(Locale.UK)) return LOCALE_ENGLISH_UK;
		if(l.getLanguage().equals("en") && l.getCountry().equals("CA")) return LOCALE_ENGLISH_CA;
		if(l.getLanguage().equals("es")) return LOCALE_SPANISH;
		if(l.getLanguage().equals("pl")) return LOCALE_POLISH;
		// Locale.FRENCH has no country, so fr_CA fails this test and falls through to "en", just
		// as en_US or de_DE do.
		if(l.equals(Locale.FRENCH)) return LOCALE_FRENCH;
		return LOCALE_ENGLISH; // when all else fails...
	}
	
	/**
	 * Turns one of the key constants of this class into a {@link Locale}. If the loaded preference is
	 * {@link #LOCALE_DEFAULT}, the JVM's default locale is returned; other keys are built with
	 * {@link Localization#createLocale(String)}.
	 */
	public static Locale KeyToLocale(String key) {
		// A LOCALE_DEFAULT preference overrides the key entirely; loadedPreference must already be
		// set, which happens when an instance is first built with no locale.
		if(loadedPreference.equals(LOCALE_DEFAULT)) return DEFAULT_JVM_LOCALE;
		if(key.equals(LOCALE_ENGLISH_UK)) return Locale.UK; // these keys map to the predefined locales
		if(key.equals(LOCALE_FRENCH)) return Locale.FRENCH;
		return Localization.createLocale(key);
	}
	/**
	 * The locale key read from the roaming preferences, cached once loaded.
	 */
	public static String loadedPreference = null;

	/**
	 * Either a String bundle name or a File; buildResourceBundle rejects any other type.
	 */
	Object baseName;
	Locale locale;
	Strings parent;

	ResourceBundle res;

	/**
	 * When set, get records each key it is asked for so unused bundle keys can be printed at
	 * shutdown.
	 */
	boolean loggingDanglingKeys = false;

	/**
	 * Captured during class initialization, before buildResourceBundle can call Locale.setDefault,
	 * so it keeps the locale the JVM started with.
	 */
	public static final Locale DEFAULT_JVM_LOCALE = Locale.getDefault();
	
	/**
	 * The locale chosen in the preferences.
	 */
	public static Locale preferenceLocale;
	/**
	 * Affects only bundles built afterwards with no locale of their own; unlike
	 * buildResourceBundle it does not change the JVM default locale.
	 */
	public static void updateLocale(Locale l) {
		preferenceLocale = l;
	}
	/**
	 * The placeholders that {@link #get(String, String[])} replaces with its arguments, read from the
	 * "argumentKeys" entry of the resource bundle, or "^1" to "^9" if there is none.
	 */
	private String[] argumentKey = new String[9];
	// Cache of loaded instances, keyed by base name.
	static Hashtable table = new Hashtable();

	/**
	 * @return the shared instance for the default messages
	 */
	public static Strings getDefaultStrings() {
		return DEFAULT;
	}

	public String getString(String key) {
		return get(key);
	}

	public static Strings loadStrings(Object baseName, Locale locale) {
		return loadStrings(baseName, locale, true);
	}
	/**
	 * With cache false a new instance is returned each time and is not stored; with cache true an
	 * existing instance is reused and only its locale changes.
	 */
	public static Strings loadStrings(Object baseName, Locale locale, boolean cache) {
		String key = "" + baseName;
		Strings s = null;
		if(cache) {
			s = (Strings) table.get(key);
		}
		if (s == null) {
			s = new Strings(baseName, locale, null);

			if(cache) table.put(key, s);
		}
		// A null locale resolves to the current JVM default, which buildResourceBundle may already
		// have set to the preferred locale; setLocale rebuilds only if this differs from the
		// instance's locale.
		if (locale != null)
			s.setLocale(locale);
		else
			s.setLocale(Locale.getDefault());
		return s;
	}

	/**
	 * Created during class initialization with no locale, before any other instance can exist, so
	 * building it is what first reads the locale preference.
	 */
	public static final Strings DEFAULT = new Strings("com.t4l.resources.messages", null, null);
	private Strings(Object baseName, Locale locale, Strings parent) {
		this.baseName = baseName;
		this.locale = locale;
		this.parent = parent;

		initialize();
	}
	/**
	 * Runs after every change of bundle or locale so the placeholder tokens come from the current
	 * bundle.
	 */
	private void initialize() {
		if (res == null)
			buildResourceBundle();
		String keys = get("argumentKeys");
		if (keys == null)
			keys = "^1 ^2 ^3 ^4 ^5 ^6 ^7 ^8 ^9";
		// Tokens are split on whitespace; at most nine fit in argumentKey, and with fewer the
		// later slots keep their earlier value, which is null on first use.
		java.util.StringTokenizer t = new java.util.StringTokenizer(keys);
		int ctr = 0;
		while (t.hasMoreTokens()) {
			argumentKey[ctr++] = t.nextToken();
		}
	}
	private void buildResourceBundle() {
		// An explicit locale skips the preference entirely; only instances without one take
		// preferenceLocale.
		if (locale == null) {
			if(preferenceLocale == null) {
				// The preference is read once and then reused from the static field for all later
				// instances.
				if(loadedPreference == null)
					loadedPreference = PreferenceManager.roaming == null ? LOCALE_DEFAULT :
					PreferenceManager.roaming.getString(LOCALE_KEY, LOCALE_DEFAULT);
				if(loadedPreference.equals(LOCALE_DEFAULT))
					preferenceLocale = DEFAULT_JVM_LOCALE;
				else if(loadedPreference.equals(LOCALE_ENGLISH_UK)) preferenceLocale = Locale.UK; // keys with predefined locales
				else if(loadedPreference.equals(LOCALE_FRENCH)) preferenceLocale = Locale.FRENCH;
				else preferenceLocale = Localization.createLocale(loadedPreference);
				// Changing the JVM default also changes what loadStrings and getNumberFormat pick
				// up when given no locale.
				if(preferenceLocale != null) Locale.setDefault(preferenceLocale);
				System.out.println("Language: " + Locale.getDefault().getDisplayName() + "(" + Locale.getDefault().toString() + ")");
			}
			if (preferenceLocale != null)
				locale = preferenceLocale;
		}
		// localeFormat is static, so the first instance to build a bundle sets the number format
		// every instance shares, until setLocale clears it.
		if (localeFormat == null) localeFormat = NumberFormat.getInstance(locale);
		// Debug comparison needs a locale; without debugging defaultRes is reset so get skips the
		// comparison.
		if(debugging && locale != null) {
			// Load the en_US text to compare translations against.
			try {
				Locale k = new Locale("en", "US");
					if(baseName instanceof String) {
						String s = (String) baseName;
						// For this package's own bundles the comparison text is the base
						// messages.properties file read directly, not a lookup with the en_US
						// locale.
						if(s.startsWith("com.t4l.") || s.startsWith("com/t4l/")) {
							s = "resources/messages.properties";
							URL url = Strings.class.getResource("/com/t4l/resources/messages.properties");
							InputStream in = null;
							try {
								if(url != null) defaultRes = new PropertyResourceBundle(in = url.openStream());
							} catch(IOException e2) {
								e2.printStackTrace();
							} finally {
								try {
									in.close();
								} catch(Exception e) { }
							}
						}
						// For other String names, or if the direct read failed, the en_US bundle
						// is looked up by name; a File base name goes through
						// ExternalResourceBundle.
						if(defaultRes == null)defaultRes = ResourceBundle.getBundle((String) baseName, k);
					} else defaultRes = ExternalResourceBundle.getBundle((File) baseName, k);
			} catch(RuntimeException e) {
				e.printStackTrace();
			}
		} else defaultRes = null;
		// Runs whether or not debugging is on; a missing bundle throws MissingResourceException
		// from getBundle to the caller.
		if (baseName instanceof String) {
			res = ResourceBundle.getBundle((String) baseName, locale);
		} else if (baseName instanceof File) {
			res = ExternalResourceBundle.getBundle((File) baseName, locale);
		} else {
			// A null base name fails earlier, with a NullPointerException from getClass.
			throw new IllegalArgumentException("ResourceBundle cannot be built with a bas of type "
					+ baseName.getClass());
		}
	}

	public Locale getLocale() {
		return locale;
	}
	public void setLocale(Locale locale) {
		// Equal locales are a no-op, so repeated calls with the same locale keep the built bundle.
		if(locale == null) throw new NullPointerException();
		if (this.locale == null || !this.locale.equals(locale)) {
			// Clearing the shared number format makes the rebuild below create it again for this
			// locale, which changes it for every instance.
			localeFormat = null;
			this.locale = locale;
			res = null;
			initialize();
		}
	}
	public ResourceBundle getResourceBundle() {
		if (res == null)
			buildResourceBundle();
		return res;
	}

	/**
	 * The locale is taken from the bundle, and initialize does not rebuild because res is already
	 * set; defaultRes keeps its previous value.
	 */
	public void setResourceBundle(ResourceBundle res) {
		this.res = res;
		this.locale = res.getLocale();
		initialize();
	}
	/**
	 * Sets the baseName (i.e. a File or a String) the ResourceBundle is built from.
	 */
	public void setResourceBundle(Object baseName) {
		// The bundle is rebuilt at once with the current locale from the new base name.
		this.baseName = baseName;
		res = null;
		initialize();
	}

	static NumberFormat localeFormat = null;
	Vector keyLog;
	public static NumberFormat getNumberFormat() {
		// Built lazily from the JVM default if no bundle build has set it yet.
		if(localeFormat == null) {
			localeFormat = NumberFormat.getInstance(Locale.getDefault());
		}
		return localeFormat;
	}

	/**
	 * Guards the shutdown hook's walk over the bundle keys.
	 */
	private static Object lock = new Object();
	/**
	 * This method should always be used to <em>get</em> instance text.
	 * @param key The requested resource
	 */
	public String get(String key) {
		// Logging happens before the null check, so keys are recorded even when no bundle is
		// loaded.
		if (loggingDanglingKeys) logKeyAccess(key);
		if(res == null) return null;
		String ret = null;

		try {
			// Any failure, such as a missing key or a non-String value, is swallowed and leaves
			// ret null.
			ret = (String) res.getObject(key);
		} catch (Exception e) { }

		// With the localization debug mask on, found text gets its language as a prefix, for
		// example "-fr-Ouvrir" for "Ouvrir".
		if(Debugger.getMask(Debugger.LOCALIZATION_MASK) && ret != null) ret = "-" + locale.getLanguage() + "-" + ret;
		// Marks text that equals the en_US text with "*", for example "OK" in both bundles gives
		// "*OK".
		if(defaultRes != null && DEFAULT != null) {
			try {
				String k = defaultRes.getString(key);
				// A key missing from the en_US text throws MissingResourceException, caught below,
				// so ret is returned unmarked.
				if (k == null) return ret;
				// Image file names are not marked as untranslated.
				String type = MiscIO.getSuffix(k);
				boolean isImage = false;
				// The suffix comes from the en_US value, so values like "logo.png" count as image
				// names and are never marked.
				if(type.length() > 0) {
					try {
						isImage = ImageUtilities.supportsReadingFileType(type);
					} catch(RuntimeException e) {
						System.err.println("An error occurred in com.t4l.util.Strings while asking ImageUtilities if can read \""
								+ type + "\"");
					} finally {
						// Runs even if ImageUtilities threw, so png, jpeg and jpg are always
						// treated as images.
						isImage = isImage || type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("jpg");
					}
				}
				// Empty text and the one listed key are never marked, and text already prefixed by
				// the debug mask no longer matches the en_US text.
				if(k != null && ret != null && k.equals(ret) && !isImage && ret.length() > 0 && ! (
								key.equals("VisualCanvasSlideShow.Music")
								)) ret = addDebugOutput(ret);
			} catch(MissingResourceException e) { } catch(RuntimeException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private String addDebugOutput(String s) {
		// Every line is marked, for example "Line1\nLine2" becomes "*Line1\n*Line2".
		s = s.replaceAll("\n", "\n*");
		return "*" + s;
	}

	private void logKeyAccess(String key) {
		// Records the accessed keys; at shutdown, the keys of the bundle that were never accessed are printed.
		if(keyLog == null) {
			// The hook is registered once, on the first logged key, and at shutdown prints each
			// key of the bundle held at that time that was never requested, with one header before
			// the first.
			keyLog = new Vector();

			Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
							boolean outputYet = false;
							synchronized(lock) {
								Enumeration e = res.getKeys();
								while (e.hasMoreElements()) {
									String s = (String) e.nextElement();
									if (!keyLog.contains(s)) {
										if (!outputYet) {
											outputYet = true;
											System.out.println("\tDANGLING KEYS IN \"" + baseName + "\":");
										}
										System.out.println(s);
									}
								}
							}
					}
			});
		}
		// Vector.contains is a linear scan, so each key is stored only once.
		if (!keyLog.contains(key)) keyLog.add(key);

	}
	public String get(String key, String x, String y, String z) {
		return get(key, new String[] { x, y, z });
	}
	public String get(String key, String w, String x, String y, String z) {
		return get(key, new String[] { w, x, y, z });
	}

	public String get(String key, String[] arguments) {
		// Same null result as get(String) when no bundle is loaded.
		if(res == null) return null; // see #get(String)
		String myString = get(key);
		if (arguments != null && myString != null) {
			for (int argIndex = 0; argIndex < arguments.length; argIndex++) {
				// Placeholders are handled in argument order, so an argument containing a later
				// placeholder is replaced again: "^1" with {"^2", "x"} gives "x".
				int i = myString.indexOf(argumentKey[argIndex]);
				while(i != -1) {
					// String.valueOf turns a null argument into "null"; more than nine arguments
					// run past the end of argumentKey.
					String argument = String.valueOf(arguments[argIndex]);
					myString = myString.substring(0, i) + argument + myString.substring(i + argumentKey[argIndex].length());
					// The search resumes after the inserted text, so an argument containing its
					// own placeholder is not replaced again; "^1 of ^2" with {"3", "5"} gives "3
					// of 5".
					i = myString.indexOf(argumentKey[argIndex], i + argument.length());
				}
			}
		}
		return myString;
	}
	public String get(String key, String x) {
		// Appending "" turns a null argument into "null", so these overloads pass the same values
		// the array form would.
		return get(key, new String[] { x + "" });
	}
	public String get(String key, String x, String y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, String x, int y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, String x, float y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, String x, double y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, String x, char y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, int x) {
		return get(key, new String[] { x + "" });
	}
	public String get(String key, int x, String y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, int x, int y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, int x, float y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, int x, double y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, int x, char y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, float x) {
		return get(key, new String[] { x + "" });
	}
	public String get(String key, float x, String y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, float x, int y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, float x, float y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, float x, double y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, float x, char y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, double x) {
		return get(key, new String[] { x + "" });
	}
	public String get(String key, double x, String y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, double x, int y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, double x, float y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, double x, double y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, double x, char y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, char x) {
		return get(key, new String[] { x + "" });
	}
	public String get(String key, char x, String y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, char x, int y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, char x, float y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, char x, double y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public String get(String key, char x, char y) {
		return get(key, new String[] { x + "", y + "" });
	}
	public static String GetLocalizedFilename(File file) {
		if(file == null) return null;
		String filename = file.getName();
		Strings strings = null;
		try {
			// Localized names for files live in an index.properties file beside them, keyed by
			// file name.
			File test = new BetterFile(file.getParentFile(), "index.properties");
			if(test.exists() && test.canRead()) {
				// Loaded through the cache keyed by the file path and set to the JVM default
				// locale; any exception while checking or loading leaves strings null.
				strings = Strings.loadStrings(test, null);
			}
		} catch(Exception e) {

		}
		if(strings != null) {
			String localized = strings.get(filename);
			if(localized != null) return localized;
		}
		// When index.properties gives nothing, MiscIO is asked next, then the name without its
		// suffix is used, and only an empty result falls back to the full name.
		String mtest = MiscIO.getLocalizedName(filename);
		if(mtest != null) return mtest;
		String text = MiscIO.getFileNameWithoutSuffix(filename);
		if(text != null && text.length() > 0) return text;
		return filename;
	}
	public static Locale GetLocale() {
		return DEFAULT.getLocale();
	}
	/**
	 * All static Get methods read from DEFAULT, so they follow its locale and its placeholder
	 * tokens.
	 */
	public static String Get(String key) {
		return DEFAULT.get(key);
	}
	public static String Get(String key, String x, String y, String z) {
		return DEFAULT.get(key, x, y, z);
	}
	public static String Get(String key, String w, String x, String y, String z) {
		return DEFAULT.get(key, w, x, y, z);
	}
	public static String Get(String key, String[] arguments) {
		return DEFAULT.get(key, arguments);
	}
	public static String Get(String key, String x) {
		return DEFAULT.get(key, x);
	}
	public static String Get(String key, String x, String y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, String x, int y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, String x, float y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, String x, double y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, String x, char y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, int x) {
		return DEFAULT.get(key, new String[] { x + "" });
	}
	public static String Get(String key, int x, String y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, int x, int y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, int x, float y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, int x, double y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, int x, char y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, float x) {
		return DEFAULT.get(key, new String[] { x + "" });
	}
	public static String Get(String key, float x, String y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, float x, int y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, float x, float y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, float x, double y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, float x, char y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, double x) {
		return DEFAULT.get(key, new String[] { x + "" });
	}
	public static String Get(String key, double x, String y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, double x, int y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, double x, float y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, double x, double y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, double x, char y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, char x) {
		return DEFAULT.get(key, new String[] { x + "" });
	}
	public static String Get(String key, char x, String y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, char x, int y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, char x, float y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, char x, double y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
	public static String Get(String key, char x, char y) {
		return DEFAULT.get(key, new String[] { x + "", y + "" });
	}
}
