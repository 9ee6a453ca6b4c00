package com.t4l.visual;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Hashtable;

import com.t4l.Cancellable;
import com.t4l.awt.Fillable;
import com.t4l.awt.Vectorizer;
import com.t4l.tree.DocumentNode;
import com.t4l.xml.XMLTag;

/**
 * A path with a fill and a stroke. The path is the value "shape", the fill the value "fill",
 * the stroke and its paint the values "stroke" and "strokePaint"; "fill.active" and
 * "stroke.active" switch them off.
 */
public class VisualShape extends VisualMember implements Fillable {
	{
		values.put("fill", Color.lightGray);
	}

	public VisualShape() {
	}

	/** Loads a shape as outputXML writes it. */
	public VisualShape(XMLTag tag, Hashtable resources, Cancellable cancellable) {
		loadKeys(tag, resources);
	}

	public VisualShape(Shape s) {
		setShape(s, false);
	}

	/** Starts with an empty path. */
	public VisualShape(Vectorizer v) {
	}

	public VisualShape(VisualShape v) {
		values = new Hashtable(v.values);
	}

	public String getXMLObjectType() {
		return "shape";
	}

	public Object clone() {
		return new VisualShape(this);
	}

	public DocumentNode cloneNode() {
		return (DocumentNode) clone();
	}

	/** With close, every sub-path is closed. */
	public void setShape(Shape s, boolean close) {
		GeneralPath p = new GeneralPath();
		float[] c = new float[6];
		boolean open = false;
		for (PathIterator i = s.getPathIterator(null); !i.isDone(); i.next()) {
			int type = i.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO && open && close) p.closePath();
			if (type == PathIterator.SEG_MOVETO) p.moveTo(c[0], c[1]);
			else if (type == PathIterator.SEG_LINETO) p.lineTo(c[0], c[1]);
			else if (type == PathIterator.SEG_QUADTO) p.quadTo(c[0], c[1], c[2], c[3]);
			else if (type == PathIterator.SEG_CUBICTO) p.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
			else p.closePath();
			open = type != PathIterator.SEG_CLOSE;
		}
		if (open && close) p.closePath();
		setValue("shape", p);
	}

	private GeneralPath getPath() {
		GeneralPath p = (GeneralPath) getValue("shape");
		return p == null ? new GeneralPath() : p;
	}

	public Paint getFill() {
		return (Paint) getValue("fill");
	}

	public void setFill(Paint p) {
		setValue("fill", p);
	}

	public void setStroke(Stroke s) {
		setValue("stroke", s);
	}

	public void setStrokePaint(Paint p) {
		setValue("strokePaint", p);
	}

	public void setFillActive(boolean b) {
		setValue("fill.active", b ? null : Boolean.FALSE);
	}

	public void setStrokeActive(boolean b) {
		setValue("stroke.active", Boolean.valueOf(b));
	}

	/** Ends the construction of the shape. */
	public void finish(boolean b) {
		clearCachedInfo();
	}

	/** Draws the shape into g in canvas coordinates. */
	public void paint(Graphics2D g, boolean b) {
		paint(g);
	}

	/** Moves point i (0 is the end point) of the segment n of the path, in shape coordinates. */
	public void setUntransformedPoint(int n, int i, Point2D p) {
		GeneralPath path = new GeneralPath();
		float[] c = new float[6];
		int segment = 0;
		for (PathIterator it = getPath().getPathIterator(null); !it.isDone(); it.next(), segment++) {
			int type = it.currentSegment(c);
			int points = type == PathIterator.SEG_QUADTO ? 2 : type == PathIterator.SEG_CUBICTO ? 3 : 1;
			if (segment == n) {
				int k = (points - 1 - i) * 2;
				c[k] = (float) p.getX();
				c[k + 1] = (float) p.getY();
			}
			if (type == PathIterator.SEG_MOVETO) path.moveTo(c[0], c[1]);
			else if (type == PathIterator.SEG_LINETO) path.lineTo(c[0], c[1]);
			else if (type == PathIterator.SEG_QUADTO) path.quadTo(c[0], c[1], c[2], c[3]);
			else if (type == PathIterator.SEG_CUBICTO) path.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
			else path.closePath();
		}
		setValue("shape", path);
	}

	/** The number of sub-paths: each moveTo starts one. */
	public int getPathCount() {
		int n = 0;
		float[] c = new float[6];
		for (PathIterator i = getPath().getPathIterator(null); !i.isDone(); i.next()) {
			if (i.currentSegment(c) == PathIterator.SEG_MOVETO) n++;
		}
		return n;
	}

	/** Whether sub-path n ends with a close. */
	public boolean isPathClosed(int n) {
		int path = -1;
		boolean closed = false;
		float[] c = new float[6];
		for (PathIterator i = getPath().getPathIterator(null); !i.isDone(); i.next()) {
			int type = i.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO) path++;
			if (path == n) closed = type == PathIterator.SEG_CLOSE;
		}
		return closed;
	}

	/** The part of the transform baked into the path: none, so the identity. */
	public AffineTransform getAppliedTransform() {
		return new AffineTransform();
	}

	public GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest) {
		if (dest == null) dest = new GeneralPath();
		dest.append(getPath(), false);
		return dest;
	}

	public void paintMember(Graphics2D g, boolean destOver) {
		if (!Boolean.FALSE.equals(getValue("fill.active"))) {
			g.setPaint(getFill());
			g.fill(getPath());
		}
		Stroke stroke = (Stroke) getValue("stroke");
		if (stroke != null && Boolean.TRUE.equals(getValue("stroke.active"))) {
			if (getValue("strokePaint") != null) g.setPaint((Paint) getValue("strokePaint"));
			g.fill(stroke.createStrokedShape(getPath()));
		}
	}
}
