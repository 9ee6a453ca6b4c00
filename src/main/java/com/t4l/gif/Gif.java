package com.t4l.gif;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.awt.image.IndexColorModel;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

import com.t4l.awt.DiffusionFilter;

/**
 * A GIF read or written through javax.imageio: its logical screen, global colour table, loop
 * count and frames, each with its delay, position and disposal method.
 */
public class Gif {
	private Dimension size = new Dimension();
	/** The palette every written frame is mapped to. */
	private IndexColorModel palette;
	private byte[] colorTable;
	private int loopCount = 1;
	private Vector frames = new Vector();

	/** One frame: its picture, its place on the screen, its delay and its disposal method. */
	public static class GifFrame {
		BufferedImage image;
		int x, y, delay;
		String disposal = "none";

		/** In centiseconds. */
		public int getDelay() {
			return delay;
		}

		public void setDelay(int hundredths) {
			delay = hundredths;
		}
	}

	/** A GIF to write, its frames in the palette. */
	public Gif(IndexColorModel palette, int frameCount) {
		this.palette = palette;
	}

	/**
	 * Adds a frame: an image indexed in the palette keeps its indices; any other is mapped to the
	 * palette, diffused when asked.
	 */
	public void addFrame(BufferedImage image, boolean diffusion) {
		GifFrame frame = new GifFrame();
		if (image.getType() == BufferedImage.TYPE_BYTE_INDEXED && image.getColorModel().equals(palette)) {
			frame.image = image;
		} else {
			frame.image = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, palette);
			new DiffusionFilter(palette, 2, diffusion).diffuse(image, frame.image);
		}
		size.width = Math.max(size.width, image.getWidth());
		size.height = Math.max(size.height, image.getHeight());
		frames.add(frame);
	}

	/** The logical screen size; the background index is not used. */
	public void setLogicalDisplay(Dimension d, int background) {
		size = new Dimension(d);
	}

	/** 0: forever; 1: plays once; n: loops n times. */
	public void setLoopCount(int n) {
		loopCount = n;
	}

	/** Writes the frames with their delays, the palette's transparent entry and the loop count. */
	public void encode(OutputStream out) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		writer.setOutput(stream);
		writer.prepareWriteSequence(null);
		for (int i = 0; i < frames.size(); i++) {
			GifFrame frame = getFrameAt(i);
			IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame.image), null);
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
			IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
			int transparent = palette.getTransparentPixel();
			control.setAttribute("disposalMethod", frame.disposal);
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", transparent == -1 ? "FALSE" : "TRUE");
			control.setAttribute("delayTime", String.valueOf(frame.delay));
			control.setAttribute("transparentColorIndex", String.valueOf(Math.max(0, transparent)));
			root.appendChild(control);
			if (i == 0 && loopCount != 1) {
				IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
				IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
				app.setAttribute("applicationID", "NETSCAPE");
				app.setAttribute("authenticationCode", "2.0");
				app.setUserObject(new byte[] { 1, (byte) loopCount, (byte) (loopCount >> 8) });
				apps.appendChild(app);
				root.appendChild(apps);
			}
			meta.setFromTree("javax_imageio_gif_image_1.0", root);
			writer.writeToSequence(new IIOImage(frame.image, null, meta), null);
		}
		writer.endWriteSequence();
		stream.flush();
	}

	public Gif(InputStream in) throws IOException {
		ImageInputStream stream = ImageIO.createImageInputStream(in);
		try {
			ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
			reader.setInput(stream);
			Node screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
			size = new Dimension(number(screen, "logicalScreenWidth"), number(screen, "logicalScreenHeight"));
			Node global = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "GlobalColorTable");
			if (global != null) {
				colorTable = new byte[global.getChildNodes().getLength() * 3];
				for (int i = 0; i < colorTable.length / 3; i++) {
					Node entry = global.getChildNodes().item(i);
					colorTable[i * 3] = (byte) number(entry, "red");
					colorTable[i * 3 + 1] = (byte) number(entry, "green");
					colorTable[i * 3 + 2] = (byte) number(entry, "blue");
				}
			}
			int count = reader.getNumImages(true);
			for (int i = 0; i < count; i++) {
				GifFrame frame = new GifFrame();
				frame.image = reader.read(i);
				IIOMetadata meta = reader.getImageMetadata(i);
				Node tree = meta.getAsTree("javax_imageio_gif_image_1.0");
				Node descriptor = child(tree, "ImageDescriptor");
				frame.x = number(descriptor, "imageLeftPosition");
				frame.y = number(descriptor, "imageTopPosition");
				Node control = child(tree, "GraphicControlExtension");
				if (control != null) {
					frame.delay = number(control, "delayTime");
					frame.disposal = control.getAttributes().getNamedItem("disposalMethod").getNodeValue();
				}
				Node apps = child(tree, "ApplicationExtensions");
				for (Node app = apps == null ? null : apps.getFirstChild(); app != null; app = app.getNextSibling()) {
					if ("NETSCAPE".equals(attribute(app, "applicationID"))) {
						byte[] b = (byte[]) ((javax.imageio.metadata.IIOMetadataNode) app).getUserObject();
						loopCount = (b[1] & 0xff) | (b[2] & 0xff) << 8;
					}
				}
				frames.add(frame);
			}
			if (size.width == 0 && count > 0) size = new Dimension(getFrameAt(0).image.getWidth(), getFrameAt(0).image.getHeight());
		} finally {
			stream.close();
		}
	}

	private static Node child(Node n, String name) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeName().equals(name)) return c;
		}
		return null;
	}

	private static String attribute(Node n, String name) {
		Node a = n.getAttributes().getNamedItem(name);
		return a == null ? null : a.getNodeValue();
	}

	private static int number(Node n, String name) {
		String v = attribute(n, name);
		return v == null ? 0 : Integer.parseInt(v);
	}

	/** The global colour table as red, green, blue bytes, or null. */
	public byte[] getGifColorTable() {
		return colorTable;
	}

	/** 0 means forever; 1 when the GIF names no loop count. */
	public int getLoopCount() {
		return loopCount;
	}

	/** The logical screen size. */
	public Dimension getSize() {
		return size;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public GifFrame getFrameAt(int i) {
		return (GifFrame) frames.get(i);
	}

	/**
	 * Frame i drawn over previous (the picture of frame i-1, which is not changed) after frame
	 * i-1's disposal, as a new full-size image.
	 */
	public BufferedImage renderFrame(int i, BufferedImage previous, boolean b) {
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if (i > 0) {
			GifFrame last = getFrameAt(i - 1);
			BufferedImage under = last.disposal.equals("restoreToPrevious") ? screenBefore(i - 1) : previous;
			if (under != null) g.drawImage(under, 0, 0, null);
			if (last.disposal.equals("restoreToBackgroundColor")) {
				g.setComposite(AlphaComposite.Clear);
				g.fillRect(last.x, last.y, last.image.getWidth(), last.image.getHeight());
				g.setComposite(AlphaComposite.SrcOver);
			}
		}
		GifFrame frame = getFrameAt(i);
		g.drawImage(frame.image, frame.x, frame.y, null);
		g.dispose();
		return image;
	}

	/** The screen before frame i is drawn, or null before the first. */
	private BufferedImage screenBefore(int i) {
		BufferedImage screen = null;
		for (int k = 0; k < i; k++) {
			screen = renderFrame(k, screen, false);
		}
		return screen;
	}

	/** Whether the file is a GIF with more than one frame. */
	public static boolean isAnimatedGif(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return new Gif(in).getFrameCount() > 1;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
