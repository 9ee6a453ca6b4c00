/*
 * Checks PreferenceManager through the roaming store, which initialize sets up once from two file
 * names: typed values, inline images and texture paints, key families, change events, the
 * protected manager, System-mirrored keys, saving and loading a file, the Preferences action tied
 * to frames, and editing the Mac JVM version. All tests share the static roaming instance, which
 * is cleared only once before the class, so keys set in one test remain visible to later ones.
 * Several assertions record conversions: "3.6" read as an int gives 4, a stored colour loses its
 * alpha, and an encrypted string is unreadable through getString.
 */
package com.t4l.prefs;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.OSTricks;
import com.t4l.SystemConfiguration;
import com.t4l.awt.CachingTexturePaint;
import com.t4l.io.MiscIO;

public class PreferenceManagerTest {
	static PreferenceManager prefs;

	@BeforeClass
	public static void start() {
		// initialize must run before roaming is used; clearing it removes values left by earlier
		// runs.
		PreferenceManager.initialize("PrefsTest.pref", "PrefsTest Hidden.pref");
		prefs = PreferenceManager.roaming;
		prefs.clear();
	}

	@Test
	public void typedValuesReadBack() {
		prefs.setInt("i", 7);
		prefs.setString("f", "3.6");
		prefs.setColor("c", new Color(1, 2, 3, 4));
		prefs.setRectangle("r", new Rectangle(1, 2, 3, 4));
		prefs.setRectangle2D("r2", new Rectangle2D.Double(.5, 1, 2, 3));
		prefs.setEncryptedString("secret", "pass wörd");
		assertEquals(7, prefs.getInt("i", 0));
		// "3.6" read as an int gives 4, so the value is rounded, not truncated.
		assertEquals(4, prefs.getInt("f", 0));
		// The colour was stored with alpha 4 but comes back as new Color(1, 2, 3), which is
		// opaque, so alpha is not kept.
		assertEquals(new Color(1, 2, 3), prefs.getColor("c", null));
		assertEquals(new Rectangle(1, 2, 3, 4), prefs.getRectangle("r", null));
		assertEquals(new Rectangle2D.Double(.5, 1, 2, 3), prefs.getRectangle2D("r2", null));
		// The raw stored text must differ from the plain value, while getEncryptedString restores
		// it, including the non-ASCII ö.
		assertFalse("pass wörd".equals(prefs.getString("secret", null)));
		assertEquals("pass wörd", prefs.getEncryptedString("secret", null));
	}

	@Test
	public void imagesAndTexturesAreStoredInlineOrBesideThePrefs() {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(1, 1, 0x80ff0000);
		prefs.setImage("inline", image);
		// An inline image keeps its alpha: the half-transparent red pixel comes back exactly.
		assertEquals(0x80ff0000, prefs.getImage("inline", null).getRGB(1, 1));

		prefs.setPaint("paint", new CachingTexturePaint(image, new Rectangle(0, 0, 3, 2)));
		// A texture paint stores its image in a separate file named after the key plus
		// ".texture.image" in the roaming folder; storing a plain colour under the same key
		// removes that file.
		File texture = new File(SystemConfiguration.roamingPreferencesFolder, "paint.texture.image");
		assertTrue(texture.exists());
		CachingTexturePaint paint = (CachingTexturePaint) prefs.getPaint("paint", null);
		assertEquals(0x80ff0000, paint.getImage().getRGB(1, 1));
		assertEquals(new Rectangle2D.Double(0, 0, 3, 2), paint.getAnchorRect());
		prefs.setPaint("paint", Color.blue);
		assertEquals(Color.blue, prefs.getPaint("paint", null));
		assertFalse(texture.exists());
	}

