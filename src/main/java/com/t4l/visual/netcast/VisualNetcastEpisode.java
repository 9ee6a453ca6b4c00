package com.t4l.visual.netcast;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import com.t4l.html.HTMLUtils;
import com.t4l.html.StyleSheetManager;
import com.t4l.io.MiscFile;
import com.t4l.io.MiscIO;
import com.t4l.io.ResourceManager;
import com.t4l.visual.VisualMember;

/**
 * One podcast item. Its data are its values: "name" (the title), "file" (a File or a file: URL),
 * "original name", "author", "description" and "pubdate" (RFC 822 text). It shows as three lines
 * of text, as wide as its channel.
 */
public class VisualNetcastEpisode extends VisualMember {
	private static final String[][] TYPES = { { "mp3", "audio/mpeg" }, { "m4a", "audio/x-m4a" }, { "mp4", "video/mp4" },
			{ "m4v", "video/x-m4v" }, { "mov", "video/quicktime" }, { "pdf", "application/pdf" } };

	public File getFile() {
		Object f = getValue("file");
		return f instanceof URL ? MiscFile.getFile((URL) f) : (File) f;
	}

	/** The name the file had when it was added, else the file's name. */
	public String getOriginalFileName() {
		String name = (String) getValue("original name");
		return name != null || getFile() == null ? name : getFile().getName();
	}

	public String getAuthor() {
		return (String) getValue("author");
	}

	public String getDescription() {
		return (String) getValue("description");
	}

	public String getPubDate() {
		return (String) getValue("pubdate");
	}

	/** The length in bytes, as text. */
	public String getFileSize() {
		return String.valueOf(getFile().length());
	}

	/** The MIME type of the file's suffix, or null. */
	public String getFileType() {
		String suffix = MiscIO.getSuffix(getOriginalFileName()).toLowerCase();
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i][0].equals(suffix)) return TYPES[i][1];
		}
		return null;
	}

	private Font getFont() {
		return getParent() instanceof VisualNetcastChannel ? ((VisualNetcastChannel) getParent()).getFont() : new Font("Arial", Font.PLAIN, 12);
	}

	private String[] getLines() {
		return new String[] { getName() == null ? "" : getName(), getAuthor() == null ? "" : getAuthor(), getPubDate() == null ? "" : getPubDate() };
	}

	public GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest) {
		if (dest == null) dest = new GeneralPath();
		double width = getParent() instanceof VisualNetcastChannel ? ((VisualNetcastChannel) getParent()).getPaneWidth() - 4 : 180;
		dest.append(new Rectangle2D.Double(0, 0, width, getFont().getSize2D() * 1.25 * getLines().length), false);
		return dest;
	}

	public void paintMember(Graphics2D g, boolean destOver) {
		Font font = getFont();
		String[] lines = getLines();
		g.setPaint(getParent() instanceof VisualNetcastChannel ? ((VisualNetcastChannel) getParent()).getFill() : Color.black);
		for (int i = 0; i < lines.length; i++) {
			g.setFont(i == 0 ? font.deriveFont(Font.BOLD) : font);
			g.drawString(lines[i], 0, (float) (font.getSize2D() * 1.25 * (i + 1) - font.getSize2D() * 0.25));
		}
	}

	public String getXMLObjectType() {
		return "netcastepisode";
	}

	/** The title, linked to the published media, then the author, the date and the description. */
	public void exportHTML(BufferedWriter writer, String offset, ResourceManager rm, StyleSheetManager style, Dimension d) throws IOException {
		String lf = "\r\n";
		Object media = getValue("encodedName");
		String title = HTMLUtils.encode(getName() == null ? String.valueOf(getOriginalFileName()) : getName());
		writer.write(offset + "<p>" + (media == null ? title : "<a href=\"" + media + "\">" + title + "</a>") + "<br>" + lf);
		if (getAuthor() != null) writer.write(offset + HTMLUtils.encode(getAuthor()) + "<br>" + lf);
		if (getPubDate() != null) writer.write(offset + HTMLUtils.encode(getPubDate()) + "<br>" + lf);
		if (getDescription() != null) writer.write(offset + HTMLUtils.encode(getDescription()) + lf);
		writer.write(offset + "</p>" + lf);
	}
}
