package com.t4l.i18n;

import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;

import com.t4l.swing.ToolbarButton;
import com.t4l.util.Strings;

/**
 * A toolbar button whose text is key + "Button", else key + "Menu", else key, and whose tooltip
 * is key + "Tip".
 */
public class LocalizedToolbarButton extends ToolbarButton {
	Strings strings;
	String key;

	public LocalizedToolbarButton(Action action, int inset, boolean borderAlwaysPainted,
			boolean toggle, boolean minimizeInSmallScreenMode, Strings s, String key) {
		super(action, inset, borderAlwaysPainted, toggle, minimizeInSmallScreenMode);
		strings = s;
		this.key = key;
		updateLocale(s.getLocale());
	}

	/** The plain button with its text and tooltip from key. */
	public LocalizedToolbarButton(Icon icon, String text, String tip, int inset, boolean borderAlwaysPainted, boolean toggle,
			Strings s, String key) {
		super(icon, text, tip, inset, borderAlwaysPainted, toggle);
		strings = s;
		this.key = key;
		updateLocale(s.getLocale());
	}

	public void updateLocale(Locale l) {
		if (strings == null || key == null) return;
		strings.setLocale(l);
		String text = strings.get(key + "Button");
		if (text == null) text = strings.get(key + "Menu");
		if (text == null) text = strings.get(key);
		setText(text);
		setName(text);
		String tip = strings.get(key + "Tip");
		if (tip != null) setToolTipText(tip);
	}
}
