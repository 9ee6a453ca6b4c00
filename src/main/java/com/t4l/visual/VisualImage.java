package com.t4l.visual;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

/**
 * A picture on a canvas, at the member's origin. It is serialised as PNG bytes.
 */
public class VisualImage extends VisualMember {
	private transient BufferedImage image;

	public VisualImage(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	/** The image rectangle. */
	public GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest) {
		if (dest == null) dest = new GeneralPath();
		if (image != null) dest.append(new Rectangle2D.Float(0, 0, image.getWidth(), image.getHeight()), false);
		return dest;
	}

	public void paintMember(Graphics2D g, boolean destOver) {
		if (image != null) g.drawImage(image, 0, 0, null);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		if (image != null) ImageIO.write(image, "png", png);
		out.writeObject(png.toByteArray());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] png = (byte[]) in.readObject();
		if (png.length > 0) image = ImageIO.read(new ByteArrayInputStream(png));
	}
}
