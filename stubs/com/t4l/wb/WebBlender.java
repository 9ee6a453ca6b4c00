package com.t4l.wb;

/**
 * Stand-in for the web-authoring application's main class, which is not part of this library:
 * it only carries the version text that exported pages name.
 */
public class WebBlender {
	public static String versionString = "1.0";
}
