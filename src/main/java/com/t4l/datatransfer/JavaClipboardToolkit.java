/*
 * Passes any object through the clipboard by reference within this JVM. It uses a JVM-local flavor
 * declared for java.lang.Object.
 */
package com.t4l.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

/**
 * Any object, passed as itself within this JVM. The object copied last is also kept in
 * ClipboardManager.javaObjects.
 */
public class JavaClipboardToolkit implements TransferableToolkit {
    static DataFlavor localFlavor;
    static {
        try {
            localFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Object");
        } catch (ClassNotFoundException e) {
            // Without this flavor the class cannot work, so the checked exception becomes an
            // unchecked one during class initialization.
            throw new RuntimeException(e);
        }
    }

    public Object decodeTransferable(Transferable t, String[] types) throws Exception {
        if (!types[0].equals(ClipboardManager.TYPE_JAVA_OBJECT) || !t.isDataFlavorSupported(localFlavor))
            return null;
        return t.getTransferData(localFlavor);
    }

    public Transferable encodeTransferable(Object obj) {
        if (obj == null) return null;
        // As a side effect, encoding also records the object in ClipboardManager.javaObjects,
        // replacing whatever was kept there before.
        ClipboardManager.javaObjects = obj;
        return new SimpleTransferable(localFlavor, obj);
    }

    public Collection getSupportingClassNames(DataFlavor[] flavors) {
        Vector names = new Vector();
        if (Arrays.asList(flavors).contains(localFlavor)) names.add(Object.class.getName());
        return names;
    }
}
