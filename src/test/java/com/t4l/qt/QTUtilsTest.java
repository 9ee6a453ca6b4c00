/*
 * Drives the QuickTime for Java layer through MovieUtilities, QTUtils, QTImage, QTFrameImporter
 * and QTVideoData. animation builds a three-frame VisualAnimation from a GIF, with a one-second
 * silent WAV as its only sound track; tests export it and read back track counts, durations,
 * frames and frame lengths. Other tests edit export settings through the settings dialog, and copy
 * pixels between Java images and QuickTime pictures and graphics worlds in several pixel formats.
 * Colour checks go through near wherever a codec or a conversion may change values slightly.
 */
package com.t4l.qt;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import quicktime.qd.Pict;
import quicktime.qd.QDConstants;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.movies.Movie;

import com.t4l.Application;
import com.t4l.animation.MovieUtilities;
import com.t4l.audio.AudioEntry;
import com.t4l.audio.AudioTrack;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackPanel;
import com.t4l.visual.VisualAnimation;
import com.t4l.visual.VisualAnimationTest;

public class QTUtilsTest {
	static final Color[] RGB = { Color.red, Color.green, Color.blue };

	@BeforeClass
	public static void start() {
		new Application.StubApplication("QTUtilsTest");
	}

	/** A mono 22.05 kHz WAV of the given length. */
	public static File wav(String name, double seconds) throws Exception {
		// 22050 Hz, 16-bit, mono, signed, little-endian, with all-zero samples, so the sound is
		// silence. The seconds are truncated to whole samples before doubling, so one second gives
		// 44100 bytes and 22050 frames.
		AudioFormat f = new AudioFormat(22050, 16, 1, true, false);
		byte[] b = new byte[(int) (seconds * 22050) * 2];
		File file = new File("target/home/" + name);
		file.getParentFile().mkdirs();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), f, b.length / 2), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** Red, green and blue frames of 0.1, 0.2 and 0.3 s, with a one-second sound track. */
	static VisualAnimation animation() throws Exception {
		final AudioEntry clip = new AudioEntry(wav("clip.wav", 1));
		// Reports one audio track that contains "sound" and holds the clip, so an export also
		// writes a sound track.
		return new VisualAnimation(null, VisualAnimationTest.gif("qt.gif", RGB, new int[] { 10, 20, 30 }, 0), null) {
			public int getAudioTrackCount() {
				return 1;
			}

			public AudioTrack getAudioTrack(int i) {
				return new AudioTrack() {
					public boolean containsDataType(String type) {
						return "sound".equals(type);
					}

					public AudioEntry[] getAudioEntries() {
						return new AudioEntry[] { clip };
					}
				};
			}
		};
	}

	static boolean near(Color a, int rgb) {
		Color b = new Color(rgb);
		// Allows a summed red, green and blue difference of up to 59.
		return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen()) + Math.abs(a.getBlue() - b.getBlue()) < 60;
	}

	@Test
	public void exportsAnAnimationThatReadsBackFrameByFrame() throws Exception {
		assertTrue(MovieUtilities.isAvailable("mov"));
		assertTrue(MovieUtilities.supportsReadingFileType("mp4"));
		File dest = new File("target/home/export.avi");
		FeedbackPanel monitor = new FeedbackPanel("", 0, 100);
		MovieUtilities.exportMovie(animation(), monitor, "avi", null, false, dest);
		// The monitor must reach 100 when the export ends; the movie must have one video and one
		// sound track.
		assertEquals(100, monitor.getProgress());
		Movie movie = MiscQT.readMovie(dest);
		assertEquals(2, movie.getTrackCount());
		assertEquals(600, movie.getDuration()); // the sound track, one second at 600 a second

		QTFrameImporter frames = (QTFrameImporter) MovieUtilities.getFrameImporter(dest);
		assertEquals(3, frames.getFrameCount());
		for (int i = 0; i < 3; i++) {
			BufferedImage frame = frames.getFrame(i);
			assertEquals(8, frame.getWidth());
			assertTrue(near(RGB[i], frame.getRGB(4, 3)));
			// Lengths are in 600ths of a second: 60, 120 and 180 are 0.1, 0.2 and 0.3 seconds.
			assertEquals(60 * (i + 1), frames.getFrameLength(i));
		}
		// A file without video gives no frame importer.
		assertNull(MovieUtilities.getFrameImporter(new File("target/home/clip.wav")));

		// m4v without settings is exported as well
		File m4v = new File("target/home/export.m4v");
		new QTUtils().exportMovie(animation(), null, "m4v", null, false, m4v, PreferenceManager.roaming);
		assertEquals(3, new QTFrameImporter(m4v).getFrameCount());
	}

	@Test
	public void exportSettingsAreEditedStoredAndDescribed() throws Exception {
		PreferenceManager prefs = PreferenceManager.roaming;
		// With the stored settings removed, the description is the default video codec, the audio
		// format and a null third entry.
		prefs.remove("qtexporter.mov");
		QTUtils qt = new QTUtils();
		assertArrayEquals(new Object[] { "Animation", "16-bit Little-Endian, Mono, 22.05 kHz", null }, qt.getDescription("mov", null, prefs));
		// The settings dialog is opened with invokeLater because it blocks, and showing waits
		// until the window with that title appears.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MovieUtilities.changeMovieSettings("mov", null, null, null, true);
			}
		});
		final JDialog settings = (JDialog) com.t4l.Dialogs.showing("Export Settings");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JComboBox) com.t4l.Dialogs.find(settings.getContentPane(), JComboBox.class, null)).setSelectedItem("Photo - JPEG");
				java.awt.Container buttons = (java.awt.Container) settings.getContentPane().getComponent(1);
				((AbstractButton) buttons.getComponent(1)).doClick(); // OK
			}
		});
		// Polls up to 100 times at 50 ms, because the setting is written after the dialog closes.
		for (int i = 0; i < 100 && prefs.getString("qtexporter.mov", null) == null; i++) Thread.sleep(50);
		assertEquals("video=Photo - JPEG", prefs.getString("qtexporter.mov", null));
		assertEquals("video=Photo - JPEG", qt.getAtomData("mov", null, prefs));
		assertEquals("Photo - JPEG", qt.getDescription("mov", null, prefs)[0]);
		prefs.remove("qtexporter.mov");
	}

	@Test
	public void picturesAndGraphicsWorldsCopyExactlyInEveryFormat() throws Exception {
		BufferedImage image = new BufferedImage(5, 4, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 20; i++)
			image.setRGB(i % 5, i / 5, 0xff000000 | (i * 12) << 16 | (255 - i * 10) << 8 | i);
		int[] formats = { 32, QDConstants.k32ABGRPixelFormat, QDConstants.k32BGRAPixelFormat, QDConstants.k32RGBAPixelFormat,
				24, QDConstants.k24BGRPixelFormat };
		for (int f = 0; f < formats.length; f++) {
			QTImage q = new QTImage(new Dimension(5, 4), new QDGraphics(formats[f], new QDRect(5, 4)));
			q.drawPict(new Pict(image));
			// Each pixel format must copy exactly, and getImage must return the same cached object
			// until something changes.
			BufferedImage copy = q.getImage();
			assertSame(copy, q.getImage());
			for (int i = 0; i < 20; i++)
				assertEquals(image.getRGB(i % 5, i / 5), copy.getRGB(i % 5, i / 5));
			q.setFlipHorizontal(true);
			// With horizontal flipping, the left pixel of the top row appears at its right end.
			assertEquals(image.getRGB(0, 0), q.getImage().getRGB(4, 0));
		}
		assertEquals(image.getRGB(3, 2), QTImage.getImageFromPict(new Pict(image), null).getRGB(3, 2));

		QTImage blank = new QTImage(new Dimension(2, 2));
		// A fresh image has no alpha anywhere, so it comes back as opaque black.
		assertEquals(0xff000000, blank.getImage().getRGB(1, 1)); // no alpha anywhere: made opaque
		blank.drawPict(new Pict(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB) {
			{
				setRGB(0, 0, 0xffffffff);
			}
		}));
		// Pixel (1, 1) was not painted by the picture; setMinimumAlpha must raise its alpha to
		// exactly 100.
		blank.setMinimumAlpha(100);
		assertEquals(100, blank.getImage().getRGB(1, 1) >>> 24);
		try {
			// A zero width must be refused with a RuntimeException.
			new QTImage(new Dimension(0, 3));
			fail();
		} catch (RuntimeException e) {
		}

		QDGraphics g = new QDGraphics(new QDRect(5, 4));
		QTImage.paintImageInGWorld(image, g);
		// Painting into a default-format graphics world is checked only with near, not exactly.
		assertTrue(near(new Color(image.getRGB(2, 2)), new QTImage(new Dimension(5, 4), g).getImage().getRGB(2, 2)));
	}

	@Test
	public void aVideoTrackHasOneSamplePerFrameAndStopsWhenTheMonitorIsDone() throws Exception {
		VisualAnimation anim = animation();
		Movie movie = new Movie();
		QTVideoData.addVideoTrack(movie, anim, null, null);
		assertEquals(8, movie.getBounds().getWidth());
		// 360 is 60 + 120 + 180, one sample per frame in 600ths of a second.
		assertEquals(360, movie.getDuration());
		// a frame that paints nothing does not show the frame before it
		VisualAnimation blankSecond = new VisualAnimation(null, VisualAnimationTest.gif("blank.gif", RGB, new int[] { 10, 20, 30 }, 0), null) {
			public java.awt.Rectangle[] paint(java.awt.Graphics2D g, int f) {
				return f == 1 ? new java.awt.Rectangle[0] : super.paint(g, f);
			}
		};
		QDGraphics gw = new QDGraphics(new QDRect(8, 6));
		// Painting frames 0 and then 1 into the same world must not leave frame 0's red in the
		// centre.
		QTVideoData.paintAnimationInGWorld(blankSecond, gw, 0);
		QTVideoData.paintAnimationInGWorld(blankSecond, gw, 1);
		assertFalse(near(Color.red, new QTImage(new Dimension(8, 6), gw).getImage().getRGB(4, 3)));

		FeedbackPanel done = new FeedbackPanel("", 0, 100);
		// A monitor that is already cancelled must stop the track with the message "User
		// cancelled.".
		done.cancel();
		try {
			QTVideoData.addVideoTrack(new Movie(), anim, done, null);
			fail();
		} catch (Exception e) {
			assertEquals("User cancelled.", e.getMessage());
		}
	}
}
