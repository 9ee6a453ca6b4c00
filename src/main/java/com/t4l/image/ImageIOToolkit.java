package com.t4l.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import com.t4l.awt.Paintable;
import com.t4l.swing.FeedbackMonitor;

/**
 * Writes jpg, jpeg and bmp through javax.imageio, on white, since those writers take no alpha.
 */
public class ImageIOToolkit extends ImageToolkit {
    public static ImageIOToolkit instance = new ImageIOToolkit();

    public void writeImage(Paintable p, File dest, String suffix, Map settings, FeedbackMonitor monitor) throws IOException {
        if (!ImageIO.write(render(p, BufferedImage.TYPE_INT_RGB, Color.white), suffix.equals("jpeg") ? "jpg" : suffix, dest))
            throw new IOException("No writer for " + suffix);
    }

    /** Decodes the bytes of a picture file; null when they cannot be read. */
    public java.awt.Image createImage(byte[] data, String suffix, Object o) throws IOException {
        return ImageIO.read(new java.io.ByteArrayInputStream(data));
    }
}
