/*
 * Tests animation export: the placeholder DummyAnimation, still JPG and GIF images, animated GIF
 * export with its preferences, cancellation and write failures, and the sample program's export
 * dialog. Files go under target/home. The GIF settings live in the shared roaming preferences
 * under the "default.gifAnimationExport." keys, so each test removes what it set in a finally
 * block. The dialog test runs the sample program on its own thread and works its windows through
 * Dialogs, waiting for settings and files by polling.
 */
package com.t4l.animation;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.Application;
import com.t4l.Dialogs;
import com.t4l.UserCancelledException;
import com.t4l.animation.export.GifAnimationExporter;
import com.t4l.gif.Gif;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackPanel;

public class AnimationExportTest {
	@BeforeClass
	public static void start() {
		new Application.StubApplication("AnimationExportTest");
	}

	@Test
	public void placeholderAndOneFrameWrapper() {
		DummyAnimation a = new DummyAnimation();
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		// Painting works at time 20 and fails at 21.
		assertEquals(1, a.paint(image.createGraphics(), 20).length);
		try {
			a.paint(image.createGraphics(), 21);
			fail();
		} catch (IllegalArgumentException e) {
		}
		// The wrapper shows a single frame, gives 1200 as the frame length for (0, 600), and
		// renames the animation it wraps.
		DummyAnimation one = new DummyAnimation(a);
		assertEquals(1, one.getFrameCount());
		assertEquals(1200, one.getFrameLength(0, 600));
		assertTrue(one.setName("Renamed"));
		assertEquals("Renamed", a.getName());
	}

	@Test
	public void stillsAndNumberedNames() throws Exception {
		// Numbers are zero-padded to the given width, and longer numbers are not cut.
		assertEquals("frame007", FrameAnimationExport.addDigits("frame", 7, 3));
		assertEquals("frame1234", FrameAnimationExport.addDigits("frame", 1234, 3));
		BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = picture.createGraphics();
		// Columns of different colours make the JPEG size depend on quality and give the GIF a
		// colour to compare; red runs from 0 to 234.
		for (int x = 0; x < 40; x++) {
			g.setColor(new Color(x * 6, 255 - x * 6, (x * 37) % 256));
			g.fillRect(x, 0, 1, 30);
		}
		ByteArrayOutputStream low = new ByteArrayOutputStream(), high = new ByteArrayOutputStream();
		FrameAnimationExport.exportJPG(picture, low, 0.1f);
		FrameAnimationExport.exportJPG(picture, high, 1f);
		// Quality 0.1 must give a smaller stream than quality 1.
		assertTrue(low.size() < high.size());
		File jpg = new File("target/home/still.jpg");
		FrameAnimationExport.exportJPG(picture, jpg, 0.9f);
		assertEquals(40, ImageIO.read(jpg).getWidth());

		File gif = new File("target/home/still.gif");
		FrameAnimationExport.exportGIF(picture, gif, true);
		BufferedImage read = ImageIO.read(gif);
		assertEquals(30, read.getHeight());
		Color c = new Color(read.getRGB(20, 10)), o = new Color(picture.getRGB(20, 10));
		// The GIF palette may shift colours, so red and green together may differ by up to 40.
		assertTrue(Math.abs(c.getRed() - o.getRed()) + Math.abs(c.getGreen() - o.getGreen()) < 40);
	}

	/**
	 * Writes the placeholder animation to anim.gif with the current roaming settings and parses
	 * the result; monitor may be null.
	 */
	static Gif export(FeedbackPanel monitor) throws Exception {
		File file = new File("target/home/anim.gif");
		new GifAnimationExporter().exportMovie(new DummyAnimation(), "gif", monitor, file, PreferenceManager.roaming);
		FileInputStream in = new FileInputStream(file);
		Gif gif = new Gif(in);
		in.close();
		return gif;
	}

