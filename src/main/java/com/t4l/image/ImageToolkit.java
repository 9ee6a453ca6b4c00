package com.t4l.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import com.t4l.awt.Paintable;
import com.t4l.swing.FeedbackMonitor;

/**
 * Writes a paintable as an image file of one kind.
 */
public abstract class ImageToolkit {
    /** Renders p at its size and encodes it to dest; the suffix is in lower case. */
    public abstract void writeImage(Paintable p, File dest, String suffix, Map settings, FeedbackMonitor monitor) throws IOException;

    /** The paintable drawn into a new image of the type, over the background when not null. */
    protected static BufferedImage render(Paintable p, int type, Color background) {
        BufferedImage image = new BufferedImage(Math.max(1, p.getWidth()), Math.max(1, p.getHeight()), type);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
        }
        p.paint(g, true);
        g.dispose();
        return image;
    }
}