	@Test
	public void familiesClearingAndEvents() {
		// A one-element array holds the last event, because the anonymous listener can only
		// capture final variables.
		final PropertyChangeEvent[] got = new PropertyChangeEvent[1];
		prefs.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				got[0] = evt;
			}
		});
		assertTrue(prefs.setString("fam.a", "1"));
		assertEquals("fam.a", got[0].getPropertyName());
		// setString returns true and fires an event only when the value changes; setting the same
		// value again returns false.
		assertFalse(prefs.setString("fam.a", "1"));
		prefs.setString("fam.b", "2");
		// renameFamily moves each key with the old prefix to the new one, so fam.b becomes
		// other.b; getFamily returns the full keys, and deleteFamily leaves nothing.
		prefs.renameFamily("fam.", "other.");
		assertEquals("2", prefs.getFamily("other.").getProperty("other.b"));
		prefs.deleteFamily("other.");
		assertTrue(prefs.getFamily("other.").isEmpty());

		PreferenceManager.protectedManager.setString("key", "kept");
		// The protected manager's keys appear in the roaming data under the "protected." prefix,
		// and clear on roaming must not remove the protected value.
		assertEquals("kept", prefs.getString("protected.key", null));
		prefs.clear();
		assertNull(prefs.getString("key", null));
		assertEquals("kept", PreferenceManager.protectedManager.getString("key", null));

		prefs.setString("System.t4l.test", "mirrored");
		// A key starting with "System." is copied into the Java system properties without that
		// prefix.
		assertEquals("mirrored", System.getProperty("t4l.test"));
	}

	@Test
	public void theIniOverridesAStoredValueOnFirstRead() {
		// Writes straight into the raw data, yet the read must still return the Documents path
		// from SystemConfiguration.
		prefs.getData().setProperty("user.documents", "stored");
		assertEquals(SystemConfiguration.getMyDocumentsPath(), prefs.getString("user.documents", null));
	}

	@Test
	public void aPreferenceFileSavesAndLoadsCompressedOrPlain() throws Exception {
		File file = new File("target/home/custom.pref");
		// The file is deleted first so that save creates it; a new manager must read the saved
		// value, and it must also read a plain key=value text file written over it.
		file.delete();
		FilePreferenceHandler handler = new FilePreferenceHandler(file, false);
		PreferenceManager custom = new PreferenceManager(handler);
		custom.setString("a", "b");
		assertTrue(custom.save());
		assertEquals("b", new PreferenceManager(new FilePreferenceHandler(file, false)).getString("a", null));
		MiscIO.writeFile(file, "plain=text\n");
		assertEquals("text", new PreferenceManager(new FilePreferenceHandler(file, false)).getString("plain", null));
	}

	@Test
	public void thePreferencesItemReachesTheForemostFrame() {
		final ActionEvent[] got = new ActionEvent[1];
		Frame frame = new Frame();
		// The returned action is named "Preferences..." and has a shortcut; running it must reach
		// the frame's listener with the command "preferencesSelected".
		Action action = PreferenceManager.addPreferenceHandler(new FramePreferenceHandler(frame,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						got[0] = e;
					}
				}, true));
		assertEquals("Preferences...", action.getValue(Action.NAME));
		assertNotNull(action.getValue(Action.ACCELERATOR_KEY));
		action.actionPerformed(null);
		assertEquals("preferencesSelected", got[0].getActionCommand());
		got[0] = null;
		// A handler created for a newer frame with a null listener becomes the target, so the
		// first frame's listener must no longer be called.
		new FramePreferenceHandler(new Frame(), null, true);
		action.actionPerformed(null);
		assertNull(got[0]);
	}

	@Test
	public void aClosedFrameIsLetGo() throws Exception {
		Frame frame = new Frame();
		new FramePreferenceHandler(frame, null, true);
		frame.pack();
		frame.dispose();
		java.lang.ref.WeakReference ref = new java.lang.ref.WeakReference(frame);
		frame = null;
		// Waits up to 50 rounds, each flushing the event queue with an empty task, requesting a
		// collection and sleeping 20 ms, so that a disposed frame held only by its handler can be
		// collected.
		for (int i = 0; i < 50 && ref.get() != null; i++) {
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			System.gc();
			Thread.sleep(20);
		}
		assertNull(ref.get());
	}

	@Test
	public void theMacJvmVersionIsReadFromTheBundlesPlist() throws Exception {
		// getJVMComboBox returns null before usingMac is set.
		assertNull(PreferenceManager.getJVMComboBox());
		// Builds an application bundle layout with an Info.plist whose JVMVersion is 1.4*, and
		// puts a jar path inside it first on the class path, where the manager looks for the
		// bundle.
		File contents = new File("target/home/X.app/Contents");
		new File(contents, "Resources/Java").mkdirs();
		File plist = new File(contents, "Info.plist");
		MiscIO.writeFile(plist, "<dict><key>JVMVersion</key><string>1.4*</string></dict>");
		String classPath = System.getProperty("java.class.path");
		OSTricks.usingMac = true;
		try {
			System.setProperty("java.class.path", new File(contents, "Resources/Java/a.jar").getPath()
					+ File.pathSeparator + classPath);
			JComboBox combo = PreferenceManager.getJVMComboBox();
			assertEquals("1.4*", combo.getSelectedItem());
			// Choosing the first entry gives "1.3*", and the plist is rewritten in place with only
			// that string changed.
			combo.setSelectedIndex(0);
			assertEquals("1.3*", PreferenceManager.getJVMVersion());
			assertEquals("<dict><key>JVMVersion</key><string>1.3*</string></dict>", MiscIO.readFile(plist).toString());
		} finally {
			// Restores the Mac flag and the class path even if an assertion fails, because both
			// are global state.
			OSTricks.usingMac = false;
			System.setProperty("java.class.path", classPath);
		}
	}
}
