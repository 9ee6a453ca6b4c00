/*
 * Orders strings alphabetically ignoring case; non-String arguments fail with ClassCastException.
 */
package com.t4l.io;

import java.util.Comparator;

/**
 * Compares strings ignoring case.
 */
public class CaseInsensitiveStringComparator implements Comparator {
	public int compare(Object obj1, Object obj2) {
		return String.CASE_INSENSITIVE_ORDER.compare((String) obj1, (String) obj2);
	}
}
