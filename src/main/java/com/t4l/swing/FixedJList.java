package com.t4l.swing;

import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A list that wraps its cells across its width and grows downward, for a scroll pane that
 * scrolls vertically only.
 */
public class FixedJList extends JList {
	public FixedJList(ListModel model) {
		super(model);
		setLayoutOrientation(HORIZONTAL_WRAP);
		setVisibleRowCount(-1);
	}

	/** As wide as the viewport, so the cells wrap instead of scrolling sideways. */
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
}
