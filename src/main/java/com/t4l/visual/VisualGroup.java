package com.t4l.visual;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;

import com.t4l.html.StyleSheetManager;
import com.t4l.io.ResourceManager;
import com.t4l.tree.DocumentNode;
import com.t4l.xml.XMLTag;

/**
 * A member whose children are members. A transform goes into the children, so the group's own
 * transform stays the identity. Its outline is the union of its visible children's, kept as the
 * value "untransformed member outline" once recalculateOutline has run.
 */
public class VisualGroup extends VisualMember {
	static final String OUTLINE = "untransformed member outline";

	public VisualGroup() {
	}

	/** The given members become the children, in order, taken out of their parent. */
	public VisualGroup(Object[] children, XMLTag tag, Hashtable resources) {
		for (int i = 0; i < children.length; i++) {
			add((DocumentNode) children[i]);
		}
		if (tag != null) loadKeys(tag, resources);
	}

	public boolean canAcceptChild(DocumentNode child) {
		return child instanceof VisualMember;
	}

	public GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest) {
		if (dest == null) dest = new GeneralPath();
		GeneralPath stored = (GeneralPath) getValue(OUTLINE);
		if (stored != null) {
			dest.append(stored, false);
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				VisualMember child = (VisualMember) getChildAt(i);
				if (child.isVisible()) dest.append(child.getOutline(includeTransparent, null), false);
			}
		}
		return dest;
	}

	/** Stores the union of the visible children's outlines. */
	public void recalculateOutline() {
		setValue(OUTLINE, null);
		setValue(OUTLINE, getMemberOutline(false, null));
	}

	public void clearCachedInfo(boolean a, boolean b) {
		recalculateOutline();
	}

	/** Transforms the children. */
	public void transform(AffineTransform t) {
		if (isLocked()) return;
		for (int i = 0; i < getChildCount(); i++) {
			((VisualMember) getChildAt(i)).transform(t);
		}
		if (getValue(OUTLINE) != null) recalculateOutline();
	}

	/** Takes the other group's values, and copies of its children in place of its own. */
	public void assign(Object other) {
		super.assign(other);
		while (getChildCount() > 0) {
			remove(getChildAt(0));
		}
		VisualGroup g = (VisualGroup) other;
		for (int i = 0; i < g.getChildCount(); i++) {
			add(g.getChildAt(i).cloneNode());
		}
	}

	public String getXMLObjectType() {
		return "group";
	}

	public void paintMember(Graphics2D g, boolean destOver) {
		paintMemberChildren(g, false);
	}

	/** Paints the visible children with their transforms. */
	protected void paintMemberChildren(Graphics g, boolean previewMode) {
		for (int i = 0; i < getChildCount(); i++) {
			VisualMember child = (VisualMember) getChildAt(i);
			if (child.isVisible()) child.paint((Graphics2D) g);
		}
	}

	/** Exports the visible children. */
	public void exportHTML(BufferedWriter writer, String offset, ResourceManager rm, StyleSheetManager style, Dimension d) throws IOException {
		for (int i = 0; i < getChildCount(); i++) {
			VisualMember child = (VisualMember) getChildAt(i);
			if (child.isVisible()) child.exportHTML(writer, offset, rm, style, d);
		}
	}
}
