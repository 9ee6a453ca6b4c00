package com.t4l.datatransfer;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Java's own flavors: text (stringFlavor), images (imageFlavor) and file lists
 * (javaFileListFlavor).
 */
public class DefaultJavaClipboardToolkit implements TransferableToolkit {
	public Object decodeTransferable(Transferable t, String[] types) throws Exception {
		String type = types[0];
		if (type.equals(ClipboardManager.TYPE_PLAIN_TEXT) && t.isDataFlavorSupported(DataFlavor.stringFlavor))
			return t.getTransferData(DataFlavor.stringFlavor);
		if (type.equals(ClipboardManager.TYPE_IMAGE) && t.isDataFlavorSupported(DataFlavor.imageFlavor))
			return t.getTransferData(DataFlavor.imageFlavor);
		if (type.equals(ClipboardManager.TYPE_FILES) && t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
			return files.toArray(new File[files.size()]);
		}
		return null;
	}

	public Transferable encodeTransferable(Object obj) {
		if (obj instanceof String) return new StringSelection((String) obj);
		if (obj instanceof Image) return new SimpleTransferable(DataFlavor.imageFlavor, obj);
		List files = FileTransferableToolkit.toFileList(obj);
		if (files != null) return new SimpleTransferable(DataFlavor.javaFileListFlavor, files);
		return null;
	}

	public Collection getSupportingClassNames(DataFlavor[] flavors) {
		Vector names = new Vector();
		List list = Arrays.asList(flavors);
		if (list.contains(DataFlavor.stringFlavor)) names.add(String.class.getName());
		if (list.contains(DataFlavor.imageFlavor)) names.add(Image.class.getName());
		if (list.contains(DataFlavor.javaFileListFlavor)) names.add(File[].class.getName());
		return names;
	}
}
