/*
 * Tests picture export: ExportDialog.export writes a painted 40 by 30 picture in the format of the
 * editor's suffix, and the tests read it back and compare sample pixels. The dialog tests show the
 * export dialog modally on its own thread and wait for the preview file it announces through a
 * property change. They then switch formats and sizes and save through a file chooser that
 * Dialogs.choose answers on another thread. A failing paint and the GIF palette settings are also
 * checked.
 */
package com.t4l.image.export;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.t4l.UserCancelledException;
import com.t4l.awt.Paintable;
import com.t4l.image.GifImageToolkitEditor;
import com.t4l.image.editors.PlainImageToolkitEditor;
import com.t4l.io.MiscIO;
import com.t4l.swing.FeedbackPanel;

public class ExportTest {
	@org.junit.BeforeClass
	public static void start() {
		new com.t4l.Application.StubApplication("ExportTest");
		com.t4l.prefs.PreferenceManager.roaming.clear();
	}

	/** 40 x 30: white, a red square at the top left and a blue one at the bottom right. */
	static class Picture implements Paintable {
		/**
		 * Sample points 5,5, 35,25 and 35,5 fall in the red square, the blue square and the white
		 * area.
		 */
		public int getWidth() { return 40; }
		public int getHeight() { return 30; }
		public void paint(Graphics g, boolean topLeft) {
			g.setColor(Color.white);
			g.fillRect(0, 0, 40, 30);
			g.setColor(Color.red);
			g.fillRect(0, 0, 20, 15);
			g.setColor(Color.blue);
			g.fillRect(20, 15, 20, 15);
		}
	}

