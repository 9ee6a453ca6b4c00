package com.t4l.swing;

import javax.swing.JCheckBoxMenuItem;

/**
 * A check box menu item of the library.
 */
public class BetterCheckBoxMenuItem extends JCheckBoxMenuItem {
	public BetterCheckBoxMenuItem() {
	}
}
