/*
 * Reads images out of a Transferable and writes them into one, for the clipboard manager. A flavor
 * counts as an image when it delivers an InputStream and names PNG, JPEG, GIF or BMP, or a Mac
 * type listed in MAC_IMAGE_TYPES. Decoding tries those flavors in order and keeps the first one
 * ImageIO can read; encoding always writes PNG bytes.
 */
package com.t4l.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Images as encoded bytes: image/png, image/jpeg, image/gif, image/bmp and the Mac image
 * types (application/x-mac-ostype-...), read through javax.imageio. Images are written as PNG.
 */
public class ImageTransferableToolkit implements TransferableToolkit {
    private static final String MAC_PREFIX = "application/x-mac-ostype-";
    /** The Mac file types of images. */
    private static final String MAC_IMAGE_TYPES = "PNGf JPEG GIFf BMPf TIFF";

    /** The Mac file type (4 characters) of an application/x-mac-ostype-<hex> type, else "????". */
    public static String getMacFileType(String mimeType) {
        // Anything without the prefix, null included, yields "????". That string never occurs in
        // MAC_IMAGE_TYPES, so such flavors are never taken as Mac images.
        if (mimeType == null || !mimeType.startsWith(MAC_PREFIX)) return "????";
        try {
            String hex = mimeType.substring(MAC_PREFIX.length());
            int semicolon = hex.indexOf(';');
            if (semicolon != -1) hex = hex.substring(0, semicolon);
            // Parsed as a long first, so eight hex digits with the top bit set still parse before
            // being cut to 32 bits. A bad or empty hex part throws, and the method then returns
            // "????".
            int code = (int) Long.parseLong(hex.trim(), 16);
            // The bytes go highest first, so the top byte of the code becomes the first of the
            // four characters.
            return new String(new byte[] { (byte) (code >> 24), (byte) (code >> 16),
                    (byte) (code >> 8), (byte) code }, "ISO-8859-1");
        } catch (Exception e) {
            return "????";
        }
    }

    private static boolean isImageFlavor(DataFlavor f) {
        if (f == null || !InputStream.class.isAssignableFrom(f.getRepresentationClass())) return false;
        String mime = f.getPrimaryType() + "/" + f.getSubType();
        return mime.equals("image/png") || mime.equals("image/jpeg") || mime.equals("image/gif")
                || mime.equals("image/bmp") || MAC_IMAGE_TYPES.indexOf(getMacFileType(mime)) != -1;
    }

    public Object decodeTransferable(Transferable t, String[] types) throws Exception {
        if (!types[0].equals(ClipboardManager.TYPE_IMAGE)) return null;
        DataFlavor[] flavors = t.getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            if (!isImageFlavor(flavors[i])) continue;
            InputStream in = (InputStream) t.getTransferData(flavors[i]);
            try {
                BufferedImage image = ImageIO.read(in);
                // A null result means no ImageIO reader took the bytes, so the loop tries the next
                // image flavor. Each stream is closed in finally whether or not it decoded.
                if (image != null) return image;
            } finally {
                in.close();
            }
        }
        return null;
    }

    public Transferable encodeTransferable(Object obj) throws Exception {
        if (!(obj instanceof BufferedImage)) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write((BufferedImage) obj, "png", out);
        return new ByteArrayTransferable(out.toByteArray(), "image/png");
    }

    public Collection getSupportingClassNames(DataFlavor[] flavors) {
        Vector names = new Vector();
        for (int i = 0; i < flavors.length; i++) {
            if (isImageFlavor(flavors[i])) {
                // One matching flavor is enough, so at most one name is returned.
                names.add(BufferedImage.class.getName());
                break;
            }
        }
        return names;
    }
}