	/** The application's export dialog: its editors, and the file its preview shows. */
	static class Exporter extends ExportDialog {
		/**
		 * Editors are added in the order png, jpg, gif, so index 0 is png and index 1 is jpg.
		 */
		File shown;
		Exporter(JFrame f, Paintable p) {
			super(f, "test.export", p);
			editors.add(new PlainImageToolkitEditor("png"));
			editors.add(new PlainImageToolkitEditor("jpg"));
			editors.add(new GifImageToolkitEditor("test"));
			addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					// Records each new preview file so the test thread can poll for it.
					if (PROPERTY_CURRENT_FILE.equals(e.getPropertyName())) shown = (File) e.getNewValue();
				}
			});
		}
		public void updateLocale(Locale l) {}
	}

	/**
	 * Compares red, green and blue within the tolerance and ignores alpha.
	 */
	static void closeTo(int expected, int actual, int tolerance) {
		Color e = new Color(expected), a = new Color(actual);
		assertTrue(new Color(expected) + " vs " + a, Math.abs(e.getRed() - a.getRed()) <= tolerance
				&& Math.abs(e.getGreen() - a.getGreen()) <= tolerance && Math.abs(e.getBlue() - a.getBlue()) <= tolerance);
	}

	@Test
	public void aPaintableIsWrittenInTheFormatOfItsSuffix() throws Exception {
		String[] suffixes = { "png", "JPG", "bmp", "tif", "gif", "pict" };
		for (int i = 0; i < suffixes.length; i++) {
			File f = new File("target/home/export." + suffixes[i]);
			ExportDialog.export(new Picture(), null, f, new PlainImageToolkitEditor(suffixes[i]));
			BufferedImage back = ImageIO.read(f);
			assertEquals(suffixes[i], 40, back.getWidth());
			// JPEG is lossy, so JPG and jpg allow 40 per channel; the other formats must match
			// exactly.
			int tolerance = suffixes[i].toLowerCase().startsWith("jp") ? 40 : 0;
			closeTo(0xff0000, back.getRGB(5, 5), tolerance);
			closeTo(0x0000ff, back.getRGB(35, 25), tolerance);
			closeTo(0xffffff, back.getRGB(35, 5), tolerance);
		}
		File svg = new File("target/home/export.svg");
		ExportDialog.export(new Picture(), null, svg, new PlainImageToolkitEditor("svg"));
		String text = MiscIO.readFile(svg).toString();
		assertTrue(text.contains("width=\"40\"") && text.contains("fill:blue") && text.contains("<rect"));
		// An unknown suffix fails with a runtime exception naming it.
		try {
			ExportDialog.export(new Picture(), null, new File("target/home/x.xyz"), new PlainImageToolkitEditor("xyz"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Pictures cannot be written as \"xyz\" files.", e.getMessage());
		}
		// A monitor that reports cancelled makes export throw UserCancelledException.
		try {
			ExportDialog.export(new Picture(), new FeedbackPanel("", 0, 1) {
				public boolean isCancelled() { return true; }
			}, new File("target/home/x.png"), new PlainImageToolkitEditor("png"));
			fail();
		} catch (UserCancelledException e) {
		}
		FeedbackPanel progress = new FeedbackPanel("", 0, 1);
		javax.swing.JDialog shown = progress.createDialog(null, "Saving", 300);
		com.t4l.Dialogs.button(shown.getContentPane(), "Cancel").doClick(); // usable beside the modal export dialog
		// The progress dialog's Cancel button marks it cancelled and hides it, and the dialog is
		// excluded from application modality.
		assertTrue(progress.isCancelled() && !shown.isShowing() && shown.getModalExclusionType() == java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
	}

	/**
	 * Set in each dialog test and read by the test thread while the dialog runs on another thread.
	 */
	Exporter dialog;

	File waitForPreview(File other) throws Exception {
		// Polls up to ten seconds, 200 tries of 50 ms, until a preview file other than the given
		// one has been announced.
		for (int i = 0; i < 200 && (dialog.shown == null || dialog.shown == other); i++) Thread.sleep(50);
		return dialog.shown;
	}

	@Test
	public void theDialogPreviewsEachFormatAndSavesTheChosenFile() throws Exception {
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dialog = new Exporter(frame, new Picture());
			}
		});
		// setVisible blocks while the modal dialog is open, so it runs on its own thread.
		new Thread() {
			public void run() {
				dialog.setVisible(true); // modal, until save hides it
			}
		}.start();
		assertEquals(1, dialog.getSelectedEditorIndex());
		File jpg = waitForPreview(null);
		assertTrue(jpg.getName().endsWith("jpg"));
		assertEquals(new Dimension(40, 30), dialog.getExportSize());
		dialog.setSelectedEditorIndex(0);
		File png = waitForPreview(jpg);
		assertEquals(40, ImageIO.read(png).getWidth());
		// Doubling the size to 80 by 60 scales the picture, so 75,55 falls in the blue square.
		dialog.setExportSize(new Dimension(80, 60));
		File big = waitForPreview(png);
		assertEquals(80, ImageIO.read(big).getWidth());
		closeTo(0x0000ff, ImageIO.read(big).getRGB(75, 55), 0);

		final File chosen = new File("target/home/saved-export.png").getAbsoluteFile();
		chosen.delete();
		new Thread() {
			public void run() {
				try {
					com.t4l.Dialogs.choose(chosen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// The chooser thread answers with chosen. Saving writes that file, deletes the preview
		// file and hides the dialog, and the chosen index 0 is stored under the dialog's
		// test.export prefix.
		dialog.save();
		assertEquals(80, ImageIO.read(chosen).getWidth());
		assertFalse(big.exists());
		assertFalse(dialog.isShowing());
		assertEquals(0, com.t4l.prefs.PreferenceManager.roaming.getInt("test.export.selectedIndex", -1));
	}

	@Test(timeout = 60000)
	public void aFailedExportEndsTheSaveWithItsError() throws Exception {
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dialog = new Exporter(frame, new Picture() {
					public void paint(Graphics g, boolean topLeft) {
						throw new IllegalStateException("cannot paint");
					}
				});
			}
		});
		new Thread() {
			public void run() {
				try {
					com.t4l.Dialogs.choose(new File("target/home/failed-export.jpg").getAbsoluteFile());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		try {
			// The paint error reaches the caller wrapped, so the loop follows causes to the
			// innermost one.
			dialog._save();
			fail();
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (cause.getCause() != null) cause = cause.getCause();
			assertEquals("cannot paint", cause.getMessage());
		}
		// No preview file was announced.
		assertNull(dialog.shown);
	}

	/** The GIF options change what the GIF holds. */
	@Test
	public void theGifPaletteFollowsTheEditorsSettings() throws Exception {
		GifImageToolkitEditor editor = new GifImageToolkitEditor("palette");
		File f = new File("target/home/palette.gif");
		// Grays on, no optimization and 4 colors are stored under the palette prefix and read by
		// restoreSavedSettings, so the red pixel comes out gray and the palette has 4 entries.
		com.t4l.prefs.PreferenceManager.roaming.setBoolean("palette.gifFrameExport.grays", true);
		com.t4l.prefs.PreferenceManager.roaming.setBoolean("palette.gifFrameExport.optimized", false);
		com.t4l.prefs.PreferenceManager.roaming.setInt("palette.gifFrameExport.colors", 4);
		editor.restoreSavedSettings();
		ExportDialog.export(new Picture(), null, f, editor);
		Color gray = new Color(ImageIO.read(f).getRGB(5, 5));
		assertTrue(gray.getRed() == gray.getGreen() && gray.getGreen() == gray.getBlue());
		assertEquals(4, ((java.awt.image.IndexColorModel) ImageIO.read(f).getColorModel()).getMapSize());
	}
}
