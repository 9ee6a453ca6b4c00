package com.t4l;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Pools of arrays for reuse, by length.
 */
public class Closet {
	private static Hashtable intArrays = new Hashtable();

	/** An array of exactly n ints, reused when one was put back. */
	public static synchronized int[] getIntArray(int n) {
		Vector pool = (Vector) intArrays.get(new Integer(n));
		if (pool == null || pool.isEmpty()) return new int[n];
		return (int[]) pool.remove(pool.size() - 1);
	}

	public static synchronized void putIntArray(int[] array) {
		Vector pool = (Vector) intArrays.get(new Integer(array.length));
		if (pool == null) intArrays.put(new Integer(array.length), pool = new Vector());
		pool.add(array);
	}
}
