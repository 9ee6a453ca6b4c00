package com.t4l.i18n;

import java.util.Locale;

import javax.swing.JComboBox;

import com.t4l.util.Strings;

/**
 * A combo box whose tooltip is the string of key + "Tip". With localizeItems, its Localizable
 * items follow the language too.
 */
public class LocalizedComboBox extends JComboBox implements Localizable {
	Strings strings;
	String key;
	boolean localizeItems;

	public LocalizedComboBox(Strings s, String key) {
		this(s, key, false);
	}

	public LocalizedComboBox(Strings s, String key, boolean localizeItems) {
		strings = s;
		this.key = key;
		this.localizeItems = localizeItems;
		updateLocale(s.getLocale());
	}

	public void updateLocale(Locale l) {
		if (strings == null) return;
		strings.setLocale(l);
		setToolTipText(strings.get(key + "Tip"));
		for (int i = 0; localizeItems && i < getItemCount(); i++) {
			if (getItemAt(i) instanceof Localizable) ((Localizable) getItemAt(i)).updateLocale(l);
		}
		repaint();
	}
}
