/*
 * Shows one VisualCanvas in a Swing panel at a magnification. calculateTransform scales canvas
 * coordinates by the client property "magnification". paintComponent applies that scale before the
 * canvas paints with its controls, transformToAbstract inverts it for screen points, and the
 * Repaintable maps member bounds through it so that only their screen area is repainted. setMode
 * stores the mode and repaints.
 */
package com.t4l.visual.swing;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.t4l.visual.VisualCanvas;
import com.t4l.awt.Repaintable;
import com.t4l.visual.VisualComponent;
import com.t4l.visual.VisualMember;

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
		// The preferred size is the canvas size, unscaled.
		setPreferredSize(new Dimension(canvas.getWidth(), canvas.getHeight()));
	}

	public VisualCanvas getCanvas() {
		return canvas;
	}

	/** The panel's window. */
	public Frame getApplicationFrame() {
		// The result is null when the panel is in no window; the cast throws ClassCastException
		// when the window is not a Frame.
		return (Frame) SwingUtilities.getWindowAncestor(this);
	}

	/** Canvas to screen: the magnification (the client property "magnification", 1 by default). */
	public AffineTransform calculateTransform() {
		Number m = (Number) getClientProperty("magnification");
		double scale = m == null ? 1 : m.doubleValue();
		return AffineTransform.getScaleInstance(scale, scale);
	}

	/** Screen to canvas. */
	public Point2D transformToAbstract(Point2D p) {
		try {
			// A magnification of 0 gives a scale that can't be inverted, and that case is turned
			// into an IllegalStateException.
			return calculateTransform().inverseTransform(p, null);
		} catch (NoninvertibleTransformException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The component the canvas is drawn in. */
	public JComponent getContentPanel() {
		return this;
	}

	/** Repaints where members are. */
	public Repaintable getRepaintable() {
		return new Repaintable() {
			public void repaint(Object member) {
				getContentPanel().repaint(getBounds(new Object[] { member }));
			}

			public Rectangle getBounds(Object[] members) {
				Rectangle2D r = null;
				for (int i = 0; i < members.length; i++) {
					VisualMember m = (VisualMember) members[i];
					Rectangle2D b = m.getBounds();
					// what is painted covers the stroke too, arrowheads included
					Stroke stroke = (Stroke) m.getValue("stroke");
					// The stroke is applied to the untransformed outline and then moved by the
					// member's transform, so the stroke width scales with the member.
					if (stroke != null) b.add(m.getTransform().createTransformedShape(stroke.createStrokedShape(m.getMemberOutline(true))).getBounds2D());
					// Each box is turned into screen coordinates before it joins the union. At
					// magnification 2, a box at 10,10 of size 5 by 5 becomes a box at 20,20 of
					// size 10 by 10.
					b = calculateTransform().createTransformedShape(b).getBounds2D();
					if (r == null) r = b;
					else r.add(b);
				}
				// With no members the result is an empty Rectangle; getBounds rounds outward to
				// whole pixels.
				return r == null ? new Rectangle() : r.getBounds();
			}
		};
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
		((Graphics2D) g).transform(calculateTransform());
		// The scale is already set on g, so the canvas draws in its own coordinates.
		canvas.paint(g, true);
	}
}
