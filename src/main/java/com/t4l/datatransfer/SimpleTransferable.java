package com.t4l.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;

/**
 * Offers one value in one flavor; a byte array value is served as a new InputStream each time.
 */
class SimpleTransferable implements Transferable {
    DataFlavor flavor;
    Object value;

    SimpleTransferable(DataFlavor flavor, Object value) {
        this.flavor = flavor;
        this.value = value;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { flavor };
    }

    public boolean isDataFlavorSupported(DataFlavor f) {
        return flavor.equals(f);
    }

    public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(f)) throw new UnsupportedFlavorException(f);
        if (value instanceof byte[]) return new ByteArrayInputStream((byte[]) value);
        return value;
    }

    /** The first of the flavors with that MIME primary type and subtype, or null. */
    static DataFlavor find(DataFlavor[] flavors, String mimeType) {
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i] != null && flavors[i].isMimeTypeEqual(mimeType)) return flavors[i];
        }
        return null;
    }
}
