/*
 * Checks the static MovieUtilities registry in one test whose call order matters. After
 * initialize() a GIF file can be read, but exporting to gif throws. A MovToolkit added with
 * addMovieToolkit then takes MOV exports, the settings change and shutdown. The toolkit's record
 * string is checked only after shutdown. Its cancel flag then shows that a UserCancelledException
 * thrown by the toolkit reaches the caller.
 */
package com.t4l.animation;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.t4l.UserCancelledException;
import com.t4l.gif.GifMovieToolkit;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackMonitor;

public class MovieUtilitiesTest {
	/** A toolkit that reads and writes "mov" and records what it was asked. */
	static class MovToolkit implements MovieToolkit {
		/**
		 * Gets one word appended per call, so a single comparison checks both which calls arrived
		 * and in what order.
		 */
		String did = "";
		/**
		 * When set, exportMovie throws before it records anything, as if the user cancelled the
		 * export.
		 */
		boolean cancel;

		public String[] getReadableFileTypes() { return new String[] { "MOV" }; }
		public String[] getWriteableFileTypes() { return new String[] { "MOV" }; }
		public boolean changeMovieSettings(String type, String settings, Frame host, Animation a, PreferenceManager p) {
			did += "settings ";
			return true;
		}
		public FrameImporter getFrameImporter(File file) { return null; }
		public void shutdown() { did += "shutdown "; }
		public File exportMovie(Animation a, FeedbackMonitor m, String type, String settings, boolean prompt, File dest, PreferenceManager p) {
			if (cancel) throw new UserCancelledException();
			did += "export " + a.getName() + " ";
			return dest;
		}
	}

	/**
	 * Used by every export call; the assertions expect its name to be Untitled.
	 */
	static Animation animation = new DummyAnimation();

	@Test
	public void toolkitsReadWriteAndExport() throws Exception {
		MovieUtilities.initialize();
		// An upper-case extension is still accepted by the filter.
		assertTrue(MovieUtilities.getFilenameFilter().accept(null, "a.GIF"));
		// The test expects gif not to be available, and an export to it throws below, although the
		// importer below still reads the file.
		assertFalse(MovieUtilities.isAvailable("gif"));
		File gif = new File("target/home/one.gif");
		gif.getParentFile().mkdirs();
		// A 4x3 single-image GIF, so the importer should report one frame of width 4.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "gif", gif);
		GifMovieToolkit.GifFrameImporter importer = (GifMovieToolkit.GifFrameImporter) MovieUtilities.getFrameImporter(gif);
		assertEquals(1, importer.getFrameCount());
		assertEquals(4, importer.getFrame(0).getWidth());
		// A file type that no toolkit reads gives null, not an exception.
		assertNull(MovieUtilities.getFrameImporter(new File("x.txt")));

		// The exception's message is expected to quote the animation's name.
		try {
			MovieUtilities.exportMovie(animation, null, "gif", null, false, new File("x.gif"));
			fail();
		} catch (UnsupportedOperationException e) {
			assertTrue(e.getMessage().contains("\"Untitled\""));
		}
		MovToolkit mov = new MovToolkit();
		MovieUtilities.addMovieToolkit(mov);
		assertTrue(MovieUtilities.isAvailable("MOV"));
		assertTrue(MovieUtilities.supportsReadingFileType("mov"));
		MovieUtilities.exportMovie(animation, null, "MOV", null, false, new File("x.mov"));
		MovieUtilities.changeMovieSettings("MOV", null, null, animation, true);
		MovieUtilities.shutdown();
		// The calls reached the toolkit in the order export, settings, shutdown.
		assertEquals("export Untitled settings shutdown ", mov.did);
		mov.cancel = true;
		try {
			MovieUtilities.exportMovie(animation, null, "MOV", null, false, new File("x.mov"));
			fail();
		} catch (UserCancelledException e) {
		}
	}
}
