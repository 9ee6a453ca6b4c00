/*
 * Runs ClipboardManager against a private Clipboard installed in start(). Objects go on with
 * setClipboardContents and come back from getClipboardContents, given a list of wanted types. The
 * tests cover strings, images, file lists, raw file bytes, styled text, painted objects and posted
 * objects. A separate test turns on OSTricks.usingMac to check how Mac file types map to MIME
 * types, and resets it in a finally block.
 */
package com.t4l.datatransfer;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.text.AttributedString;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.OSTricks;
import com.t4l.awt.MiscAWT;
import com.t4l.awt.Paintable;
import com.t4l.io.MiscIO;
import com.t4l.text.Paragraph;

public class ClipboardTest {
	/**
	 * Null as the type list; for a string on the clipboard the test expects the plain text back.
	 */
	static final String[] ALL = null;

	@BeforeClass
	public static void start() {
		ClipboardManager.initialize();
		// Set after initialize() so that every test uses this private clipboard.
		ClipboardManager.clipboard = new Clipboard("test");
	}

	static Object paste(String type) {
		return ClipboardManager.getClipboardContents(new String[] { type });
	}

	@Test
	public void objectsGoThroughTheToolkitsAndBack() throws Exception {
		assertTrue(ClipboardManager.setClipboardContents("hello"));
		assertEquals("hello", paste(ClipboardManager.TYPE_PLAIN_TEXT));
		assertEquals("hello", ClipboardManager.getClipboardContents(ALL));

		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(1, 1, 0xff00ff00);
		ClipboardManager.setClipboardContents(image);
		// As a Java object the same instance comes back; as an image, only the set pixel is
		// compared.
		assertSame(image, paste(ClipboardManager.TYPE_JAVA_OBJECT));
		BufferedImage pasted = (BufferedImage) paste(ClipboardManager.TYPE_IMAGE);
		assertEquals(0xff00ff00, pasted.getRGB(1, 1));
		assertTrue(ClipboardManager.getSupportingClassNames(ClipboardManager.clipboard.getAvailableDataFlavors())
				.contains(BufferedImage.class.getName()));

		File dir = new File("target/home/clip");
		dir.mkdirs();
		File png = new File(dir, "a.png"), txt = new File(dir, "b.txt");
		javax.imageio.ImageIO.write(image, "png", png);
		MiscIO.writeFile(txt, "text");
		ClipboardManager.setClipboardContents(new File[] { png, txt });
		// From a png and a txt, the file list gives both, the image-file list gives only the png,
		// and no animation is found.
		assertEquals(Arrays.asList(new File[] { png, txt }), Arrays.asList((File[]) paste(ClipboardManager.TYPE_FILES)));
		assertEquals(Arrays.asList(new File[] { png }), Arrays.asList((File[]) paste(ClipboardManager.TYPE_IMAGE_FILES)));
		assertNull(paste(ClipboardManager.TYPE_ANIMATION));
		// Only the PNG bytes go on, and they still paste as an image.
		ClipboardManager.setClipboardContents(png, "image/png", false); // PNG bytes only
		assertEquals(0xff00ff00, ((BufferedImage) paste(ClipboardManager.TYPE_IMAGE)).getRGB(1, 1));

		AttributedString styled = new AttributedString("Bold text");
		styled.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, 0, 4);
		ClipboardManager.setClipboardContents(styled);
		// Styled text pastes as a Paragraph. The first word keeps its bold weight, and the
		// plain-text type gives the bare string.
		Paragraph p = (Paragraph) paste(ClipboardManager.TYPE_STYLED_TEXT);
		AttributedString back = p.createAttributedString();
		assertEquals("Bold text", MiscAWT.getString(back));
		java.text.AttributedCharacterIterator i = back.getIterator();
		assertEquals(TextAttribute.WEIGHT_BOLD, i.getAttribute(TextAttribute.WEIGHT));
		assertEquals("Bold text", paste(ClipboardManager.TYPE_PLAIN_TEXT));

		// The posted contents arrive later, so the test polls for up to five seconds (100 times 50
		// ms).
		ClipboardManager.postClipboardContents(new Integer(7));
		for (int n = 0; n < 100 && !new Integer(7).equals(paste(ClipboardManager.TYPE_JAVA_OBJECT)); n++) Thread.sleep(50);
		assertEquals(new Integer(7), paste(ClipboardManager.TYPE_JAVA_OBJECT));
	}

	@Test
	public void paintablesAreCopiedAsImagesAndFilesAsBytes() throws Exception {
		ClipboardManager.setClipboardContents(new Paintable() {
			public int getWidth() { return 4; }
			public int getHeight() { return 3; }
			public void paint(Graphics g, boolean topLeft) {
				g.setColor(Color.red);
				g.fillRect(0, 0, 2, 3);
			}
		});
		// The 4x3 object paints only columns 0 and 1. Column 3 comes back white, so unpainted
		// areas are white.
		BufferedImage image = (BufferedImage) paste(ClipboardManager.TYPE_IMAGE);
		assertEquals(Color.red.getRGB(), image.getRGB(0, 0));
		assertEquals(Color.white.getRGB(), image.getRGB(3, 0));

		File file = new File("target/home/clip/bytes.bin");
		file.getParentFile().mkdirs();
		MiscIO.writeFile(file, "bytes");
		// With true, the file is gone once another object takes the clipboard, as checked below.
		ClipboardManager.setClipboardContents(file, "application/octet-stream", true);
		InputStream in = (InputStream) ClipboardManager.clipboard.getData(new DataFlavor("application/octet-stream"));
		assertEquals("bytes", new String(MiscIO.readInputStream(in, null, -1)));
		in.close();
		ClipboardManager.setClipboardContents(new StringSelection("next"));
		// An empty task sent with invokeAndWait returns only after the loss notice, queued earlier
		// on that thread, has run.
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() { // the old owner is told on the EDT
			public void run() {
			}
		});
		assertFalse(file.exists());
	}

	@Test
	public void macFileTypesMapToMimeTypes() {
		// Without usingMac the call throws a RuntimeException.
		try {
			ClipboardManager.getMacMimeType("PNGf");
			fail();
		} catch (RuntimeException e) {
		}
		OSTricks.usingMac = true;
		try {
			String mime = ClipboardManager.getMacMimeType("pngf");
			// The type is upper-cased, and getMacFileType turns the MIME type back into PNGF. It
			// gives ???? for a MIME type that is not of this form.
			assertEquals("application/x-mac-ostype-504e4746", mime);
			assertEquals("PNGF", ImageTransferableToolkit.getMacFileType(mime));
			assertEquals("????", ImageTransferableToolkit.getMacFileType("image/png"));
			// getMacFlavor gives null for PNGf here.
			assertNull(ClipboardManager.getMacFlavor("PNGf"));
		} finally {
			OSTricks.usingMac = false;
		}
	}
}
