/*
 * Reports a fixed size and paints the wrapped Paintable stretched to it, scaling a copy of the
 * Graphics so the caller's transform is unchanged.
 */
package com.t4l.awt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A paintable drawn scaled from its own size to another.
 */
public class ScalablePaintable implements Paintable {
	private Paintable p;
	private Dimension size;

	public ScalablePaintable(Paintable p, Dimension size) {
		this.p = p;
		this.size = new Dimension(size);
	}

	public int getWidth() {
		return size.width;
	}

	public int getHeight() {
		return size.height;
	}

	public void paint(Graphics g, boolean topLeft) {
		Graphics2D g2 = (Graphics2D) g.create();
		// Example: a wrapped 50x20 drawn at 100x10 scales by 2 across and 0.5 down.
		g2.scale(size.getWidth() / p.getWidth(), size.getHeight() / p.getHeight());
		p.paint(g2, topLeft);
		g2.dispose();
	}
}
