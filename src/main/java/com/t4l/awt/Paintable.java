package com.t4l.awt;

import java.awt.Graphics;

/**
 * Something that paints itself at a size.
 */
public interface Paintable {
	public int getWidth();

	public int getHeight();

	/** Paints this; with topLeft its top left corner is at 0,0. */
	public void paint(Graphics g, boolean topLeft);
}
