package com.t4l.awt;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * A transparent icon of a given size.
 */
public class EmptyIcon extends ImageIcon {
	public EmptyIcon(int w, int h) {
		super(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB));
	}
}
