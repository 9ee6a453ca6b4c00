package com.t4l.visual;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

import com.t4l.io.FileManager;

/**
 * A picture on a canvas, at the member's origin. It is serialised as PNG bytes. Once save() has
 * stored the pixels in a temp file, uncache drops them and they come back when used.
 */
public class VisualImage extends VisualMember {
	private transient BufferedImage image;
	private transient File saved;
	private int width, height;

	public VisualImage(BufferedImage image) {
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}

	public BufferedImage getBufferedImage() {
		if (image == null && saved != null) {
			try {
				image = ImageIO.read(saved);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return image;
	}

	/** Stores the pixels in a temp file. */
	public void save() {
		try {
			if (saved == null) saved = FileManager.createTempFile();
			ImageIO.write(getBufferedImage(), "png", saved);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void cache() {
		getBufferedImage();
		super.cache();
	}

	public void uncache() {
		if (saved != null) image = null;
		super.uncache();
	}

	/** The image rectangle. */
	public GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest) {
		if (dest == null) dest = new GeneralPath();
		dest.append(new Rectangle2D.Float(0, 0, width, height), false);
		return dest;
	}

	/** The picture, then the child members over it (such as a line being drawn), in canvas coordinates. */
	public void paintMember(Graphics2D g, boolean destOver) {
		g.drawImage(getBufferedImage(), 0, 0, null);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.transform(getTransform().createInverse());
		} catch (NoninvertibleTransformException e) {
		}
		for (int i = 0; i < getChildCount(); i++) {
			((VisualMember) getChildAt(i)).paint(g2);
		}
		g2.dispose();
	}

	/** Replaces the picture. */
	public void setBufferedImage(BufferedImage image) {
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
		saved = null;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(getBufferedImage(), "png", png);
		out.writeObject(png.toByteArray());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] png = (byte[]) in.readObject();
		image = ImageIO.read(new ByteArrayInputStream(png));
	}
}
