/*
 * Paints only a background: nothing at rest, and a sunken square when the button is selected or
 * pressed by mouse or key.
 */
package com.t4l.plaf.mac;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import com.t4l.awt.ComponentIndicator;
import com.t4l.plaf.AbstractButtonUI;

/**
 * The Mac toolbar look: flat at rest, a square bevel when pressed or selected.
 */
public class SquareButtonUI extends AbstractButtonUI {
	public SquareButtonUI(AbstractButton b, boolean a, boolean c) {
	}

	protected void paintBackground(Graphics2D g, JComponent c, boolean isEnabled,
			boolean hasFocus, boolean isSelected, boolean isMouseOver, boolean isMouseDown,
			boolean isKeyPressed, ComponentIndicator indicator) {
		if (!(isSelected || isMouseDown || isKeyPressed)) return;
		// One less than the size, so the lines land on the last pixel row and column.
		int w = c.getWidth() - 1, h = c.getHeight() - 1;
		// A selected button gets the lighter shade, 30, even when also pressed; a press alone gets
		// 50.
		g.setColor(new Color(0, 0, 0, isSelected ? 30 : 50));
		g.fillRect(0, 0, w, h);
		// Gray top and left edges with white bottom and right edges make the square look sunk in.
		g.setColor(Color.gray);
		g.drawLine(0, 0, w, 0);
		g.drawLine(0, 0, 0, h);
		g.setColor(Color.white);
		g.drawLine(0, h, w, h);
		g.drawLine(w, 0, w, h);
	}

	protected void paintForeground(Graphics2D g, JComponent c, boolean isEnabled,
			boolean hasFocus, boolean isSelected, boolean isMouseOver, boolean isMouseDown,
			boolean isKeyPressed, ComponentIndicator indicator) {
	}
}
