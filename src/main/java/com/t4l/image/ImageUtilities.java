package com.t4l.image;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Image creation and the image types the screen prefers.
 */
public class ImageUtilities {
    /** The default screen's configuration, set by initialize. */
    public static GraphicsConfiguration gc;
    /** Image type (Integer) to the transparency (Integer) of a compatible image; null until initialize(true). */
    public static Hashtable compatibleImageTable;

    public static void initialize(boolean useCompatibleImages) {
        if (gc == null && !GraphicsEnvironment.isHeadless())
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration();
        if (useCompatibleImages && compatibleImageTable == null) {
            Hashtable table = new Hashtable();
            table.put(new Integer(BufferedImage.TYPE_INT_ARGB), new Integer(Transparency.TRANSLUCENT));
            table.put(new Integer(BufferedImage.TYPE_INT_RGB), new Integer(Transparency.OPAQUE));
            compatibleImageTable = table;
        }
    }

    public static BufferedImage createBufferedImage(int w, int h, int type, boolean mutable) {
        return new MutableBufferedImage(w, h, type);
    }

    /** Works around the drawing of new images on Mac OS X 10.4 and later. */
    public static void prepImageForTiger(BufferedImage image, boolean force) {
        if (image != null) ImageFactory.fixTigerImage(image);
    }

    private static ImageFactory pool;

    /** An image from the shared ImageFactory pool, cleared when asked. */
    public static synchronized BufferedImage checkoutImage(int w, int h, int type, boolean clear) {
        if (pool == null) pool = new ImageFactory();
        return pool.checkoutImage(w, h, type, clear);
    }

    /** A cleared, transparent ARGB image from the pool. */
    public static BufferedImage checkoutImage(int w, int h) {
        return checkoutImage(w, h, BufferedImage.TYPE_INT_ARGB, true);
    }

    /** The icon at the URL; null for a null URL. */
    public static javax.swing.ImageIcon getIcon(URL url) {
        return url == null ? null : new javax.swing.ImageIcon(url);
    }

    public static BufferedImage checkoutImage(int w, int h, int type) {
        return checkoutImage(w, h, type, false);
    }

    /** A smooth w x h ARGB copy of the image. */
    public static BufferedImage createScaledImage(java.awt.Image src, int w, int h, boolean a, boolean b) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return image;
    }

    /** The image drawn, once loaded, into a new ARGB image. */
    public static BufferedImage createBufferedImage(java.awt.Image image) {
        image = new javax.swing.ImageIcon(image).getImage();
        BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        b.createGraphics().drawImage(image, 0, 0, null);
        return b;
    }

    /** The picture at the URL, or null. */
    public static BufferedImage createBufferedImage(URL url) {
        try {
            return ImageIO.read(url);
        } catch (Exception e) {
            return null;
        }
    }

    /** Gives an image back to the pool. */
    public static synchronized void checkinImage(BufferedImage image) {
        if (pool == null) pool = new ImageFactory();
        pool.checkinImage(image);
    }

    /** Writes the image as a JPEG, dropping any alpha channel first. */
    public static void writeJPEG(BufferedImage image, OutputStream out) throws IOException {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        ImageIO.write(rgb, "jpg", out);
    }

    public static boolean supportsReadingFileType(String suffix) {
        return ImageIO.getImageReadersBySuffix(suffix).hasNext();
    }

    /** Identifies images of one size and type. */
    public static class ImageKey {
        int w, h, type;
        /** When the key was made. */
        public long time = System.currentTimeMillis();

        public ImageKey(int w, int h, int type) {
            this.w = w;
            this.h = h;
            this.type = type;
        }

        public ImageKey(BufferedImage image) {
            this(image.getWidth(), image.getHeight(), image.getType());
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof ImageKey)) return false;
            ImageKey k = (ImageKey) obj;
            return k.w == w && k.h == h && k.type == type;
        }

        public int hashCode() {
            return (w * 31 + h) * 31 + type;
        }
    }
}
