package com.t4l.visual;

import java.awt.RenderingHints;

import com.t4l.awt.Cacheable;
import com.t4l.awt.HasBounds;
import com.t4l.tree.DocumentNode;

/**
 * A named node of a visual document: a page or a member. It may keep prepared paint data,
 * which uncache drops.
 */
public abstract class VisualComponent extends DocumentNode implements Cacheable, HasBounds {
	/** Set when painting at full quality, with scaled controls and for printing. */
	public static final RenderingHints.Key KEY_RESOLUTION = new Key(2), KEY_RENDER_SCALED_CONTROLS = new Key(3), KEY_PRINTING = new Key(4);
	public static final Object VALUE_RESOLUTION_QUALITY = "resolution quality", VALUE_RENDER_SCALED_CONTROLS_TRUE = "render scaled controls",
			VALUE_PRINTING_TRUE = "printing";

	private static class Key extends RenderingHints.Key {
		Key(int i) {
			super(i);
		}

		public boolean isCompatibleValue(Object value) {
			return true;
		}
	}

	/** Set by the canvas view when on-screen controls, such as warning icons, are painted. */
	public static final RenderingHints.Key KEY_INCLUDE_CONTROLS = new RenderingHints.Key(1) {
		public boolean isCompatibleValue(Object value) {
			return true;
		}
	};
	public static final Object VALUE_INCLUDE_CONTROLS_TRUE = "include controls";

	private transient boolean cached;

	public abstract String getName();

	/** The bounds in its own coordinates. */
	public abstract java.awt.geom.Rectangle2D getBounds();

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
