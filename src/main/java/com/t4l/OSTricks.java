package com.t4l;

/**
 * Facts about the platform this runs on.
 * The flags are read from os.name when the class loads. They are not final, so a run can
 * pretend to be on another platform by assigning them before they are used.
 */
public class OSTricks {
	private static final String osName = System.getProperty("os.name", "");

	public static boolean usingMac = osName.startsWith("Mac");
	public static boolean usingWindows = osName.startsWith("Windows");
}
