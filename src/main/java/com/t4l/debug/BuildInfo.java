package com.t4l.debug;

/**
 * The build stamp; null when the build did not set it.
 */
public class BuildInfo {
	public static String buildDate;
	public static String buildNumber;
}
