package com.t4l.visual;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import com.t4l.tree.DocumentNode;

/**
 * A member whose children are members. Its outline is the union of theirs.
 */
public class VisualGroup extends VisualMember {
	public boolean canAcceptChild(DocumentNode child) {
		return child instanceof VisualMember;
	}

	public GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest) {
		if (dest == null) dest = new GeneralPath();
		for (int i = 0; i < getChildCount(); i++) {
			dest.append(((VisualMember) getChildAt(i)).getOutline(includeTransparent, null), false);
		}
		return dest;
	}

	public void paintMember(Graphics2D g, boolean destOver) {
		for (int i = 0; i < getChildCount(); i++) {
			((VisualMember) getChildAt(i)).paint(g);
		}
	}
}
