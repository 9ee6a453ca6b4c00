/*
 * Wraps a BufferedImage as a Paintable sized like the image. paint draws it unscaled at the origin
 * and ignores the topLeft flag.
 */
package com.t4l.image;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import com.t4l.awt.Paintable;

/**
 * A picture to print or export.
 */
public class BufferedImagePaintable implements Paintable {
    private BufferedImage image;

    public BufferedImagePaintable(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage getBufferedImage() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void paint(Graphics g, boolean topLeft) {
        g.drawImage(image, 0, 0, null);
    }
}
