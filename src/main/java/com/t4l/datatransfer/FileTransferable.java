/*
 * Serves one file in two flavors: as a one-element file list, or as a FileInputStream of its bytes
 * under the MIME flavor built in the constructor. As clipboard owner, lostOwnership deletes the
 * file when asked to, so a temporary file lasts only while this holds the clipboard.
 */
package com.t4l.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A file, as a file list and as its bytes in a MIME type. It can delete the file once another
 * owner takes the clipboard.
 */
public class FileTransferable implements Transferable, ClipboardOwner {
    File file;
    boolean deleteWhenFinished;
    DataFlavor mimeFlavor;

    public FileTransferable(File file, String mimeType, boolean deleteWhenFinished)
            throws ClassNotFoundException {
        this.file = file;
        this.deleteWhenFinished = deleteWhenFinished;
        mimeFlavor = new DataFlavor(mimeType);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DataFlavor.javaFileListFlavor, mimeFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(DataFlavor.javaFileListFlavor) || flavor.equals(mimeFlavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(DataFlavor.javaFileListFlavor)) return Arrays.asList(new File[] { file });
        // Each call opens a new stream, which the caller must close.
        if (flavor.equals(mimeFlavor)) return new FileInputStream(file);
        throw new UnsupportedFlavorException(flavor);
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        if (deleteWhenFinished) file.delete();
    }
}
