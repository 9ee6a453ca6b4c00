package com.t4l.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reflection utilities.
 */
public class Reflection {
	/** The name of a static field of c (private ones too) whose value equals value, or null. */
	public static String nameStaticField(Class c, Object value) {
		Field[] fields = c.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (!Modifier.isStatic(fields[i].getModifiers())) continue;
			try {
				fields[i].setAccessible(true);
				if (value.equals(fields[i].get(null))) return fields[i].getName();
			} catch (Exception e) {
			}
		}
		return null;
	}
}
