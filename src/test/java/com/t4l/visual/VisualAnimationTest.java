/*
 * Checks VisualAnimation loaded from GIFs that gif writes during the test: frame counts, per-frame
 * delays, loop counts, painting, timed playback, saving to XML and reading back, cloning, and HTML
 * export. gif stacks solid frames through ImageIO with delay metadata on each frame. Screen
 * records the colour on show at each repaint. FileResources writes each saved resource into a
 * folder and keeps its URL, so a reload can find the resource.
 */
package com.t4l.visual;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

import com.t4l.Cancellable;
import com.t4l.UserCancelledException;
import com.t4l.awt.Repaintable;
import com.t4l.html.HTMLResourceManager;
import com.t4l.html.Links;
import com.t4l.io.NullResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.tree.DocumentNode;
import com.t4l.xml.XMLParser;

public class VisualAnimationTest {
	/** Writes a GIF of solid frames with the given delays (centiseconds) and loop count. */
	public static File gif(String name, Color[] colors, int[] delays, int loops) throws Exception {
		File file = new File("target/home/" + name);
		file.getParentFile().mkdirs();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(new FileOutputStream(file));
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int i = 0; i < colors.length; i++) {
			BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(colors[i]);
			g.fillRect(0, 0, 8, 6);
			g.dispose();
			IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
			// Each frame carries its own graphic control block, so its delay in hundredths of a
			// second reaches the reader.
			IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
			control.setAttribute("disposalMethod", "none");
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", "FALSE");
			control.setAttribute("delayTime", String.valueOf(delays[i]));
			control.setAttribute("transparentColorIndex", "0");
			root.appendChild(control);
			// The looping extension goes on the first frame only. A negative loops leaves it out,
			// which the loader reads as a single play, as the once.gif check below shows.
			if (i == 0 && loops >= 0) {
				IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
				IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
				app.setAttribute("applicationID", "NETSCAPE");
				app.setAttribute("authenticationCode", "2.0");
				app.setUserObject(new byte[] { 1, (byte) loops, 0 });
				apps.appendChild(app);
				root.appendChild(apps);
			}
			// Writing the edited tree back is what puts the added nodes into the metadata the
			// writer uses.
			meta.setFromTree("javax_imageio_gif_image_1.0", root);
			writer.writeToSequence(new IIOImage(image, null, meta), null);
		}
		writer.endWriteSequence();
		out.close();
		return file;
	}

	static final Color[] RGB = { Color.red, Color.green, Color.blue };

	/** Records each repaint with the frame on show when it is asked. */
	static class Screen implements Repaintable {
		Vector shown = new Vector();
		public java.awt.Rectangle getBounds(Object[] members) { return null; }
		public void repaint(Object member) {
			BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
			((VisualAnimation) member).paintMember(image.createGraphics(), false);
			shown.add(new Integer(image.getRGB(1, 1) & 0xffffff));
		}
	}

	@Test
	public void anAnimatedGifBecomesOnePictureAndDelayPerFrame() throws Exception {
		File file = gif("three.gif", RGB, new int[] { 10, 20, 30 }, 0);
		VisualAnimation anim = new VisualAnimation(null, file, null);
		assertEquals(3, anim.getFrameCount());
		// The second argument sets the unit. Frame 1's 20 hundredths become 200 at 1000 per
		// second, and frame 2's 30 hundredths become 3 at 10 per second.
		assertEquals(200, anim.getFrameLength(1, 1000));
		assertEquals(3, anim.getFrameLength(2, 10));
		// The length is the sum of the delays in seconds: 0.1 + 0.2 + 0.3 = 0.6.
		assertEquals(0.6, anim.getLength(), 1e-9);
		// A loop count of 0 in the file reads as LOOP_FOREVER.
		assertEquals(VisualAnimation.LOOP_FOREVER, anim.loops);
		assertEquals(new java.awt.geom.Rectangle2D.Double(0, 0, 8, 6), anim.getBounds());
		assertEquals(0x0000ff, anim.getBufferedImage(2).getRGB(3, 3) & 0xffffff);
		BufferedImage out = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		// paint returns an array of rectangles whose first is the full 8 by 6 frame area.
		assertEquals(new java.awt.Rectangle(0, 0, 8, 6), anim.paint(out.createGraphics(), 1)[0]);
		assertEquals(0x00ff00, out.getRGB(7, 5) & 0xffffff);
		// A set fps overrides the GIF delays: at 4 per second each frame lasts 250 thousandths.
		anim.setFps(4);
		assertEquals(250, anim.getFrameLength(0, 1000));
		assertTrue(VisualAnimation.isSupportedAnimation(file));
		// A one-frame GIF, or a PNG name, is not reported as a supported animation.
		assertFalse(VisualAnimation.isSupportedAnimation(gif("one.gif", new Color[] { Color.red }, new int[] { 10 }, -1)));
		assertFalse(VisualAnimation.isSupportedAnimation("a.png"));
		assertEquals(1, new VisualAnimation(null, gif("once.gif", RGB, new int[] { 1, 1, 1 }, -1), null).loops);
		try {
			// A Cancellable that is already cancelled stops the load with UserCancelledException.
			new VisualAnimation(null, file, new Cancellable() {
				public boolean isCancelled() { return true; }
				public void cancel() {}
			});
			fail();
		} catch (UserCancelledException e) {
		}
	}

	@Test
	public void playbackAdvancesByTheDelaysAndStopsAfterTheLoops() throws Exception {
		VisualAnimation anim = new VisualAnimation(null, gif("twice.gif", RGB, new int[] { 5, 5, 5 }, 2), null);
		Screen screen = new Screen();
		anim.setRepaintable(screen);
		anim.start();
		// Two loops of three 5-hundredth frames should end in about 0.3 seconds. This polls for up
		// to 5 seconds before the stop is checked.
		for (int i = 0; i < 100 && anim.isRunning(); i++) Thread.sleep(50);
		assertFalse(anim.isRunning());
		assertEquals(6, screen.shown.size());
		// each repaint is asked as a frame's delay ends, before the next frame comes up
		assertEquals(Arrays.asList(new Integer[] { new Integer(0xff0000), new Integer(0x00ff00), new Integer(0x0000ff) }), screen.shown.subList(0, 3));
		screen.shown.clear();
		anim.setVisible(false);
		anim.start();
		// Waits up to a second for threadctr to turn nonzero after start.
		for (int i = 0; i < 100 && anim.threadctr == 0; i++) Thread.sleep(10);
		for (int i = 0; i < 100 && anim.threadctr != 0; i++) Thread.sleep(10); // a frame's delay has passed
		anim.pause();
		// While hidden, the animation asked for no repaint, even though a frame's delay went by.
		assertEquals(0, screen.shown.size());
		anim.stop();
		assertFalse(anim.isRunning());
	}

	/** Writes each resource to a file in a folder, and keeps its URL under its name. */
	public static class FileResources extends NullResourceManager {
		File dir;
		/**
		 * Maps each resource name to the file URL it was written to; the reload tests pass it as
		 * their resource table.
		 */
		public Hashtable urls = new Hashtable();

		public FileResources(File dir) {
			this.dir = dir;
			dir.mkdirs();
		}

		/**
		 * The name comes back unchanged, so the XML names the resource by its plain file name. Any
		 * write failure is rethrown unchecked.
		 */
		public String addUniqueResource(String name, ResourceWriter w) {
			try {
				File copy = new File(dir, name);
				FileOutputStream out = new FileOutputStream(copy);
				w.outputResource(out);
				out.close();
				urls.put(name, copy.toURI().toURL());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return name;
		}
	}

	@Test
	public void anAnimationIsSavedWithItsGifAndReloaded() throws Exception {
		File file = gif("saved.gif", RGB, new int[] { 10, 20, 30 }, 0);
		VisualAnimation anim = new VisualAnimation(null, file, null);
		anim.setName("Lights");
		FileResources rm = new FileResources(new File("target/home/resources"));
		Hashtable resources = rm.urls;
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		anim.outputXML(new PrintStream(xml, true), "", rm);
		// The XML opens with the animation key and the GIF's file name as its resource.
		assertTrue(xml.toString().startsWith("<key>animation</key>\n<resource>saved.gif</resource>"));
		// Wrapping the output in member gives the parser one root tag to hand to the constructor.
		VisualAnimation back = new VisualAnimation(new XMLParser("<member>" + xml + "</member>").getTags().getTag("member"), resources, null);
		assertEquals(3, back.getFrameCount());
		assertEquals("Lights", back.getName());
		assertEquals(0x00ff00, back.getBufferedImage(1).getRGB(0, 0) & 0xffffff);
		// Pointing the name at a URL that cannot be read makes the reload throw a
		// RuntimeException.
		resources.put("saved.gif", new java.net.URL("http://example.invalid/saved.gif"));
		try {
			new VisualAnimation(new XMLParser("<member>" + xml + "</member>").getTags().getTag("member"), resources, null);
			fail();
		} catch (RuntimeException e) {
		}
		// The clone has its own frame objects but shows the same red first frame.
		VisualAnimation copy = (VisualAnimation) anim.cloneNode();
		assertNotSame(anim.getMemberAt(0), copy.getMemberAt(0));
		assertEquals(0xff0000, copy.getBufferedImage(0).getRGB(0, 0) & 0xffffff);

		file.delete(); // the frames in memory are saved instead
		xml = new ByteArrayOutputStream();
		anim.outputXML(new PrintStream(xml, true), "", rm);
		back = new VisualAnimation(new XMLParser("<member>" + xml + "</member>").getTags().getTag("member"), resources, null);
		assertEquals(3, back.getFrameCount());
		assertEquals(0x00ff00, back.getBufferedImage(1).getRGB(0, 0) & 0xffffff);
		// Frame 1's delay of 20 hundredths survives saving from memory and reads back as 200
		// thousandths.
		assertEquals(200, back.getFrameLength(1, 1000));
		try {
			new VisualAnimation(null, file, null);
			fail();
		} catch (RuntimeException e) {
			// A missing file surfaces as a RuntimeException wrapping FileNotFoundException.
			assertTrue(e.getCause() instanceof java.io.FileNotFoundException);
		}
	}

	@Test
	public void anAnimationExportsAsAPositionedLinkedImage() throws Exception {
		VisualCanvas canvas = new VisualCanvas();
		canvas.setValue("width", new Integer(80));
		canvas.setValue("height", new Integer(60));
		// The file name My.Anim.GIF is exported as myanim.gif under media/, lowercased and without
		// the inner dot.
		VisualAnimation anim = new VisualAnimation(null, gif("My.Anim.GIF", RGB, new int[] { 10, 10, 10 }, 0), null);
		canvas.addAll(0, Arrays.asList(new DocumentNode[] { anim }));
		// On an 80 by 60 canvas, the shift of 20, 15 and the 8 by 6 frame give left 20/80 = 25%,
		// top 15/60 = 25%, width 8/80 = 10% and height 6/60 = 10%.
		anim.transform(AffineTransform.getTranslateInstance(20, 15));
		anim.setLinkType(Links.LINK_URL);
		anim.setLink("example.org");
		StringWriter out = new StringWriter();
		BufferedWriter writer = new BufferedWriter(out);
		anim.exportHTML(writer, "", new HTMLResourceManager(), null, null);
		writer.flush();
		assertEquals("\n<div id=\"media/myanim.gif\" style=\"position:absolute; top:25%; left:25%; width:10%; height:10%;\">\n"
				+ "\t<a href=\"http://example.org\"><img src=\"media/myanim.gif\" alt=\"myanim.gif\" width=\"100%\" height=\"100%\"  border=\"0\"></a>\n</div>\n\n", out.toString());
	}
}
