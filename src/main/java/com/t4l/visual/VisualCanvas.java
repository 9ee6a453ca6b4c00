package com.t4l.visual;

import com.t4l.tree.DocumentNode;

/**
 * One page of a visual document.
 */
public class VisualCanvas extends DocumentNode {
	/** Centres the member on the canvas; members get their bounds with the visual objects. */
	public void center(VisualMember member) {
	}
}
