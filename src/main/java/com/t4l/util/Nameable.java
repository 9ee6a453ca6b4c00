package com.t4l.util;

/**
 * Something with a name the user may see and change.
 */
public interface Nameable {
	public String getName();

	public boolean isRenameable();

	/** Returns whether the name was changed. */
	public boolean setName(String name);
}
