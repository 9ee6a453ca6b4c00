package com.t4l.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import com.t4l.awt.Fillable;
import com.t4l.awt.MeasuredDimension2D;
import com.t4l.awt.Paintable;
import com.t4l.html.HTMLExporter;
import com.t4l.image.ImageUtilities;
import com.t4l.tree.DocumentNode;

/**
 * One page of a visual document, whose children are its members. Its state lives in its values:
 * "name", "fill" (white), "width" and "height" (800 x 600), the grid ("grid.visible", "grid.size", "grid.color",
 * "grid.permanent", "grid.snap"), "units" and "constrain".
 */
public class VisualCanvas extends VisualComponent implements Paintable, HTMLExporter, Fillable {
	private Object get(String key, Object dflt) {
		Object v = getValue(key);
		return v == null ? dflt : v;
	}

	private boolean is(String key) {
		return Boolean.TRUE.equals(getValue(key));
	}

	/** The page title. */
	public String getName() {
		return (String) getValue("name");
	}

	/** The nearest VisualCanvasGroup ancestor, or null. */
	public VisualCanvasGroup getCanvasGroup() {
		for (DocumentNode n = getParent(); n != null; n = n.getParent()) {
			if (n instanceof VisualCanvasGroup) return (VisualCanvasGroup) n;
		}
		return null;
	}

	/** A Color or an IsTexturePaint. */
	public Paint getFill() {
		return (Paint) get("fill", Color.white);
	}

	public void setFill(Paint p) {
		setValue("fill", p);
	}

	/** Canvas units per inch (the value "resolution"): 72, points, by default. */
	public double getResolution() {
		return ((Number) get("resolution", new Integer(72))).doubleValue();
	}

	public int getWidth() {
		return ((Number) get("width", new Integer(800))).intValue();
	}

	public int getHeight() {
		return ((Number) get("height", new Integer(600))).intValue();
	}

	/** (0, 0, width, height). */
	public Rectangle2D getBounds() {
		return new Rectangle2D.Double(0, 0, getWidth(), getHeight());
	}

	public boolean isGridVisible() {
		return is("grid.visible");
	}

	public boolean isGridPermanent() {
		return is("grid.permanent");
	}

	public MeasuredDimension2D getGridSize() {
		return (MeasuredDimension2D) get("grid.size", new MeasuredDimension2D(10, 10, 0));
	}

	public Color getGridColor() {
		return (Color) get("grid.color", Color.lightGray);
	}

	public int getUnits() {
		return ((Number) get("units", new Integer(0))).intValue();
	}

	/** Whether members must stay inside the canvas. */
	public boolean isConstrainingChildren() {
		return is("constrain");
	}

	public Guides getGuides() {
		return new Guides();
	}

	public boolean canAcceptChild(DocumentNode child) {
		return child instanceof VisualMember;
	}

	/** Moves the member so that the centre of its bounds is the centre of the canvas. */
	public void center(VisualMember member) {
		Rectangle2D r = member.getBounds();
		member.transform(AffineTransform.getTranslateInstance(getWidth() / 2.0 - r.getCenterX(), getHeight() / 2.0 - r.getCenterY()));
	}

	/** Paints the page's fill, its grid when visible, and its members, at the origin. */
	public void paint(Graphics g, boolean topLeft) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(getFill());
		g2.fill(getBounds());
		if (isGridVisible()) {
			g2.setColor(getGridColor());
			MeasuredDimension2D size = getGridSize();
			for (double x = size.getWidth(); x < getWidth(); x += size.getWidth()) g2.draw(new Line2D.Double(x, 0, x, getHeight()));
			for (double y = size.getHeight(); y < getHeight(); y += size.getHeight()) g2.draw(new Line2D.Double(0, y, getWidth(), y));
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (((VisualMember) getChildAt(i)).isVisible()) ((VisualMember) getChildAt(i)).paint(g2);
		}
		g2.dispose();
	}

	/** Renders the canvas into the image, scaled to its size. */
	public void paint(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		g.scale(image.getWidth() / (double) getWidth(), image.getHeight() / (double) getHeight());
		paint(g, true);
		g.dispose();
	}

	/** The canvas rendered at size into an image from the pool. */
	public BufferedImage getThumbnail(Object o, java.awt.Dimension size, boolean b) {
		BufferedImage image = ImageUtilities.checkoutImage(size.width, size.height);
		paint(image);
		return image;
	}

	/** The canvas's alignment aids. */
	public class Guides {
		public boolean isGridSnapOn() {
			return is("grid.snap");
		}
	}
}
