package com.t4l.raster.filters.editors;

import javax.swing.JPanel;

import com.t4l.raster.filters.ImageFilter;

/**
 * The settings controls of an image filter.
 */
public abstract class ImageFilterEditor extends JPanel {
	public ImageFilterEditor(java.awt.LayoutManager layout) {
		super(layout);
	}

	public abstract void setImageFilter(ImageFilter filter);
}
