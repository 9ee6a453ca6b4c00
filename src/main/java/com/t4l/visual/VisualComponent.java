package com.t4l.visual;

import com.t4l.tree.DocumentNode;

/**
 * A named node of a visual document: a page or a member.
 */
public abstract class VisualComponent extends DocumentNode {
	public abstract String getName();
}
