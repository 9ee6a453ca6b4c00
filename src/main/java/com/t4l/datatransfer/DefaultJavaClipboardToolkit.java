/*
 * Decoding answers only plain-text requests, returning the stringFlavor String. Encoding takes a
 * String or any Image and gives null for other objects, and getSupportingClassNames adds one class
 * name for each of the two flavors present.
 */
package com.t4l.datatransfer;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Java's own flavors: text (stringFlavor) and images (imageFlavor). Images are decoded by
 * ClipboardJ141ImageToolkit and file lists by FileTransferableToolkit, both asked before this.
 */
public class DefaultJavaClipboardToolkit implements TransferableToolkit {
    public Object decodeTransferable(Transferable t, String[] types) throws Exception {
        // Null when the first type is not plain text or no stringFlavor data is offered.
        if (types[0].equals(ClipboardManager.TYPE_PLAIN_TEXT) && t.isDataFlavorSupported(DataFlavor.stringFlavor))
            return t.getTransferData(DataFlavor.stringFlavor);
        return null;
    }

    public Transferable encodeTransferable(Object obj) {
        // StringSelection offers the text as stringFlavor and the plain text flavor.
        if (obj instanceof String) return new StringSelection((String) obj);
        if (obj instanceof Image) return new SimpleTransferable(DataFlavor.imageFlavor, obj);
        return null;
    }

    public Collection getSupportingClassNames(DataFlavor[] flavors) {
        Vector names = new Vector();
        List list = Arrays.asList(flavors);
        if (list.contains(DataFlavor.stringFlavor)) names.add(String.class.getName());
        if (list.contains(DataFlavor.imageFlavor)) names.add(Image.class.getName());
        return names;
    }
}
