package com.t4l.visual;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Hashtable;

import com.t4l.Cancellable;
import com.t4l.awt.Vectorizer;
import com.t4l.tree.DocumentNode;
import com.t4l.xml.XMLTag;

/**
 * A path with a fill. The path is the value "shape", the fill the value "fill".
 */
public class VisualShape extends VisualMember {
	{
		values.put("fill", Color.lightGray);
	}

	public VisualShape() {
	}

	/** Loads a shape as outputXML writes it. */
	public VisualShape(XMLTag tag, Hashtable resources, Cancellable cancellable) {
		loadKeys(tag, resources);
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
		g.setPaint(getFill());
		g.fill(getPath());
	}
}
