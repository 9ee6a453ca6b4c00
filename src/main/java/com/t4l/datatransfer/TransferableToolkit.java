package com.t4l.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collection;

/**
 * Turns objects into Transferables and back, for the ClipboardManager.
 */
public interface TransferableToolkit {
    /** The object of the one type asked for (a ClipboardManager.TYPE_*), or null. */
    public Object decodeTransferable(Transferable t, String[] types) throws Exception;

    /** A Transferable for the object, or null when this toolkit does not take it. */
    public Transferable encodeTransferable(Object obj) throws Exception;

    /** The names of the classes this toolkit can make from the flavors. */
    public Collection getSupportingClassNames(DataFlavor[] flavors) throws Exception;
}
