package com.t4l.swing;

import javax.swing.JPopupMenu;

/**
 * A popup menu that is kept on the screen.
 */
public class FixedPopupMenu extends JPopupMenu {
	public FixedPopupMenu(String label) {
		super(label);
	}
}
