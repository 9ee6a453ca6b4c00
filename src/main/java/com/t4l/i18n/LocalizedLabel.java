package com.t4l.i18n;

import java.util.Locale;

import javax.swing.JLabel;

import com.t4l.util.Strings;

/**
 * A label whose text is the string of key and whose tooltip is key + "Tip"; without a key its
 * text is set by its user.
 */
public class LocalizedLabel extends JLabel implements Localizable {
	Strings strings;
	String key;

	public LocalizedLabel() {
	}

	public LocalizedLabel(Strings s, String key) {
		strings = s;
		this.key = key;
		updateLocale(s.getLocale());
	}

	public void updateLocale(Locale l) {
		if (strings == null || key == null) return;
		strings.setLocale(l);
		setText(strings.get(key));
		setToolTipText(strings.get(key + "Tip"));
	}
}
