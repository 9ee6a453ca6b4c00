package com.t4l.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A FlowLayout that wraps at the width of the scroll pane holding its container and asks for the
 * height of all its rows, so the container scrolls vertically instead of running off to the right.
 */
public class WrapAroundFlowLayout extends FlowLayout {
	int maximumWidth = -1;

	public WrapAroundFlowLayout() {
		super(FlowLayout.LEFT);
	}

	/**
	 * Sets the width of the scroll pane that holds the container. Its insets and its vertical
	 * scrollbar are taken off to give the width the components wrap at.
	 */
	public void setMaximumWidth(int w) {
		maximumWidth = w;
	}

	public Dimension preferredLayoutSize(Container target) {
		if (maximumWidth < 0)
			return super.preferredLayoutSize(target);
		synchronized (target.getTreeLock()) {
			int width = maximumWidth;
			JScrollPane pane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
			if (pane != null) {
				Insets i = pane.getInsets();
				width -= i.left + i.right + pane.getVerticalScrollBar().getPreferredSize().width;
			}
			Insets insets = target.getInsets();
			int usable = width - insets.left - insets.right - getHgap() * 2;
			int height = insets.top + insets.bottom + getVgap();
			int x = 0, rowHeight = 0;
			for (int i = 0; i < target.getComponentCount(); i++) {
				Component c = target.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				if (x > 0 && x + getHgap() + d.width > usable) {
					height += rowHeight + getVgap();
					x = 0;
					rowHeight = 0;
				}
				x += (x > 0 ? getHgap() : 0) + d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			return new Dimension(Math.max(0, width), height + rowHeight + getVgap());
		}
	}
}
