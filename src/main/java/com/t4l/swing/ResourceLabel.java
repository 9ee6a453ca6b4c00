package com.t4l.swing;

import java.awt.image.BufferedImage;

import javax.swing.JLabel;

/**
 * A thumbnail item of a list drawn by ResourceLabelListCellRenderer.
 */
public abstract class ResourceLabel extends JLabel {
	/** The thumbnail, refreshed when needed. */
	public abstract BufferedImage getPreview();
}
