package com.t4l.swing;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Pictures of files for labels.
 */
public class FileLabel {
	/** The look and feel's folder icon as an image; a blank one when there is none. */
	public static Image getDirectoryImage(File dir) {
		Icon icon = UIManager.getIcon("FileView.directoryIcon");
		int w = icon == null ? 16 : icon.getIconWidth(), h = icon == null ? 16 : icon.getIconHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		if (icon != null) {
			Graphics2D g = image.createGraphics();
			icon.paintIcon(new JLabel(), g, 0, 0);
			g.dispose();
		}
		return image;
	}
}
