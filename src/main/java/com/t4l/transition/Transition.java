package com.t4l.transition;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Locale;

import com.t4l.util.Strings;

/**
 * One kind of change from a picture to the next, with its options; each kind is a single
 * instance, known by a stable name.
 */
public class Transition {
	private String name;
	private String[] optionKeys;
	private int kind;
	private Strings strings = Strings.getDefaultStrings();

	Transition(String name, int kind, String[] optionKeys) {
		this.name = name;
		this.kind = kind;
		this.optionKeys = optionKeys;
	}

	/** The stable id the settings store. */
	public String getName() {
		return name;
	}

	/** The key of its localized name. */
	public String getKey() {
		return "bricTransitions." + name;
	}

	public String getLocalizedName() {
		String s = strings.get(getKey());
		return s == null ? name : s;
	}

	public void updateLocale(Locale l) {
		strings.setLocale(l);
	}

	/** Its options, or only DefaultTransitions.NoOption when it has none. */
	public TransitionOption[] getOptions() {
		if (optionKeys.length == 0) return new TransitionOption[] { DefaultTransitions.NoOption };
		TransitionOption[] options = new TransitionOption[optionKeys.length];
		for (int i = 0; i < options.length; i++) options[i] = new TransitionOption(strings, "bricTransitions.options." + optionKeys[i]);
		return options;
	}

	/** Paints the change from one picture to the other, fraction 0 to 1 of the way. */
	public void paint(Graphics2D g, BufferedImage from, BufferedImage to, float fraction, TransitionOption option) {
		BricTransitionRenderer.paint(kind, g, from, to, fraction, option == null ? "" : option.getKey());
	}

	public String toString() {
		return getLocalizedName();
	}
}
