/*
 * Encodes files both as a Java file list and as a CRLF-separated URI list, and decodes either back
 * into a File[], preferring the Java list. Decoding answers file and image-file requests; for
 * image files it keeps only files whose suffix ImageUtilities reports readable. An empty result
 * gives null, and encoding accepts only what toFileList recognises.
 */
package com.t4l.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import com.t4l.image.ImageUtilities;
import com.t4l.io.MiscIO;

/**
 * Files as a Java file list and as a text/uri-list, the form Linux desktops use.
 */
public class FileTransferableToolkit implements TransferableToolkit {
    /**
     * String is named as the class, so getTransferData gives the whole list as one String.
     */
    static DataFlavor uriListFlavor;
    static {
        try {
            uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The files of a File, a File[] or a List of Files, else null. */
    static List toFileList(Object obj) {
        if (obj instanceof File) return Arrays.asList(new File[] { (File) obj });
        if (obj instanceof File[]) return Arrays.asList((File[]) obj);
        // An empty List, or one with any non-File element, gives null.
        if (!(obj instanceof List) || ((List) obj).isEmpty()) return null;
        List list = (List) obj;
        for (int i = 0; i < list.size(); i++) {
            if (!(list.get(i) instanceof File)) return null;
        }
        // The given list itself is returned.
        return list;
    }

    public Object decodeTransferable(Transferable t, String[] types) throws Exception {
        String type = types[0];
        if (!type.equals(ClipboardManager.TYPE_FILES) && !type.equals(ClipboardManager.TYPE_IMAGE_FILES))
            return null;
        List files;
        if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
        } else if (t.isDataFlavorSupported(uriListFlavor)) {
            files = new Vector();
            // Splitting on both CR and LF handles any line ending and skips blank lines; lines not
            // starting with "file:", such as '#' comments, are ignored.
            StringTokenizer lines = new StringTokenizer((String) t.getTransferData(uriListFlavor), "\r\n");
            while (lines.hasMoreTokens()) {
                String line = lines.nextToken().trim();
                // A malformed URI throws URISyntaxException, which leaves decodeTransferable.
                if (line.startsWith("file:")) files.add(new File(new URI(line)));
            }
        } else {
            return null;
        }
        Vector result = new Vector();
        for (int i = 0; i < files.size(); i++) {
            File f = (File) files.get(i);
            // Example: for image files, a.png and notes.txt keep only a.png when png is readable;
            // for plain files both are kept.
            if (type.equals(ClipboardManager.TYPE_FILES)
                    || ImageUtilities.supportsReadingFileType(MiscIO.getSuffix(f.getName()))) result.add(f);
        }
        return result.isEmpty() ? null : result.toArray(new File[result.size()]);
    }

    public Transferable encodeTransferable(Object obj) {
        List files = toFileList(obj);
        if (files == null) return null;
        StringBuffer uris = new StringBuffer();
        for (int i = 0; i < files.size(); i++) {
            // Each URI ends with CRLF, the line ending of the uri-list format.
            uris.append(((File) files.get(i)).toURI()).append("\r\n");
        }
        CombinedTransferable t = new CombinedTransferable();
        t.addTransferable(new SimpleTransferable(DataFlavor.javaFileListFlavor, files));
        t.addTransferable(new SimpleTransferable(uriListFlavor, uris.toString()));
        return t;
    }

    public Collection getSupportingClassNames(DataFlavor[] flavors) {
        List list = Arrays.asList(flavors);
        Vector names = new Vector();
        if (list.contains(DataFlavor.javaFileListFlavor) || list.contains(uriListFlavor))
            names.add(File[].class.getName());
        return names;
    }
}
