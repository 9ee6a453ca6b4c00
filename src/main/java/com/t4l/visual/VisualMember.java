package com.t4l.visual;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;

import com.t4l.awt.HasTransparency;
import com.t4l.html.StyleSheetManager;
import com.t4l.io.ResourceManager;
import com.t4l.tree.DocumentNode;
import com.t4l.util.Nameable;

/**
 * A visual object of a document. Its state lives in its values: "name", "transform" (from
 * member to canvas coordinates), "locked", "clipping" (in member coordinates) and "alpha". A
 * locked member keeps its transform and refuses actions that would change it.
 */
public abstract class VisualMember extends VisualComponent implements Nameable, HasTransparency {
	/** Which part getAlpha and setAlpha act on; 0 is the whole member. */
	private int mode = 0;

	public String getName() {
		return (String) getValue("name");
	}

	public boolean isRenameable() {
		return true;
	}

	public boolean setName(String name) {
		return setValue("name", name);
	}

	/** The nearest VisualCanvas ancestor, or null. */
	public VisualCanvas getCanvas() {
		for (DocumentNode n = getParent(); n != null; n = n.getParent()) {
			if (n instanceof VisualCanvas) return (VisualCanvas) n;
		}
		return null;
	}

	/** The untransformed outline, appended to dest when it is given. */
	public abstract GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest);

	/** Draws the member in member coordinates. */
	public abstract void paintMember(Graphics2D g, boolean destOver);

	/** The outline with the member's transform applied. */
	public GeneralPath getOutline(boolean includeTransparent, GeneralPath dest) {
		GeneralPath p = getMemberOutline(includeTransparent, dest);
		p.transform(getTransform());
		return p;
	}

	/** A new rectangle each call; with considerClipping it is cut to the clip. */
	public Rectangle2D getBounds(boolean applyTransform, boolean considerClipping) {
		Rectangle2D r = getMemberOutline(true, null).getBounds2D();
		Shape clip = (Shape) getClipping();
		if (considerClipping && clip != null) Rectangle2D.intersect(r, clip.getBounds2D(), r);
		if (applyTransform) r = getTransform().createTransformedShape(r).getBounds2D();
		return r;
	}

	public Rectangle2D getBounds() {
		return getBounds(true, true);
	}

	/** A copy of the transform from member to canvas coordinates. */
	public AffineTransform getTransform() {
		AffineTransform t = (AffineTransform) getValue("transform");
		return t == null ? new AffineTransform() : new AffineTransform(t);
	}

	public void setTransform(AffineTransform t) {
		if (!isLocked()) setValue("transform", new AffineTransform(t));
	}

	/** Applies t after the member's transform. */
	public void transform(AffineTransform t) {
		AffineTransform n = getTransform();
		n.preConcatenate(t);
		setTransform(n);
	}

	public void removeTransform() {
		if (!isLocked()) setValue("transform", null);
	}

	public boolean isLocked() {
		return Boolean.TRUE.equals(getValue("locked"));
	}

	public void setLocked(boolean locked) {
		setValue("locked", locked ? Boolean.TRUE : null);
	}

	/** Takes the state (the values, but not the ID) of a member of the same kind, even while locked. */
	public void assign(Object member) {
		Object id = values.get("id");
		values = new Hashtable(((VisualMember) member).values);
		values.remove("id");
		if (id != null) values.put("id", id);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public float getAlpha() {
		Float a = (Float) getValue(mode == 0 ? "alpha" : "alpha." + mode);
		return a == null ? 1 : a.floatValue();
	}

	public void setAlpha(float alpha) {
		setValue(mode == 0 ? "alpha" : "alpha." + mode, new Float(alpha));
	}

	/** The clip (a Polygon2D), or null. */
	public Object getClipping() {
		return getValue("clipping");
	}

	/** Writes nothing by default. */
	public void exportHTML(BufferedWriter writer, String offset, ResourceManager rm, StyleSheetManager style, Dimension d)
			throws IOException {
	}

	/** Paints the member in canvas coordinates: transform, clip and alpha, then paintMember. */
	public void paint(Graphics2D g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.transform(getTransform());
		if (getClipping() != null) g2.clip((Shape) getClipping());
		Float alpha = (Float) getValue("alpha");
		if (alpha != null) g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha.floatValue()));
		paintMember(g2, false);
		g2.dispose();
	}
}
