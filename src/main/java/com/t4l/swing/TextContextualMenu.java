/*
 * Adds a Cut, Copy and Paste popup to a text component. The constructor builds one item for each
 * entry of KEYS, and an item's index picks the text call: 0 cuts, 1 copies, 2 pastes. It then sets
 * the labels, stores the menu in the component's client property and listens for popup clicks.
 */
package com.t4l.swing;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import com.t4l.util.Strings;

/**
 * The cut, copy and paste menu of a text component. It installs itself on the component, under
 * the client property "com.t4l.swing.TextContextualMenu".
 */
public class TextContextualMenu extends JPopupMenu {
	private static final String[] KEYS = { "TextContextualMenu.Cut", "TextContextualMenu.Copy",
			"TextContextualMenu.Paste" };
	/**
	 * Parallel to KEYS, so updateLocale can give each item the label under the same index.
	 */
	private JMenuItem[] items = new JMenuItem[KEYS.length];

	public TextContextualMenu(final JTextComponent text) {
		for (int i = 0; i < KEYS.length; i++) {
			final int action = i;
			items[i] = add(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if (action == 0) text.cut();
					else if (action == 1) text.copy();
					else text.paste();
				}
			});
		}
		// Runs only after every item exists, because the items are made without text and get their
		// labels here.
		updateLocale(Locale.getDefault());
		text.putClientProperty("com.t4l.swing.TextContextualMenu", this);
		text.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) show(text, e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				// Platforms report the popup trigger on either the press or the release, so both
				// events are checked.
				mousePressed(e);
			}
		});
	}

	public void updateLocale(Locale l) {
		for (int i = 0; i < KEYS.length; i++) {
			items[i].setText(Strings.getDefaultStrings().get(KEYS[i]));
		}
	}
}
