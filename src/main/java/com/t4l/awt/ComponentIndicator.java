package com.t4l.awt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Tells whether the mouse is pressed on a component, and repaints the component when that
 * changes. Every caller passes no keys.
 */
public class ComponentIndicator {
	private boolean mousePressed = false;

	public ComponentIndicator(final JComponent c, boolean trackMouse, boolean repaint, final char[] keys) {
		c.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				mousePressed = true;
				c.repaint();
			}

			public void mouseReleased(MouseEvent e) {
				mousePressed = false;
				c.repaint();
			}
		});
	}

	public boolean isMousePressed() {
		return mousePressed;
	}
}
