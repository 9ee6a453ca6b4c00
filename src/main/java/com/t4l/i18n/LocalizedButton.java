package com.t4l.i18n;

import java.util.Locale;

import javax.swing.Action;
import javax.swing.JButton;

import com.t4l.util.Strings;

/**
 * A button whose texts follow the user's language.
 */
public class LocalizedButton extends JButton implements Localizable {
	Strings strings;
	String key;
	LocalizedString tip;
	LocalizedString text;

	public LocalizedButton() {
	}

	/** The text of key, the tooltip of key + "Tip". */
	public LocalizedButton(Strings s, String key) {
		strings = s;
		this.key = key;
		updateLocale(s.getLocale());
	}

	/** The text of a LocalizedString. */
	public LocalizedButton(LocalizedString text) {
		super(text.getLocalizedText());
		this.text = text;
	}

	/** A tooltip that follows the language. */
	public void setToolTipText(LocalizedString tip) {
		this.tip = tip;
		setToolTipText(tip.getLocalizedText());
	}

	public LocalizedButton(Action a) {
		super(a);
	}

	/** A button given no localized text has nothing to update. */
	public void updateLocale(Locale l) {
		if (strings != null) {
			strings.setLocale(l);
			setText(strings.get(key));
			setToolTipText(strings.get(key + "Tip"));
		}
		if (text != null) {
			text.updateLocale(l);
			setText(text.getLocalizedText());
		}
		if (tip != null) {
			tip.updateLocale(l);
			setToolTipText(tip.getLocalizedText());
		}
	}
}
