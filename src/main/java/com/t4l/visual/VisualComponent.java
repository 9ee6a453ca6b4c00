package com.t4l.visual;

import java.awt.RenderingHints;

import com.t4l.tree.DocumentNode;

/**
 * A named node of a visual document: a page or a member. It may keep prepared paint data,
 * which uncache drops.
 */
public abstract class VisualComponent extends DocumentNode {
	/** Set by the canvas view when on-screen controls, such as warning icons, are painted. */
	public static final RenderingHints.Key KEY_INCLUDE_CONTROLS = new RenderingHints.Key(1) {
		public boolean isCompatibleValue(Object value) {
			return true;
		}
	};
	public static final Object VALUE_INCLUDE_CONTROLS_TRUE = "include controls";

	private transient boolean cached;

	public abstract String getName();

	public boolean isCached() {
		return cached;
	}

	public void cache() {
		cached = true;
	}

	public void uncache() {
		cached = false;
	}
}
