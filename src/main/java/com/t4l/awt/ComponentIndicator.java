package com.t4l.awt;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Tells whether the mouse is pressed on a component, and repaints the component when that
 * changes or when one of the given keys is pressed or released on it.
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
		c.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyChanged(e);
			}

			public void keyReleased(KeyEvent e) {
				keyChanged(e);
			}

			void keyChanged(KeyEvent e) {
				for (int i = 0; i < keys.length; i++) {
					if (e.getKeyChar() == keys[i]) c.repaint();
				}
			}
		});
	}

	public boolean isMousePressed() {
		return mousePressed;
	}
}
