/*
 * Installs itself as Swing's tooltip look and gives one shared instance to every tooltip.
 */
package com.t4l.plaf;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * The application's tooltip look.
 */
public class PrefToolTipUI extends BasicToolTipUI {
	private static PrefToolTipUI sharedInstance = new PrefToolTipUI();

	/** Makes every tooltip use this look. */
	public static void initialize() {
		UIManager.put("ToolTipUI", PrefToolTipUI.class.getName());
		// UIManager finds the UI class by the name stored under ToolTipUI, so that name is mapped
		// to the class too.
		UIManager.put(PrefToolTipUI.class.getName(), PrefToolTipUI.class);
	}

	public static ComponentUI createUI(JComponent c) {
		// Every tooltip shares this one object, so it must keep no per-tooltip state.
		return sharedInstance;
	}
}
