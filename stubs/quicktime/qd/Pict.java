package quicktime.qd;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Stand-in for QuickTime for Java's Pict: a picture, here held as a Java image. */
public class Pict {
	BufferedImage image;

	public Pict(BufferedImage image) {
		this.image = image;
	}

	public QDRect getPictFrame() {
		return new QDRect(image.getWidth(), image.getHeight());
	}

	/** Draws the picture scaled into rect of the graphics world. */
	public void draw(QDGraphics g, QDRect rect) {
		PixMap p = g.getPixMap();
		BufferedImage scaled = new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = scaled.createGraphics();
		g2.drawImage(image, rect.x, rect.y, rect.width, rect.height, null);
		g2.dispose();
		for (int i = 0; i < p.width * p.height; i++)
			p.setARGB(i, scaled.getRGB(i % p.width, i / p.width));
	}
}
