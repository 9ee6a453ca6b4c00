package com.t4l.awt;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons side by side, each centred vertically; the first may be null.
 */
public class CompositeIcon implements Icon {
	Icon main, arrow;

	/** The description is not kept. */
	public CompositeIcon(Icon main, Icon arrow, String description) {
		this.main = main;
		this.arrow = arrow;
	}

	public int getIconWidth() {
		return (main == null ? 0 : main.getIconWidth()) + arrow.getIconWidth();
	}

	public int getIconHeight() {
		return Math.max(main == null ? 0 : main.getIconHeight(), arrow.getIconHeight());
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int h = getIconHeight();
		if (main != null) {
			main.paintIcon(c, g, x, y + (h - main.getIconHeight()) / 2);
			x += main.getIconWidth();
		}
		arrow.paintIcon(c, g, x, y + (h - arrow.getIconHeight()) / 2);
	}
}
