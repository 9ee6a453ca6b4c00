/*
 * Checks that setting the roaming locale preference to French, then calling Localization.reset on
 * the event thread, updates a shown example frame. This covers a Localizable label and menu item,
 * the Swing OK button text and a text field's contextual menu. A frame disposed earlier must stay
 * undisplayable, and the frame's bounds must stay saved under its name. The test then checks that
 * UpdateAllMembers reaches a private field and that createLocale splits a language and country.
 */
package com.t4l.i18n;

import static org.junit.Assert.*;

import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.TextContextualMenu;
import com.t4l.util.Strings;

public class LocalizationTest {
	/** A component that shows the okButton text. */
	static class OkLabel extends JLabel implements Localizable {
		/**
		 * Records the locale passed in, so the test can see which one reached a field.
		 */
		Locale locale;

		public void updateLocale(Locale l) {
			locale = l;
			setText(Strings.Get("okButton"));
		}
	}

	static class MenuItem extends JMenuItem implements Localizable {
		public void updateLocale(Locale l) {
			setText(Strings.Get("okButton"));
		}
	}

	/**
	 * The label sits in a private field, so it is updated only if UpdateAllMembers reaches private
	 * members.
	 */
	static class Holder {
		private OkLabel hidden = new OkLabel();
	}

	@Test
	public void switchingTheLanguageUpdatesEveryWindow() throws Exception {
		PreferenceManager.initialize("LocalizationTest.pref", null);
		final ApplicationFrame frame = example.Example.createFrame();
		final OkLabel label = new OkLabel();
		final JTextField text = new JTextField();
		final MenuItem item = new MenuItem();
		final JFrame disposed = new JFrame();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new TextContextualMenu(text);
				frame.getContentPane().add(label, "North");
				frame.getContentPane().add(text, "South");
				JMenuBar bar = new JMenuBar();
				JMenu menu = new JMenu("m");
				menu.add(item);
				bar.add(menu);
				frame.setJMenuBar(bar);
				frame.setName("main");
				frame.pack();
				frame.setVisible(true);
				disposed.setVisible(true);
				disposed.dispose();
			}
		});
		java.awt.Rectangle before = frame.getBounds();
		// The preference is written before reset, which reads it to choose the new locale.
		PreferenceManager.roaming.setString(Strings.LOCALE_KEY, Strings.LOCALE_FRENCH);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Localization.reset();
			}
		});
		assertEquals(Locale.FRENCH, Locale.getDefault());
		assertEquals("Valider", label.getText());
		assertEquals("Valider", item.getText());
		assertEquals("Valider", UIManager.get("OptionPane.okButtonText"));
		TextContextualMenu menu = (TextContextualMenu) text.getClientProperty("com.t4l.swing.TextContextualMenu");
		assertEquals("Couper", ((JMenuItem) menu.getComponent(0)).getText());
		assertFalse(disposed.isDisplayable());
		// The frame was named main before it was shown, so its bounds are stored under that name
		// and must match the bounds taken before the switch.
		assertEquals(before, PreferenceManager.roaming.getRectangle("ApplicationFrame.main.bounds", null));

		Holder holder = new Holder();
		Localization.UpdateAllMembers(holder, Locale.UK);
		assertEquals(Locale.UK, holder.hidden.locale);
		assertEquals(new Locale("fr", "CA"), Localization.createLocale("fr_CA"));
		frame.dispose();
	}
}
