package quicktime.std.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import quicktime.QTObject;
import quicktime.qd.PixMap;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;

/** Stand-in for QuickTime for Java's GraphicsExporter: draws an imported picture into a graphics world. */
public class GraphicsExporter extends QTObject {
	GraphicsImporter input;

	public GraphicsExporter(int type) {
	}

	public void setInputGraphicsImporter(GraphicsImporter importer) {
		input = importer;
	}

	/** Draws the picture's src part over dst of the graphics world, opaque. */
	public void drawInputImage(QDGraphics gw, QDRect src, QDRect dst) {
		PixMap p = gw.getPixMap();
		BufferedImage drawn = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < p.getWidth() * p.getHeight(); i++)
			drawn.setRGB(i % p.getWidth(), i / p.getWidth(), p.getARGB(i));
		Graphics2D g = drawn.createGraphics();
		g.drawImage(input.image, 0, 0, dst.getWidth(), dst.getHeight(), 0, 0, src.getWidth(), src.getHeight(), null);
		g.dispose();
		for (int i = 0; i < p.getWidth() * p.getHeight(); i++)
			p.setARGB(i, drawn.getRGB(i % p.getWidth(), i / p.getWidth()) | 0xff000000);
	}
}
