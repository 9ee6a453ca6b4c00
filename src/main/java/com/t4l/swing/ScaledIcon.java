/*
 * Paints a wrapped icon scaled by a factor. The reported size and the painting use the same
 * factor, so layout and drawing agree.
 */
package com.t4l.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Paints another icon scaled.
 */
public class ScaledIcon implements Icon {
	Icon icon;
	float scale;

	public ScaledIcon(Icon icon) {
		this(icon, 1f);
	}

	public ScaledIcon(Icon icon, float scale) {
		this.icon = icon;
		this.scale = scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public int getIconWidth() {
		// Rounded to the nearest pixel: a 16 pixel icon at scale 1.5 reports 24.
		return Math.round(icon.getIconWidth() * scale);
	}

	public int getIconHeight() {
		return Math.round(icon.getIconHeight() * scale);
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Works on a copy of the Graphics, so the translate and scale never reach the caller's
		// context.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(x, y);
		g2.scale(scale, scale);
		icon.paintIcon(c, g2, 0, 0);
		g2.dispose();
	}
}
