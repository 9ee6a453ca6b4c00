package com.t4l.i18n;

import java.util.Locale;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button whose texts follow the user's language.
 */
public class LocalizedButton extends JButton implements Localizable {
	public LocalizedButton() {
	}

	public LocalizedButton(Action a) {
		super(a);
	}

	/** A button given no localized text has nothing to update. */
	public void updateLocale(Locale l) {
	}
}
