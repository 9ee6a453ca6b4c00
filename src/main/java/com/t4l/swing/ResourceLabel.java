package com.t4l.swing;

import java.awt.image.BufferedImage;

import javax.swing.JLabel;

/**
 * A thumbnail item of a list drawn by ResourceLabelListCellRenderer.
 */
public abstract class ResourceLabel extends JLabel {
	public abstract Object getObject();

	/** The thumbnail, refreshed when needed. */
	public abstract BufferedImage getPreview();

	protected abstract boolean _isContainer();

	public abstract boolean updateIcon();

	public abstract boolean isUpdated();
}
