package com.t4l.awt;

/**
 * A view that repaints where a member is; it may be called from a timer thread.
 */
public interface Repaintable {
	public void repaint(Object member);
}
