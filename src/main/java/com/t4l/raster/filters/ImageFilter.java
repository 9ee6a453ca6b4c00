package com.t4l.raster.filters;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;

import com.t4l.raster.filters.editors.ImageFilterEditor;

/**
 * A filter that changes an image in place, with an optional settings editor.
 */
public abstract class ImageFilter implements Cloneable, Serializable {
	/** Guards settings that a preview changes for a moment. */
	protected Object syncLock = new Object[0];

	/** A Strings key. */
	public abstract String getName();

	public abstract void filter(BufferedImage bi);

	/** Filters the preview (a part of bi at the magnification) and returns true. */
	public boolean previewFilter(BufferedImage bi, BufferedImage preview, Rectangle2D rect, double magnification) {
		filter(preview);
		return true;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/** No editor by default. */
	public ImageFilterEditor getEditor() {
		return null;
	}

	public void setEditor(ImageFilterEditor editor) {
	}
}
