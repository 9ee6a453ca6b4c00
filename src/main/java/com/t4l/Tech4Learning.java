package com.t4l;

import java.awt.Image;

/**
 * Resources shared by every window of the application.
 */
public class Tech4Learning {
	/** The application's window icon, set by the application; null until then. */
	public static Image frameIconImage;
}
