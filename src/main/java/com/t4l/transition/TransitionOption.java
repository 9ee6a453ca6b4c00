package com.t4l.transition;

import com.t4l.util.Strings;

/**
 * A variant of a transition, such as its direction, known by its key.
 */
public class TransitionOption {
	private Strings strings;
	private String key;

	public TransitionOption(Strings strings, String key) {
		this.strings = strings;
		this.key = key;
	}

	/** The key, which is what the settings store. */
	public String getName() {
		return key;
	}

	public String getKey() {
		return key;
	}

	public boolean equals(Object o) {
		return o instanceof TransitionOption && ((TransitionOption) o).key.equals(key);
	}

	public int hashCode() {
		return key.hashCode();
	}

	/** The localized text. */
	public String toString() {
		String s = strings.get(key);
		return s == null ? key : s;
	}
}
