/*
 * A border that draws a one pixel rounded outline in a fixed color and reserves one pixel on every
 * side for it.
 */
package com.t4l.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A one pixel rounded outline.
 */
public class RoundedStencilBorder implements Border {
	Color color;

	public RoundedStencilBorder(Color color) {
		this.color = color;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		g.setColor(color);
		// Using w - 1 and h - 1 keeps the right and bottom strokes inside the component, within
		// the one pixel insets; the corners are rounded with an arc of 6.
		g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(1, 1, 1, 1);
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
