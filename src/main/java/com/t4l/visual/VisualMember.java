package com.t4l.visual;

import com.t4l.tree.DocumentNode;

/**
 * A visual object of a document. A locked member refuses actions that would change it.
 */
public abstract class VisualMember extends DocumentNode {
	public boolean isLocked() {
		return Boolean.TRUE.equals(values.get("locked"));
	}

	public void setLocked(boolean locked) {
		setValue("locked", locked ? Boolean.TRUE : null);
	}
}
