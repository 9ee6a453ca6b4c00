package com.t4l.mac;

/**
 * The graphics of a Mac print job under the Sun2D renderer: every call goes to the graphics it
 * wraps.
 */
public class Sun2DMacPrintGraphics2D extends MacGraphics2D {
	public Sun2DMacPrintGraphics2D(java.awt.Graphics2D delegate) {
		super(delegate);
	}
}
