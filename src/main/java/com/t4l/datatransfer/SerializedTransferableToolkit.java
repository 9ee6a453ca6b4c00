/*
 * Moves Serializable objects through the clipboard as serialized-object flavors. Decoding and
 * class-name listing both pick flavors with isFlavorSerializedObjectType.
 */
package com.t4l.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * Serializable objects as Java serialized-object flavors.
 */
public class SerializedTransferableToolkit implements TransferableToolkit {
    public Object decodeTransferable(Transferable t, String[] types) throws Exception {
        if (!types[0].equals(ClipboardManager.TYPE_JAVA_OBJECT)) return null;
        DataFlavor[] flavors = t.getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            // The first serialized flavor is returned as it is, whatever its class. Null flavors
            // are skipped.
            if (flavors[i] != null && flavors[i].isFlavorSerializedObjectType())
                return t.getTransferData(flavors[i]);
        }
        return null;
    }

    public Transferable encodeTransferable(Object obj) throws Exception {
        if (!(obj instanceof Serializable)) return null;
        // The class name is quoted inside the MIME parameter. The DataFlavor constructor may throw
        // ClassNotFoundException, which propagates to the caller.
        return new SimpleTransferable(new DataFlavor(DataFlavor.javaSerializedObjectMimeType
                + ";class=\"" + obj.getClass().getName() + "\""), obj);
    }

    public Collection getSupportingClassNames(DataFlavor[] flavors) {
        Vector names = new Vector();
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i] != null && flavors[i].isFlavorSerializedObjectType())
                names.add(flavors[i].getRepresentationClass().getName());
        }
        return names;
    }
}
