/*
 * Exercises the localized Swing controls against a strings file the test writes. Each control is
 * built from a key and takes its text, tooltip, menu text, shortcut and mnemonic from related keys
 * such as openTip, openMenu, openShortcut and saveMnemonic. Localization.updateAll with French
 * then switches the shown controls to the French file. The tests also check menu cloning, UI
 * replacement, missing and blank keys, and the dialog suffix for actions that open dialogs.
 */
package com.t4l.i18n;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import org.junit.Test;

import com.t4l.io.MiscIO;
import com.t4l.util.Strings;

public class LocalizedControlsTest {
	/** A tabbed pane look of the library's own. */
	static class TabsUI extends BasicTabbedPaneUI {
	}

	/**
	 * Writes an English file and a partial French one beside it, then loads the English file.
	 */
	static Strings strings() throws Exception {
		File dir = new File("target/home/controls");
		dir.mkdirs();
		MiscIO.writeFile(new File(dir, "keys.properties"), "open=Open\nopenTip=Opens a file\nopenMenu=Open File\n"
				+ "openShortcut=O\nsave=Save\nsaveShortcut=*Sx\nsaveMnemonic=V\ntab=Tab\ntitle=Title\n"
				+ "title.UNKNOWN_APPLICATION=App Title\nopenDialogSuffix=...\nblankShortcut=\nstarShortcut=*\n");
		MiscIO.writeFile(new File(dir, "keys_fr.properties"), "open=Ouvrir\nopenTip=Ouvre un fichier\n"
				+ "openMenu=Ouvrir le fichier\ntab=Onglet\n");
		return Strings.loadStrings(new File(dir, "keys.properties"), Locale.ENGLISH, false);
	}

	@Test
	public void controlsShowTheirKeysAndFollowTheLanguage() throws Exception {
		final Strings s = strings();
		final JFrame frame = new JFrame();
		final LocalizedCheckBox check = new LocalizedCheckBox(s, "open", true);
		final LocalizedRadioButton radio = new LocalizedRadioButton(s, "open");
		final LocalizedSpinner spinner = new LocalizedSpinner(s, "open");
		final LocalizedTextArea area = new LocalizedTextArea(s, "open", 2, 10);
		final LocalizedTabbedPane tabs = new LocalizedTabbedPane(s);
		final LocalizedMenu menu = new LocalizedMenu(s, "open");
		final LocalizedMenuItem item = new LocalizedMenuItem(s, "open");
		final LocalizedCheckBoxMenuItem saveItem = new LocalizedCheckBoxMenuItem(s, "save");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JPanel panel = new JPanel();
				panel.add(check);
				panel.add(radio);
				panel.add(spinner);
				panel.add(area);
				tabs.addTab("tab", panel);
				// This tab's title is not a key, so the pane shows no title for it.
				tabs.addTab("no key", new JPanel());
				frame.getContentPane().add(tabs);
				menu.add(item);
				menu.addSeparator();
				menu.add(saveItem);
				JMenuBar bar = new JMenuBar();
				bar.add(menu);
				frame.setJMenuBar(bar);
				frame.pack();
				frame.setVisible(true);
			}
		});
		LocalizedDialog dialog = new LocalizedDialog(frame, s, "title", false);
		// The dialog takes title.UNKNOWN_APPLICATION, App Title, over the plain title key.
		assertEquals("App Title", dialog.getTitle());
		assertEquals("Open", check.getText());
		assertEquals("Opens a file", check.getToolTipText());
		assertEquals("Opens a file", radio.getToolTipLocalizedText().getLocalizedText());
		assertEquals("Opens a file", spinner.getToolTipText());
		assertEquals("Open", area.getText());
		assertEquals("Tab", tabs.getTitleAt(0));
		assertNull(tabs.getTitleAt(1));
		// Menu items and menus show the openMenu text, not the open text.
		assertEquals("Open File", item.getText());
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, LocalizedMenuItem.shortcutKeyMask), item.getAccelerator());
		// A leading star in *Sx adds the shift mask to the S key, and the trailing x is ignored.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_S, LocalizedMenuItem.shortcutKeyMask + InputEvent.SHIFT_MASK),
				saveItem.getAccelerator());
		assertEquals(KeyEvent.VK_V, saveItem.getMnemonic());
		assertEquals("Open File", menu.getText());
		// A menu gets no accelerator even though openShortcut exists.
		assertNull(menu.getAccelerator());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Localization.updateAll(Locale.FRENCH);
			}
		});
		assertEquals("Ouvrir", check.getText());
		assertEquals("Ouvre un fichier", radio.getToolTipText());
		assertEquals("Ouvrir", area.getText());
		assertEquals("Onglet", tabs.getTitleAt(0));
		assertEquals("Ouvrir le fichier", item.getText());
		assertEquals("Ouvrir le fichier", menu.getText());

		// The clone keeps all three children in order, with the separator and the check item
		// keeping their own types.
		LocalizedMenu copy = (LocalizedMenu) menu.clone();
		assertEquals(3, copy.getMenuComponentCount());
		assertTrue(copy.getMenuComponent(1) instanceof JSeparator);
		assertTrue(copy.getMenuComponent(2) instanceof LocalizedCheckBoxMenuItem);

		// Setting a basic UI after the library's own one leaves TabsUI in place.
		tabs.setUI(new TabsUI());
		tabs.setUI(new BasicTabbedPaneUI());
		assertTrue(tabs.getUI() instanceof TabsUI);
		frame.dispose();
	}

	@Test
	public void menuItemsFallBackToTheKeyAndMarkDialogs() throws Exception {
		Strings s = strings();
		// With no string for the key, the text is the key followed by the given suffix.
		LocalizedMenuItem missing = new LocalizedMenuItem(s, "nothing", "!");
		assertEquals("nothing!", missing.getText());
		// An empty shortcut value and a lone star both give no accelerator.
		assertNull(new LocalizedMenuItem(s, "blank").getAccelerator());
		assertNull(new LocalizedMenuItem(s, "star").getAccelerator());
		javax.swing.AbstractAction action = new javax.swing.AbstractAction() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
			}
		};
		// An action marked opensDialog makes the menu text end with openDialogSuffix, while the
		// component name keeps the plain menu text.
		action.putValue("opensDialog", Boolean.TRUE);
		LocalizedMenuItem dialogItem = new LocalizedMenuItem(action, s, "open");
		LocalizedMenuItem.updateMenuName(dialogItem, s, "open", null);
		assertEquals("Open File...", dialogItem.getText());
		assertEquals("Open File", dialogItem.getName());
	}
}
