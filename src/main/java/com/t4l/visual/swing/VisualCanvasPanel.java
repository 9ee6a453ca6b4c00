package com.t4l.visual.swing;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualComponent;

/**
 * The view of one canvas, in a mode such as cropping.
 */
public class VisualCanvasPanel extends JPanel {
	public static final int NO_MODE = 0;
	public static final int CROPPING_MODE = 1;

	private VisualCanvas canvas;
	private int mode = NO_MODE;

	public VisualCanvasPanel(VisualCanvas canvas) {
		this.canvas = canvas;
		setPreferredSize(new Dimension(canvas.getWidth(), canvas.getHeight()));
	}

	public VisualCanvas getCanvas() {
		return canvas;
	}

	/** The panel's window. */
	public Frame getApplicationFrame() {
		return (Frame) SwingUtilities.getWindowAncestor(this);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		((Graphics2D) g).setRenderingHint(VisualComponent.KEY_INCLUDE_CONTROLS, VisualComponent.VALUE_INCLUDE_CONTROLS_TRUE);
		canvas.paint(g, true);
	}
}
