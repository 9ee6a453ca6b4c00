package com.t4l;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Pools of arrays for reuse, by length.
 */
public class Closet {
	private static Hashtable intArrays = new Hashtable();
	private static Hashtable byteArrays = new Hashtable();
	private static Hashtable objects = new Hashtable();

	/** The object put away under key, or null. */
	public static synchronized Object get(String key) {
		return objects.get(key);
	}

	public static synchronized void put(String key, Object o) {
		objects.put(key, o);
	}

	/** An array of at least n bytes, reused when one was put back. */
	public static synchronized byte[] getByteArray(int n) {
		for (java.util.Enumeration e = byteArrays.keys(); e.hasMoreElements();) {
			Integer length = (Integer) e.nextElement();
			Vector pool = (Vector) byteArrays.get(length);
			if (length.intValue() >= n && !pool.isEmpty()) return (byte[]) pool.remove(pool.size() - 1);
		}
		return new byte[n];
	}

	public static synchronized void putByteArray(byte[] array) {
		Vector pool = (Vector) byteArrays.get(new Integer(array.length));
		if (pool == null) byteArrays.put(new Integer(array.length), pool = new Vector());
		pool.add(array);
	}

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
