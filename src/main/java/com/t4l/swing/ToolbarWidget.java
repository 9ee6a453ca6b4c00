package com.t4l.swing;

import java.awt.Dimension;

import javax.swing.Action;

/**
 * A compact toolbar button of a fixed size; with a popup menu, a click shows the menu below it.
 */
public class ToolbarWidget extends ToolbarButton {
	public ToolbarWidget(Action action, int w, int h) {
		super(action, 0, false, false);
		Dimension d = new Dimension(w, h);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
	}
}
