/*
 * Keeps application preferences as string pairs in a Properties table and converts typed values
 * (booleans, numbers, dates, colors, rectangles, images, paints) to and from that text. Each
 * manager loads its table at construction through a PreferenceStorageHandler and, if asked, writes
 * it back from a JVM shutdown hook via save. Reads go through getString, which on a key's first
 * lookup in the process may seed it from SystemConfiguration defaults and then falls back to
 * backup managers in order. Writes go through setString, which notifies listeners and mirrors
 * "System." keys into JVM system properties. initialize must run before roaming, hidden and
 * protectedManager exist; static helpers also edit the JVM version entry of an Info.plist on Mac.
 */
package com.t4l.prefs;

import com.t4l.Application;
import com.t4l.OSTricks;
import com.t4l.SystemConfiguration;
import com.t4l.awt.CachingTexturePaint;
import com.t4l.awt.Encrypt;
import com.t4l.awt.IsTexturePaint;
import com.t4l.awt.MiscAWT;
import com.t4l.error.ErrorManager;
import com.t4l.io.MiscIO;
import com.t4l.net.Proxy;
import com.t4l.util.Strings;
import com.t4l.window.WindowManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;

public class PreferenceManager {
	public static boolean debugging = true;
	/**
	 * Null until initialize receives a roaming name; isInitialized reports on it.
	 */
	public static PreferenceManager roaming;
	/**
	 * Built when the class loads, with saveChanges true, so it installs its own shutdown hook that
	 * saves it.
	 */
	public static PreferenceManager nonroaming = new PreferenceManager("ExampleVendor.pref", false, true, true);
	public static PreferenceManager hidden;
	public static PreferenceManager protectedManager;
	public final static PreferenceManager shared = new PreferenceManager("ExampleVendor Network Settings.pref", true, true, true);

	/**
	 * Keys whose system default getString has already checked. The set is shared by every manager,
	 * so once any manager reads a key, later reads skip SystemConfiguration for that key until
	 * resetToINI runs.
	 */
	private final static HashSet defaultPropertiesConsulted = new HashSet();

	public final static String RESET_ALL_PREFERENCES = "reset.all";
	/**
	 * True only when the reset.all default property parses as true. getString then stores the
	 * caller's default for any key that has no system default, on the first lookup of that key.
	 */
	private final static boolean resetAllPreferences = SystemConfiguration.getDefaultProperty(RESET_ALL_PREFERENCES) != null && new Boolean(SystemConfiguration.getDefaultProperty(RESET_ALL_PREFERENCES)).booleanValue();
	private Properties data = new Properties();
	private String name;
	private PreferenceStorageHandler handler;
	/**
	 * Managers searched in insertion order when a key is missing here; containsKey and getString
	 * use them.
	 */
	private Vector backups = new Vector();
	public void addBackup(PreferenceManager pm) {
		backups.add(pm);
	}

