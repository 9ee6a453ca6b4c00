/*
 * Moves images through DataFlavor.imageFlavor: encoding wraps a BufferedImage as it is, and
 * decoding always returns a BufferedImage, drawing any other Image into a new ARGB one first.
 * getSupportingClassNames names BufferedImage only when imageFlavor is listed.
 */
package com.t4l.datatransfer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * BufferedImages through Java's image flavor; any Image that comes in is made a BufferedImage.
 */
public class ClipboardJ141ImageToolkit implements TransferableToolkit {
    public Object decodeTransferable(Transferable t, String[] types) throws Exception {
        // Null unless the first requested type is an image and imageFlavor data is offered.
        if (!types[0].equals(ClipboardManager.TYPE_IMAGE) || !t.isDataFlavorSupported(DataFlavor.imageFlavor))
            return null;
        Image image = (Image) t.getTransferData(DataFlavor.imageFlavor);
        if (image instanceof BufferedImage) return image;
        image = new ImageIcon(image).getImage(); // waits until it is loaded
        // ImageIcon has loaded the image, so these sizes are real rather than -1 for unknown; ARGB
        // keeps its transparency.
        BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    public Transferable encodeTransferable(Object obj) {
        if (!(obj instanceof BufferedImage)) return null;
        return new SimpleTransferable(DataFlavor.imageFlavor, obj);
    }

    public Collection getSupportingClassNames(DataFlavor[] flavors) {
        Vector names = new Vector();
        if (Arrays.asList(flavors).contains(DataFlavor.imageFlavor)) names.add(BufferedImage.class.getName());
        return names;
    }
}