	@Test
	public void animatedGifWithTheDefaultSettings() throws Exception {
		PreferenceManager prefs = PreferenceManager.roaming;
		GifAnimationExporter exporter = new GifAnimationExporter();
		assertArrayEquals(new Object[] { "256 colors, loops forever", "No audio", null }, exporter.getMovieTypeDescription("gif", prefs));
		FeedbackPanel monitor = new FeedbackPanel("", 0, 100);
		Gif gif = export(monitor);
		assertEquals(20, gif.getFrameCount());
		// GIF frame delays count hundredths of a second, so 10 means 0.1 s per frame.
		assertEquals(10, gif.getFrameAt(3).getDelay());
		// A loop count of 0 matches the description's "loops forever".
		assertEquals(0, gif.getLoopCount());
		assertEquals(100, monitor.getProgress());

		// settings edited in the panel (kept under "default") reach the file
		prefs.setInt("default.gifAnimationExport.loop", 3);
		prefs.setBoolean("default.gifAnimationExport.optimized", false);
		prefs.setBoolean("default.gifAnimationExport.basic", true);
		try {
			assertEquals("Basic palette, loops 3 times", exporter.getMovieTypeDescription("gif", prefs)[0]);
			gif = export(null);
			assertEquals(3, gif.getLoopCount());
			HashSet colors = new HashSet();
			byte[] table = gif.getGifColorTable();
			// The table holds RGB triples; & 0xff turns the signed bytes into 0 to 255, and i + 2
			// < length skips a partial triple.
			for (int i = 0; i + 2 < table.length; i += 3)
				colors.add(new Color(table[i] & 0xff, table[i + 1] & 0xff, table[i + 2] & 0xff));
			assertTrue(colors.contains(Color.red) && colors.contains(Color.white) && colors.contains(new Color(153, 153, 153)));
		} finally {
			prefs.remove("default.gifAnimationExport.loop");
			prefs.remove("default.gifAnimationExport.optimized");
			prefs.remove("default.gifAnimationExport.basic");
		}

		// An export with a monitor that is already cancelled throws UserCancelledException.
		FeedbackPanel cancelled = new FeedbackPanel("", 0, 100);
		cancelled.cancel();
		try {
			export(cancelled);
			fail();
		} catch (UserCancelledException e) {
		}
		try {
			// A folder as the target fails with a RuntimeException that wraps
			// FileNotFoundException.
			exporter.exportMovie(new DummyAnimation(), "gif", null, new File("target/home"), prefs);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof java.io.FileNotFoundException);
		}
	}

	/** The sample program: its export dialog sets up and writes an animated GIF; Close ends it. */
	@Test
	public void theSampleProgramsDialogWritesAnAnimatedGif() throws Exception {
		// main shows the dialog and returns only after Close, so it runs on its own thread, which
		// the test joins at the end.
		Thread program = new Thread() {
			public void run() {
				DummyAnimation.main(new String[0]);
			}
		};
		program.start();
		java.awt.Dialog dialog = Dialogs.showing("Export Animation");
		javax.swing.JComboBox types = (javax.swing.JComboBox) Dialogs.find(dialog, javax.swing.JComboBox.class, null);
		String offered = "";
		for (int i = 0; i < types.getItemCount(); i++)
			offered += types.getItemAt(i) + " ";
		assertEquals("mov avi dvc mpg4 gif ", offered); // QuickTime writes avi, so JMF's is not offered
		Dialogs.click(Dialogs.button(dialog, "Settings..."));
		java.awt.Window settings = Dialogs.showing("Animated GIF Settings");
		javax.swing.AbstractButton optimized = Dialogs.button(settings, "Optimized palette");
		((javax.swing.JSpinner) ((java.awt.Container) optimized.getParent().getComponent(3)).getComponent(1)).setValue(new Integer(16));
		Dialogs.click(Dialogs.button(settings, "OK"));
		// OK is clicked later on the event thread, so the test polls for up to 5 s until the
		// colour count is saved.
		for (int i = 0; i < 100 && PreferenceManager.roaming.getInt("default.gifAnimationExport.colors", 0) != 16; i++)
			Thread.sleep(50);
		assertEquals(16, PreferenceManager.roaming.getInt("default.gifAnimationExport.colors", 0));
		try {
			exportFromTheDialog(dialog);
		} finally {
			PreferenceManager.roaming.remove("default.gifAnimationExport.colors");
		}
		Dialogs.click(Dialogs.button(dialog, "Close"));
		program.join(10000);
		assertFalse(program.isAlive() || dialog.isShowing());
	}

	static void exportFromTheDialog(java.awt.Container dialog) throws Exception {
		final File file = new File("target/home/dialog.gif");
		// Deleting first makes a length of 0 mean the export has not written yet.
		file.delete();
		Dialogs.click(Dialogs.button(dialog, "Export..."));
		Dialogs.choose(file);
		// Waits up to 10 s until the file has bytes and no progress dialog shows.
		for (int i = 0; i < 100 && (file.length() == 0 || exporting()); i++)
			Thread.sleep(100);
		FileInputStream in = new FileInputStream(file);
		Gif gif = new Gif(in);
		in.close();
		assertEquals(20, gif.getFrameCount());
		// With 16 colours asked, the table may hold at most 32 entries of 3 bytes.
		assertTrue(gif.getGifColorTable().length <= 32 * 3);
	}

	/** Whether the export's progress dialog shows. */
	static boolean exporting() {
		// Any showing window that contains a FeedbackPanel counts as an export in progress.
		java.awt.Window[] w = java.awt.Window.getWindows();
		for (int i = 0; i < w.length; i++)
			if (w[i].isShowing() && Dialogs.find(w[i], FeedbackPanel.class, null) != null)
				return true;
		return false;
	}
}
