package com.t4l.awt;

import java.awt.Rectangle;

/**
 * A view that repaints where a member is; it may be called from a timer thread.
 */
public interface Repaintable {
	public void repaint(Object member);

	/** The screen rectangle covering the members. */
	public Rectangle getBounds(Object[] members);
}