	public void setName(String s) {name = s;}
	/**
	 * The default shortcut is Ctrl plus comma.
	 */
	public static Action addPreferenceHandler(final PreferenceHandler p) {
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, InputEvent.CTRL_MASK);
		return addPreferenceHandler(p, ks);
	}
	public static Action addPreferenceHandler(final PreferenceHandler p, KeyStroke shortcut) {
		// Any Throwable from the first Mac handler, including a linkage error, moves on to the
		// second. If either one is built, null is returned, so callers must accept a null action;
		// a Swing action is built only when both fail.
		try {
			new Mac141PrefsHandler(p);
			return null;
		} catch (Throwable e1) {
			try {
				new Mac131PrefsHandler(p);
				return null;
			} catch (Throwable e2) {
				// continue
			}
		}
		Action prefAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				WindowManager.preparingDialog();
				p.preferencesRequested();
			}
		};
		prefAction.putValue(Action.NAME, Strings.getDefaultStrings().get("PreferenceManager." +
				"PreferencesMenu"));
		if (shortcut != null) {
			prefAction.putValue(Action.ACCELERATOR_KEY, shortcut);
		}

		return prefAction;
	}
	/**
	 * nonroaming is created when the class loads, so this result in effect depends on whether
	 * initialize created roaming.
	 */
	public static boolean isInitialized() {
		if (roaming == null || nonroaming == null) {
			return false;
		}
		return true;
	}
	/**
	 * Returns true if the {@link String} key has a nonnull value associated
	 * with it; otherwise false.
	 * @param key The key to look for preferences by; can be null.
	 * @return true if such a value is found; otherwise false
	 */
	public boolean isDefined(String key) {
		if (key == null) return false;
		// Goes through getString, so a first lookup can copy a system default into data, and
		// backups are also asked.
		String s = getString(key, null);
		if (s == null) return false;
		return true;
	}
	/**
	 * initialize runs only once per process. A second call returns at once, even if the first one
	 * was given null names.
	 */
	private static boolean triedBefore = false;
	public static void initialize(String roamingName, String hiddenName) {
		if (triedBefore) return;
		triedBefore = true;
		if (PreferenceManager.roaming == null && roamingName != null) {
			roaming = new PreferenceManager(roamingName, true, true, true);
			// Writes through this wrapper land in roaming under both the plain key and its
			// "protected." copy.
			protectedManager = new ProtectedPreferenceManager(roaming);
		}
		if (PreferenceManager.hidden == null && hiddenName != null) {
			// Created with includeOutput false, and its shutdown hook skips the closing message,
			// so it prints nothing on the console.
			hidden = new PreferenceManager(hiddenName, true, false, true);
		}
		Proxy.initialize();
		// low.res.mode acts once: it turns on low resolution mode for this run, is reset to false,
		// and low.res.mode.test is set true.
		if (roaming != null && roaming.getBoolean("low.res.mode", false)) {
			Application.LOW_RESOLUTION_MODE = true;
			roaming.setBoolean("low.res.mode", false);
			roaming.setBoolean("low.res.mode.test", true);
		}
	}
	public boolean canWrite() {
		try {
			// When handler is null this throws NullPointerException, which is caught, so a manager
			// without storage reports false.
			return handler.canWrite();
		} catch (Exception e) {
			return false;
		}
	}
	public boolean containsKey(String s) {
		return containsKey(s, true);
	}
	/**
	 * Checks only the raw table, not system defaults. Each backup also searches its own backups,
	 * so backup chains must not form a cycle.
	 */
	public boolean containsKey(String s, boolean consultBackups) {
		if (data.containsKey(s)) return true;
		if (consultBackups && backups != null) {
			for (int i = 0; i < backups.size(); ++i) {
				PreferenceManager pm = (PreferenceManager)backups.get(i);
				if (pm != null) {
					boolean found = pm.containsKey(s, true);
					if (found) return true;
				}
			}
			return false;
		}
		else return false;
	}
	/**
	 * Loads data through a FilePreferenceHandler and copies every System.* entry into JVM
	 * properties. The shutdown save hook is installed only if saveChanges is set; the handler's
	 * last argument is always true.
	 */
	public PreferenceManager(String name,
							 boolean roaming, boolean includeOutput, boolean saveChanges) {
		if (name == null) name = "Unknown";
		if (handler == null) try {
			handler = new FilePreferenceHandler(name,
					roaming, includeOutput, true);
		}
		catch (Throwable t) {
			System.err.println("name: " + name);
			System.err.println("roaming: " + roaming);
			System.err.println("includeOutput: " + includeOutput);
			ErrorManager.println(t);
			// A failed handler leaves the manager in memory only: load returns empty Properties
			// and save returns false.
			handler = null;
		}
		if (includeOutput) {
			if (handler != null) {
				System.out.println("PreferenceManager: Assigned Preference Handler: " + handler);
			}
			else {
				System.out.println("PreferenceManager: Preference Handler = null.  Can neither read nor write.");
			}

		}

		this.data = load();

		Enumeration e = data.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			// For example, a stored key System.http.proxyHost with value h sets the system
			// property http.proxyHost to h at load time.
			if (key.startsWith("System.")) {
				String systemKey = key.substring("System.".length());
				System.getProperties().put(systemKey, data.getProperty(key));
			}
		}

		if (saveChanges) {
			// The hook keeps this manager reachable for the life of the JVM. save runs the
			// registered save hooks before it writes.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					save();
					if (PreferenceManager.this != hidden)
						System.err.println("PreferenceManager: closed after saving: " + handler);
				}
			});
		}
	}
	/**
	 * Installs no shutdown hook and copies no System.* keys. A null handler gives empty data, and
	 * load prints an error line.
	 */
	public PreferenceManager(PreferenceStorageHandler handler) {
		this.handler = handler;
		this.data = load();
	}
	/**
	 * Returns the properties whose keys start with <keyPrefix>, including the system
	 * defaults for that family.
	 * @param keyPrefix The characteristic <keyPrefix>
	 * @return A subset of the properties that have the prefixed <keyPrefix>; never null.
	 */
	public Properties getFamily(String keyPrefix) {
		// Default entries are copied as given; the prefix filter applies only to stored keys. When
		// a key is in both, the default value wins over the stored one.
		Properties p = new Properties();

		Properties defaultProperties = SystemConfiguration.getDefaultFamily(keyPrefix);
		if (defaultProperties != null) {
			for (Enumeration de = defaultProperties.keys(); de.hasMoreElements(); ) {
				String key = (String)de.nextElement();
				String value = defaultProperties.getProperty(key);
				p.put(key, value);
			}
		}
		for (Enumeration e = data.keys(); e.hasMoreElements(); ) {
			String s = (String)e.nextElement();
			if (s.startsWith(keyPrefix)) {
				if (!p.containsKey(s))
					p.put(s, data.get(s));
			}
		}

		return p;
	}
	/**
	 * Edits data directly, so no listener fires, no system property changes and backups keep the
	 * old keys. Each new key comes from MiscIO.replaceFirstText applied to the old key.
	 */
	public void renameFamily(String oldPrefix, String newPrefix) {
		Enumeration e = data.keys();
		while (e.hasMoreElements()) {
			String s = (String)e.nextElement();
			if (s.startsWith(oldPrefix)) {
				String newKey = MiscIO.replaceFirstText(s, oldPrefix, newPrefix);
				Object value = data.get(s);
				data.remove(s);
				data.put(newKey, value);
			}
		}
	}
	/**
	 * Removes matching keys straight from data. Unlike remove, this leaves System.* entries in the
	 * JVM properties and tells no listener.
	 */
	public void deleteFamily(String family) {
		Enumeration e = data.keys();
		while (e.hasMoreElements()) {
			String s = (String)e.nextElement();
			if (s.startsWith(family)) {
				data.remove(s);
			}
		}
	}
	/**
	 * Uses the caller's table itself with no handler, so changes write into that object and save
	 * returns false.
	 */
	public PreferenceManager(String name, Properties properties) {
		if (properties == null) properties = new Properties();
		this.data = properties;
		this.name = name;
	}
	public Date getDate(String key, Date defaultDate) {
		Date d = new Date();
		// Dates are stored as epoch milliseconds. A stored -1 cannot be told apart from a missing
		// key, so it also returns defaultDate.
		long t = getLong(key, -1);
		if (t == -1) return defaultDate;
		d.setTime(t);
		return d;
	}
	public void setDate(String key, Date value) {
		// value must be non-null.
		setLong(key, value.getTime());
	}
	/**
	 * Unlike setString(key, null), this leaves backups untouched and fires no change event.
	 */
	public void remove(String key) {
		if (key == null) return;
		data.remove(key);
		if (key.startsWith("System.")) {
			String systemKey = key.substring("System.".length());
			System.getProperties().remove(systemKey);
		}
	}
	public boolean setBoolean(String key, boolean b) {
		return setString(key, new Boolean(b).toString());
	}
	public boolean getBoolean(String key, boolean defaultValue) {
		try {
			// Boolean accepts only "true", in any case, as true. Other stored text such as "yes"
			// gives false rather than the default; only a missing key yields the default.
			defaultValue = new Boolean(getString(key, new Boolean(defaultValue).toString()));
		}
		catch (Exception e) {
		}
		return defaultValue;
	}
	public void putAll(Properties p) {
		if (p == null) return;
		// Bypasses setString: no events, no System properties, no parsing.
		data.putAll(p);
	}
	/**
	 * Copies every entry of this manager into each backup's memory only. Backups are not written
	 * to storage here.
	 */
	public void saveToBackups() {
		if (backups == null) return;
		for (int i = 0; i < backups.size(); ++i) {
			PreferenceManager p = (PreferenceManager)backups.get(i);
			if (p != null && this.data != null)
				p.putAll(this.data);
		}
	}
	/**
	 * Returns the live table, not a copy made here; edits to it bypass events.
	 */
	public Properties getData() {
		return data;
	}
	public File getFile(String key, File defaultValue) {
		String s = getString(key, null);
		if (s == null) return defaultValue;
		return new File(s);
	}
	/**
	 * After this, the next getString of each key asks SystemConfiguration again, and a default
	 * found there overwrites any value set since.
	 */
	public static void resetToINI() {
		defaultPropertiesConsulted.clear();
	}
	public String getString(String key, String defaultValue) {
		// On a key's first read in the process, across all managers, a system default overwrites
		// data and is returned; with reset.all on, the caller's default does the same. Example:
		// with reset.all and no default for k, getString(k, "5") stores 5 even over a saved 3.
		if (!defaultPropertiesConsulted.contains(key)) {
			defaultPropertiesConsulted.add(key);
			String systemDefaultPref = SystemConfiguration.getDefaultProperty(key);
			if (systemDefaultPref == null && resetAllPreferences) {
				systemDefaultPref = defaultValue;
			}
			if (systemDefaultPref != null) {
				data.setProperty(key, systemDefaultPref);
				return systemDefaultPref;
			}
		}
		if (!data.containsKey(key)) {
			// The first backup whose own data holds the key answers through its own getString, so
			// that backup's defaults and backups apply.
			for (int i = 0; i < backups.size(); ++i) {
				PreferenceManager backup = (PreferenceManager)backups.get(i);
				if (backup != null && backup.data != null)
					if (backup.data.containsKey(key)) {
						return backup.getString(key, defaultValue);
					}
			}
			return defaultValue;
		}
		return data.getProperty(key);
	}
	public int getInt(String key, int defaultValue) {
		String s = getString(key, Integer.toString(defaultValue));
		if (s == null) return defaultValue;
		try {
			// Text that is not an integer is parsed as a float and rounded by adding 0.5 and
			// truncating: "2.5" gives 3, while "-2.5" gives -2 because -2.0 truncates to -2.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				float f = Float.parseFloat(s);
				return (int)(f+.5f);
			}
			catch (Exception e2) {
				return defaultValue;
			}
		}
	}
	public void setInt(String key, int v) {
		setInt(key, null, v);
	}
	public long getLong(String key, long defaultValue) {
		String s = getString(key, Long.toString(defaultValue));
		try {
			// There is no float fallback here, so "2.5" yields defaultValue.
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	public void setLong(String key, long l) {
		setLong(key, null, l);
	}
	/**
	 * Stores value parsed as a long when it parses. Otherwise, including null, the third argument
	 * is stored: setLong(k, "x", 7) stores 7.
	 */
	public void setLong(String key, String value, long defaultValue) {
		try {
			defaultValue = Long.parseLong(value);
		}
		catch (Exception e) {
		}
		setString(key, Long.toString(defaultValue));
	}
	/**
	 * Same rule as setLong: a value that fails to parse, such as "abc", stores defaultValue
	 * instead.
	 */
	public void setInt(String key, String value, int defaultValue) {
		try {
			defaultValue = Integer.parseInt(value);
		}
		catch (Exception e) {
		}
		setString(key, Integer.toString(defaultValue));
	}
	public float getFloat(String key, float defaultValue) {
		String s = getString(key, Float.toString(defaultValue));
		if (s == null) return defaultValue;
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	public void setFloat(String key, float v) {
		setFloat(key, null, v);
	}
	/**
	 * A null or unparsable value stores defaultValue as Float text.
	 */
	public void setFloat(String key, String value, float defaultValue) {
		if (value != null) {
			try {
				defaultValue = Float.parseFloat(value);
			}
			catch (Exception e) {
			}
		}
		setString(key, Float.toString(defaultValue));
	}
	public double getDouble(String key, double defaultValue) {
		String s = getString(key, Double.toString(defaultValue));
		if (s == null) return defaultValue;
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	public void setDouble(String key, double v) {
		setDouble(key, null, v);
	}
	/**
	 * A null or unparsable value stores defaultValue as Double text.
	 */
	public void setDouble(String key, String value, double defaultValue) {
		if (value != null) {
		   try {
			   defaultValue = Double.parseDouble(value);
		   }
		   catch (Exception e) {
		   }
		}
		setString(key, Double.toString(defaultValue));
	}

	public void clear() {
		// Keeps every key starting with "protected", so the protected copies made by
		// ProtectedPreferenceManager survive.
		clear(false, new String[] {"protected"});
	}
	/**
	 * Omitted families match by prefix against this table only, and the kept entries are put back
	 * after clearing. No listener fires and System properties stay set. With clearBackupsToo, each
	 * backup is cleared the same way.
	 */
	public void clear(boolean clearBackupsToo, String[] omittedFamilies) {
		Properties preservedValues = null;
		if (omittedFamilies != null) {
			for (Enumeration e = data.keys(); e.hasMoreElements(); ) {
				String key = (String)e.nextElement();
				for (int i = 0; i < omittedFamilies.length; ++i) {
					if (omittedFamilies[i] != null && key.startsWith(omittedFamilies[i])) {
						if (preservedValues == null) preservedValues = new Properties();
						preservedValues.put(key, data.get(key));
					}
				}
			}
		}

		data.clear();

		if (preservedValues != null) data.putAll(preservedValues);

		if (clearBackupsToo) {
			for (int i = 0; i < backups.size(); ++i)
				((PreferenceManager)backups.get(i)).clear(true, omittedFamilies);
		}
	}
	public void setColor(String key, Color c) {
		// Stored as the signed ARGB int from getRGB; a null color removes the key.
		if (c == null)
			setString(key, null);
		else
			setInt(key, c.getRGB());
	}
	public Color getColor(String key, Color defaultColor) {
		String s = getString(key, null);
		if (s == null) return defaultColor;
		// The text is read again as an int, so non-numeric text gives -1, which reads as opaque
		// white rather than defaultColor. new Color(int) sets alpha to 255, so a stored alpha is
		// dropped.
		int t = getInt(key, -1);
		try {
			return new Color(t);
		} catch (Exception e) {
			return defaultColor;
		}
	}
	

	/**
	 * Storing a color clears any texture keys and the reverse, so getPaint finds only one kind.
	 * Any other paint type throws IllegalArgumentException.
	 */
	public void setPaint(String key, Paint p) {
		if (p instanceof Color) {
			setColor(key, (Color)p);
			setTexturePaint(key, null);
		}
		else if (p instanceof IsTexturePaint) {
			setColor(key, null);
			setTexturePaint(key, p);
		}
		else throw new IllegalArgumentException("PreferenceManager: Asked to set unsupported paint "+
				"of type "+p.getClass());
	}
	public Paint getPaint(String key, Paint defaultValue) {
		// Checks this table only, not backups or defaults; the texture wins if both are present.
		// When only a color is stored, defaultValue must be a Color or null because of the cast.
		if (data.containsKey(key+".texture.image")) {
			return getTexturePaint(key, defaultValue);
		}
		else if (data.containsKey(key)) {
			return getColor(key, (Color)defaultValue);
		}
		else {
			return defaultValue;
		}
	}
	/**
	 * The image goes through setImageAsFile and the anchor is stored as four double keys. A null
	 * paint removes both.
	 */
	private void setTexturePaint(String key, Paint p) {
		if (p == null) {
			setImageAsFile(key+".texture.image", null);
			setRectangle2D(key+".texture.anchorrect", null);
		}
		else if (p instanceof IsTexturePaint) {
			IsTexturePaint t = (IsTexturePaint)p;
			setImageAsFile(key+".texture.image", t.getImage());
			setRectangle2D(key+".texture.anchorrect", t.getAnchorRect());
		}
		else {
			TexturePaint t = (TexturePaint)p;
			setImageAsFile(key+".texture.image", t.getImage());
			setRectangle2D(key+".texture.anchorrect", t.getAnchorRect());
		}
	}

	private Paint getTexturePaint(String key, Paint defaultValue) {
		BufferedImage txtr =
				getImage(key+".texture.image", null);
		Rectangle2D anchor =
				getRectangle2D(key+".texture.anchorrect", null);
		// Both the image and all four anchor parts must be present; otherwise defaultValue is
		// returned.
		if (txtr == null || anchor == null) return defaultValue;
		return new CachingTexturePaint(txtr, anchor);
	}
	/**
	 * Encodes the image with MiscAWT.cache into bytes and stores them as base64 text. A failure is
	 * printed and the old value stays.
	 */
	public void setImage(String key, BufferedImage image) {
		if (image == null) {
			this.setString(key, null);
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MiscAWT.cache(image, out);
			out.close();
			byte[] o = out.toByteArray();
			String s = Encrypt.base64Encode(o);
			setString(key, s);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The file is named by the key itself and sits in the storage file's directory, and the key
	 * stores its absolute path: key bg.texture.image gives a file bg.texture.image there. Without
	 * a handler nothing is written. If the handler has no file or does not support external
	 * resources, the image is stored inline via setImage.
	 */
	public void setImageAsFile(String key, BufferedImage image) {
		if (image == null) {
			this.setString(key, null);
			// delete old file
			if (handler == null) return;
			File pfile = handler.getFile();
			if (pfile == null) return;
			File tfile = new File(pfile.getParentFile(), key);
			if (tfile.exists())
				tfile.delete();
			return;
		}
		try {
			if (handler == null) return;
			File pfile = handler.getFile();
			if (!handler.supportExternalResources() || pfile == null) {
				setImage(key, image);
				return;
			}
			File tfile = new File(pfile.getParentFile(), key);
			if (tfile.exists())
				tfile.delete();
			MiscAWT.cache(image, tfile);
			setString(key, tfile.getAbsolutePath());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public BufferedImage getImage(String key, BufferedImage defaultValue) {
		try {
			String s = getString(key, null);
			if (s == null) return defaultValue;
			// first endeavor to treat it as a file
			File tfile = new File(s);
			// The stored text is tried first as a path. If that file is missing or unreadable, or
			// it does not decode, the text is decoded as base64. Any exception gives defaultValue.
			if (tfile.exists() && tfile.canRead()) {
				BufferedImage b = MiscAWT.uncache(null, tfile, key);
				if (b != null)
					return b;
				// continue with the encoded value
			}
			byte[] in = Encrypt.base64Decode(s);
			ByteArrayInputStream bis = new ByteArrayInputStream(in);
			BufferedImage b = MiscAWT.uncache(null, bis, null);
			bis.close();
			if (b != null)
				return b;
			else
				return defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Stored under key.width and key.height; a null dimension removes both.
	 */
	public void setDimension(String key, Dimension d) {
		if (d != null) {
			setInt(key+".width", d.width);
			setInt(key+".height", d.height);
		}
		else {
			setString(key+".width", null);
			setString(key+".height", null);
		}
	}
	/**
	 * d must be non-null.
	 */
	public void setPoint(String key, Point d) {
		setInt(key+".x", d.x);
		setInt(key+".y", d.y);
	}
	public void setFile(String key, File file) {
		setString(key, file != null ? file.getPath() : null);
	}
	public Rectangle getRectangle(String key, Rectangle defaultValue) {
		try {
			String s = getString(key, null);
			if (s == null) return defaultValue;
			// Expects four whitespace-separated ints as written by setRectangle, e.g. "10 20 300
			// 200". Too few tokens or a bad number gives defaultValue.
			StringTokenizer st = new StringTokenizer(s);
			return new Rectangle(Integer.parseInt(st.nextToken()),
			   Integer.parseInt(st.nextToken()),
			   Integer.parseInt(st.nextToken()),
			   Integer.parseInt(st.nextToken()));
		}
		catch (Exception e) {
			return defaultValue;
		}
	}
	public void setRectangle(String key, Rectangle value) {
		if (value == null) {
			setString(key, null);
		}
		else {
			setString(key, ""+value.x+" "+value.y+" "+value.width+" "+value.height);
		}
	}
	public void setRectangle2D(String key, Rectangle2D value) {
		if (value == null) {
			setString(key, null);
		}
		else {
			// Stored as four doubles under key.x, key.y, key.width and key.height.
			setDouble(key+".x", value.getX());
			setDouble(key+".y", value.getY());
			setDouble(key+".width", value.getWidth());
			setDouble(key+".height", value.getHeight());
		}
	}
	public Rectangle2D getRectangle2D(String key, Rectangle2D defaultValue) {
		try {
			// containsKey also searches backups, so parts may come from there. All four parts must
			// exist.
			if (!containsKey(key+".x")) return defaultValue;
			if (!containsKey(key+".y")) return defaultValue;
			if (!containsKey(key+".width")) return defaultValue;
			if (!containsKey(key+".height")) return defaultValue;
			return new Rectangle2D.Double(getDouble(key+".x", 0),
			   getDouble(key+".y", 0),
			   getDouble(key+".width", 0),
			   getDouble(key+".height", 0));
		}
		catch (Exception e) {
			return defaultValue;
		}
	}
	public Dimension getDimension(String key, Dimension defaultValue) {
		try {
			if (!containsKey(key+".width")) return defaultValue;
			if (!containsKey(key+".height")) return defaultValue;
			// Both keys must be present, here or in a backup, before the ints are read.
			return new Dimension(getInt(key+".width", -1), getInt(key+".height", -1));
		}
		catch (Exception e) {
ErrorManager.println(e);
			return defaultValue;
		}
	}
	public Point getPoint(String key, Point defaultValue) {
		try {
			// Checks only this table, not backups, before it reads the two ints.
			if (!data.containsKey(key+".x")) return defaultValue;
			if (!data.containsKey(key+".y")) return defaultValue;
			return new Point(getInt(key+".x", -1), getInt(key+".y", -1));
		}
		catch (Exception e) {
			return defaultValue;
		}
	}
	public boolean setString(String key, String value) {
		// The old value comes from getString, so it may be a default or a backup's value, and that
		// read can itself seed data from system defaults.
		PropertyChangeEvent evt = new PropertyChangeEvent(this, key, getString(key, null), value);

		if (value == null) {
			// A null value removes the key from each other backup that holds it and from this
			// table. An event fires only if this table held the key, and System properties are
			// left as they are.
			if (backups != null) {
				for (int i = 0; i < backups.size(); ++i) {
					PreferenceManager p = (PreferenceManager)backups.get(i);
					if (p != this) {
						if (p != null)
							if (p.data.containsKey(key)) {
								p.remove(key);
							}
					}
				}
			}
			Object old =  data.remove(key);
			if (old == null) {
				return false;
			} else {
				firePropertyChangeListener(evt);
				return true;
			}
		}
		Object old =  data.setProperty(key, value);
		boolean returnValue;
		if (old == null) returnValue = true;
		else returnValue = !old.equals(value);
		if (key.startsWith("System.") && value != null) {
			String systemKey = key.substring("System.".length());
			System.getProperties().put(systemKey, value);
		}
		if (returnValue) {
			firePropertyChangeListener(evt);
		}
		return returnValue;
	}
	/**
	 * Null and empty text are stored as is. If encoding throws IOException, the plain text is
	 * stored.
	 */
	public void setEncryptedString(String key, String value) {
		String enc = value;
		try {
			if (enc != null && !enc.equals(""))
				enc = Encrypt.encodeString(value);
		}
		catch (IOException e) {
		}
		setString(key, enc);
	}
	public String getEncryptedString(String key, String defaultValue) {
		String s = getString(key, defaultValue);
		// Text equal to defaultValue is returned without decoding, so the default is expected in
		// plain form.
		if (s == null || s.equals(defaultValue)) return defaultValue;
		try {
			return Encrypt.decodeString(s);
		}
		catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * A handler failure is printed and yields empty Properties.
	 */
	public Properties load() {
		if (handler == null) {
			{
			   	System.err.println("No handler was associated with this PreferenceManager.");
			}
			return new Properties();
		}
		Properties data;
		try {
			data = handler.load();
		}
		catch (Throwable t) {
			t.printStackTrace();
			data = new Properties();
		}
		return data;
	}
	/**
	 * Run in order on each save before the handler check, so they run even when nothing can be
	 * written.
	 */
	Vector saveRunnables = new Vector();
	public void addSaveHook(Runnable r) {saveRunnables.add(r);}
	/**
	 * Returns true only when the handler wrote data without throwing.
	 */
	public boolean save() {
		if (saveRunnables.size() > 0) {
			for (int i = 0; i < saveRunnables.size(); ++i) {
				Runnable r = (Runnable)saveRunnables.get(i);
				r.run();
			}
		}
		if (handler == null) return false;
		if (handler.canWrite()) {
			try {
				handler.save(data);
				return true;
			}
			catch (Throwable t) {
				ErrorManager.println(t);
				return false;
			}
		}
		else {
			if (handler.isHidden()) {
				System.err.println("A hidden preference handler could not write any data.");
			}
			else {
				System.err.println("The following preference handler could not write any data, so your preferences cannot be saved:\n"+handler);
			}
			return false;
		}
	}

	/**
	 * Set by getJVMBlocks to the Info.plist it last read; setJVMVersion writes back to that file.
	 */
	private static File plist;

	/**
	 * Returns null off Mac or when no JVMVersion entry is found. Choosing an item writes it
	 * straight into the plist. A current version that matches neither item leaves the first one
	 * selected.
	 */
	public static JComboBox getJVMComboBox() {
		try {
			String current = getJVMVersion();
			if (current == null) return null;
			final JComboBox combo = new JComboBox();
			combo.addItem("1.3*");
			combo.addItem("1.4*");
			if (current.startsWith("1.3")) combo.setSelectedIndex(0);
			if (current.startsWith("1.4")) combo.setSelectedIndex(1);

			combo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						setJVMVersion(combo.getSelectedItem().toString());
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			return combo;
		}
		catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	public static String getJVMVersion() throws Exception {
		String[] info = getJVMBlocks();
		if (info == null) return null;
		return info[1];
	}
	public static boolean setJVMVersion(String newText) throws Exception {
	   String[] info = getJVMBlocks();
	   if (info == null) return false;
	   // Only the value part is replaced; joining the three blocks restores the rest of the file
	   // unchanged.
	   info[1] = newText;
	   MiscIO.writeFile(plist, info[0]+info[1]+info[2]);
	   return true;
	}
	/**
	 * Splits the plist text into three parts that join back into the file. blocks[0] ends at the
	 * '>' of the tag that opens the value after JVMVersion, blocks[1] is the value, and blocks[2]
	 * starts at the next </string>. Example: <key>JVMVersion</key><string>1.4*</string> gives
	 * blocks[1] = 1.4*.
	 */
	private static String[] getJVMBlocks() throws Exception {
		if (!OSTricks.usingMac) return null;
		// find it from the first class path entry:
		String path = SystemConfiguration.getJavaClassPath().split(File.pathSeparator)[0];
		// Three parent steps from the first class path entry: X/Contents/Resources/Java/app.jar
		// leads to X/Contents/Info.plist.
		File file = new File(path);
		file = file.getParentFile();
		file = file.getParentFile();
		file = file.getParentFile();
		file = new File(file, "Info.plist");
		if (!file.exists()) return null;
		plist = file;
		String data = MiscIO.readFile(file).toString();
		if (data.indexOf("JVMVersion") != -1) {
			String lowerHalf;
			lowerHalf = data.substring(0, data.indexOf("JVMVersion"));
			data = data.substring(lowerHalf.length());
			String upperHalf = data.substring(data.indexOf("</string>"));
			data = data.substring(0, data.length()-upperHalf.length());
			String snippet = data.substring(0, data.lastIndexOf(">")+1);
			lowerHalf += snippet;
			data = data.substring(snippet.length());
			String[] blocks = new String[3];
			blocks[0] = lowerHalf;
			blocks[1] = data;
			blocks[2] = upperHalf;
			return blocks;
		}
		else return null;
	}
	/**
	 * Duplicates are ignored. Listeners are called in the order they were added, on the thread
	 * that calls setString.
	 */
	Vector listeners = new Vector();
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}
	public void firePropertyChangeListener(PropertyChangeEvent evt) {
		for (int i = 0; i < listeners.size(); ++i) {
			PropertyChangeListener pcl = (PropertyChangeListener)listeners.get(i);
			pcl.propertyChange(evt);
		}
	}

	// Delegates to another manager, mirroring keys under a "protected." prefix.
	static class ProtectedPreferenceManager extends PreferenceManager {
		PreferenceManager delegateManager;
		/**
		 * During super, load runs the override while delegateManager is still null, so super.load
		 * prints the no-handler line and returns empty data. Reads and writes then go to the
		 * delegate.
		 */
		public ProtectedPreferenceManager(PreferenceManager delegateManager) {
			super((PreferenceStorageHandler)null);
			this.delegateManager = delegateManager;
		}
		/**
		 * Writes both the plain key and its "protected." copy in the delegate and returns only the
		 * second result. A key that already starts with "protected" is written twice, unchanged.
		 */
		public boolean setString(String key, String value) {
			delegateManager.setString(key, value);
			if (!key.startsWith("protected")) key = "protected."+key;
			return delegateManager.setString(key, value);
		}

		/**
		 * Example: getString("user", null) returns the delegate's user if it is non-null,
		 * otherwise protected.user. So a plain key wiped by clear(), which keeps protected keys,
		 * is recovered from its copy.
		 */
		public String getString(String key, String defaultValue) {
			String ret = delegateManager.getString(key, defaultValue);

			// Fall back to the protected key when the plain key yields
			// only null or the default.
			if (ret != null && !ret.equals(defaultValue))
				return ret;

			if (!key.startsWith("protected")) key = "protected."+key;
			return delegateManager.getString(key, defaultValue);
		}
		public boolean canWrite() {
			return delegateManager.canWrite();
		}

		public void clear() {
			delegateManager.clear();
		}

		public void clear(boolean clearBackupsToo, String[] omittedFamilies) {
			delegateManager.clear(clearBackupsToo, omittedFamilies);
		}

		/**
		 * Only the protected copy is checked, so a plain key alone reports false.
		 */
		public boolean containsKey(String s, boolean consultBackups) {
			if (!s.startsWith("protected")) s = "protected."+s;
			return delegateManager.containsKey(s, consultBackups);
		}

		public boolean containsKey(String s) {
			if (!s.startsWith("protected")) s = "protected."+s;
			return delegateManager.containsKey(s);
		}

		public void deleteFamily(String family) {
			if (!family.startsWith("protected")) family = "protected."+family;
			delegateManager.deleteFamily(family);
		}

		/**
		 * The delegate's table holds both the plain keys and the protected ones.
		 */
		public Properties getData() {
			return delegateManager.getData();
		}

		public Properties load() {
			if (delegateManager != null) return delegateManager.load();
			else return super.load();

		}

		/**
		 * Removes only the protected copy; the plain key stays in the delegate.
		 */
		public void remove(String key) {
			if (!key.startsWith("protected")) key = "protected."+key;
			delegateManager.remove(key);
		}
		/**
		 * Both prefixes are mapped into the protected family, so plain keys are not renamed.
		 */
		public void renameFamily(String oldPrefix, String newPrefix) {
			if (!oldPrefix.startsWith("protected")) oldPrefix = "protected."+oldPrefix;
			if (!newPrefix.startsWith("protected")) newPrefix = "protected."+newPrefix;
			delegateManager.renameFamily(oldPrefix, newPrefix);

		}

		/**
		 * Saves the delegate's whole table, plain and protected keys together.
		 */
		public boolean save() {
			return delegateManager.save();
		}

		public void saveToBackups() {
			delegateManager.saveToBackups();

		}
	}
}
