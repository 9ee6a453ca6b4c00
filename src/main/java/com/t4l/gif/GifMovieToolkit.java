/*
 * Reads GIF files only. getFrameImporter accepts a file by its name and returns null for any other
 * name. The importer opens the file as an ImageIO stream and keeps the first reader ImageIO offers
 * for it, then answers the frame count and each frame by index from that one reader. Writing
 * movies and changing movie settings throw UnsupportedOperationException, and an I/O failure while
 * opening is rethrown unchecked.
 */
package com.t4l.gif;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.t4l.animation.Animation;
import com.t4l.animation.FrameImporter;
import com.t4l.animation.MovieToolkit;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackMonitor;

/**
 * Reads the frames of (animated) GIF files through javax.imageio. It writes no movies.
 */
public class GifMovieToolkit implements MovieToolkit {
	public String[] getReadableFileTypes() {
		return new String[] { "gif" };
	}

	public String[] getWriteableFileTypes() {
		return new String[0];
	}

	public boolean changeMovieSettings(String type, String settings, Frame host,
			Animation animation, PreferenceManager prefs) {
		throw new UnsupportedOperationException();
	}

	public FrameImporter getFrameImporter(File file) {
		// The name is lower-cased first, so "ANIM.GIF" passes too.
		if (!file.getName().toLowerCase().endsWith(".gif")) return null;
		try {
			return new GifFrameImporter(file);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void shutdown() {
	}

	public File exportMovie(Animation animation, FeedbackMonitor monitor, String type,
			String settings, boolean promptSettings, File dest, PreferenceManager prefs) {
		throw new UnsupportedOperationException();
	}

	/** The frames of one GIF file. */
	public static class GifFrameImporter implements FrameImporter {
		ImageReader reader;

		GifFrameImporter(File file) throws IOException {
			ImageInputStream in = ImageIO.createImageInputStream(file);
			Iterator readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) throw new IOException("Not a GIF file: " + file);
			reader = (ImageReader) readers.next();
			// The one-argument setInput does not seek forward only, so frames can be read in any
			// order and more than once.
			reader.setInput(in);
		}

		public int getFrameCount() throws IOException {
			// Passing true lets the reader scan the whole stream to count frames when the count is
			// not known yet.
			return reader.getNumImages(true);
		}

		public BufferedImage getFrame(int i) throws IOException {
			// Indices start at 0, and an index outside the count throws IndexOutOfBoundsException.
			return reader.read(i);
		}
	}
}
