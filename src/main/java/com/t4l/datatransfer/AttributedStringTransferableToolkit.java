/*
 * Converts styled text between AttributedString or Paragraph and clipboard RTF or HTML by way of a
 * Swing StyledDocument. Encoding copies each attribute run into a document, then writes it both as
 * RTF bytes and as minimal HTML in one Transferable. Decoding reads RTF when offered, else HTML,
 * and turns the document's character elements back into attributes. Only font family, size, bold,
 * italic, underline and foreground colour are carried across.
 */
package com.t4l.datatransfer;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.font.TextAttribute;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.rtf.RTFEditorKit;

import com.t4l.awt.MiscAWT;
import com.t4l.text.Paragraph;

/**
 * Styled text (AttributedStrings and Paragraphs) as RTF and HTML. Styled text that comes in is
 * made a Paragraph.
 */
public class AttributedStringTransferableToolkit implements TransferableToolkit {
    /**
     * A ClassNotFoundException is rethrown so the class fails to load rather than keep null
     * flavors; htmlFlavor names String, so its data is a String, not a stream.
     */
    static DataFlavor rtfFlavor, htmlFlavor;
    static {
        try {
            rtfFlavor = new DataFlavor("text/rtf");
            htmlFlavor = new DataFlavor("text/html;class=java.lang.String");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public Object decodeTransferable(Transferable t, String[] types) throws Exception {
        // Any first type other than styled text gives null.
        if (!types[0].equals(ClipboardManager.TYPE_STYLED_TEXT)) return null;
        DataFlavor[] flavors = t.getTransferDataFlavors();
        // RTF is preferred when both are offered; the kit changes with the flavor so the reader
        // matches the data.
        DataFlavor flavor = SimpleTransferable.find(flavors, "text/rtf");
        EditorKit kit = new RTFEditorKit();
        if (flavor == null) {
            flavor = SimpleTransferable.find(flavors, "text/html");
            kit = new HTMLEditorKit();
        }
        if (flavor == null) return null;
        Object data = t.getTransferData(flavor);
        StyledDocument doc = (StyledDocument) kit.createDefaultDocument();
        // Makes the HTML reader ignore a charset meta tag instead of throwing
        // ChangedCharSetException partway through.
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        // A byte stream, a character reader or any other object's toString text is read into the
        // document at offset 0.
        if (data instanceof InputStream) kit.read((InputStream) data, doc, 0);
        else if (data instanceof Reader) kit.read((Reader) data, doc, 0);
        else kit.read(new StringReader(data.toString()), doc, 0);
        return new Paragraph(toAttributedString(doc));
    }

    public Transferable encodeTransferable(Object obj) throws Exception {
        AttributedString s;
        if (obj instanceof Paragraph) s = ((Paragraph) obj).createAttributedString();
        else if (obj instanceof AttributedString) s = (AttributedString) obj;
        else return null;
        StyledDocument doc = toDocument(s);
        ByteArrayOutputStream rtf = new ByteArrayOutputStream();
        new RTFEditorKit().write(rtf, doc, 0, doc.getLength());
        StringWriter html = new StringWriter();
        new MinimalHTMLWriter(html, doc).write();
        CombinedTransferable t = new CombinedTransferable();
        t.addTransferable(new SimpleTransferable(rtfFlavor, rtf.toByteArray()));
        t.addTransferable(new SimpleTransferable(htmlFlavor, html.toString()));
        return t;
    }

    /**
     * Paragraph is offered whenever RTF or HTML is present, since decoding turns either into a
     * Paragraph.
     */
    public Collection getSupportingClassNames(DataFlavor[] flavors) {
        Vector names = new Vector();
        if (SimpleTransferable.find(flavors, "text/rtf") != null
                || SimpleTransferable.find(flavors, "text/html") != null) names.add(Paragraph.class.getName());
        return names;
    }

    private static StyledDocument toDocument(AttributedString s) throws Exception {
        DefaultStyledDocument doc = new DefaultStyledDocument();
        AttributedCharacterIterator i = s.getIterator();
        doc.insertString(0, MiscAWT.getString(s), null);
        // getRunLimit gives the end of the run holding the current index, so each pass styles one
        // run; bold "ab" then plain "cd" gives runs 0 to 2 and 2 to 4.
        for (int start = i.getBeginIndex(); start < i.getEndIndex(); start = i.getRunLimit()) {
            i.setIndex(start);
            Map a = i.getAttributes();
            SimpleAttributeSet set = new SimpleAttributeSet();
            if (a.get(TextAttribute.FAMILY) != null) StyleConstants.setFontFamily(set, (String) a.get(TextAttribute.FAMILY));
            if (a.get(TextAttribute.SIZE) != null) StyleConstants.setFontSize(set, ((Number) a.get(TextAttribute.SIZE)).intValue());
            if (a.get(TextAttribute.FOREGROUND) instanceof Color) StyleConstants.setForeground(set, (Color) a.get(TextAttribute.FOREGROUND));
            // Bold and italic are set to false when absent, so no run inherits them; only
            // WEIGHT_BOLD and POSTURE_OBLIQUE exactly count.
            StyleConstants.setBold(set, TextAttribute.WEIGHT_BOLD.equals(a.get(TextAttribute.WEIGHT)));
            StyleConstants.setItalic(set, TextAttribute.POSTURE_OBLIQUE.equals(a.get(TextAttribute.POSTURE)));
            StyleConstants.setUnderline(set, a.get(TextAttribute.UNDERLINE) != null);
            // Offsets are made relative to the iterator's begin index; replace is false, so the
            // set is merged into the run's attributes.
            doc.setCharacterAttributes(start - i.getBeginIndex(), i.getRunLimit() - start, set, false);
        }
        return doc;
    }

    /** The document's text, without its last line break, with each run's font and colour. */
    private static AttributedString toAttributedString(StyledDocument doc) throws Exception {
        String text = doc.getText(0, doc.getLength());
        // Only one trailing line break is removed; text ending in two keeps one.
        if (text.endsWith("\n")) text = text.substring(0, text.length() - 1);
        AttributedString s = new AttributedString(text);
        for (int start = 0; start < text.length();) {
            Element e = doc.getCharacterElement(start);
            // An element can end past the trimmed text, so end is clipped: with 5 characters and
            // an element ending at 6, end becomes 5.
            int end = Math.min(e.getEndOffset(), text.length());
            AttributeSet a = e.getAttributes();
            // getFont resolves the attributes into a Font, so family and size are set for every
            // run, even one that names neither.
            Font f = doc.getFont(a);
            s.addAttribute(TextAttribute.FAMILY, f.getFamily(), start, end);
            s.addAttribute(TextAttribute.SIZE, new Float(f.getSize2D()), start, end);
            if (f.isBold()) s.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, start, end);
            if (f.isItalic()) s.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, start, end);
            if (StyleConstants.isUnderline(a)) s.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, start, end);
            s.addAttribute(TextAttribute.FOREGROUND, doc.getForeground(a), start, end);
            // Taking at least start + 1 keeps the loop moving even if an element ends at or before
            // start.
            start = Math.max(end, start + 1);
        }
        return s;
    }
}
