package com.t4l.qt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.movies.Movie;
import quicktime.std.movies.TimeInfo;

import com.t4l.animation.FrameImporter;

/**
 * The frames of a movie that QuickTime reads, in order, with their lengths.
 */
public class QTFrameImporter implements FrameImporter {
	Movie movie;
	QTImage image;
	/** The start and the length of each frame, in movie time units. */
	Vector times = new Vector();

	public QTFrameImporter(File file) throws Exception {
		movie = MiscQT.readMovie(file);
		QDRect bounds = movie.getBounds();
		QDGraphics g = new QDGraphics(bounds);
		movie.setGWorld(g);
		image = new QTImage(new java.awt.Dimension(bounds.getWidth(), bounds.getHeight()), g);
		int[] video = { quicktime.util.QTUtils.toOSType("vide") };
		TimeInfo t = movie.getNextInterestingTime(0x2001, video, 0, 1);
		while (t.time >= 0) {
			times.add(t);
			t = movie.getNextInterestingTime(1, video, t.time, 1);
		}
	}

	public int getFrameCount() {
		return times.size();
	}

	public BufferedImage getFrame(int i) throws Exception {
		movie.setTimeValue(((TimeInfo) times.get(i)).time);
		movie.update();
		BufferedImage copy = new BufferedImage(image.d.width, image.d.height, BufferedImage.TYPE_INT_ARGB);
		image.updateImage(copy);
		return copy;
	}

	/** The length of frame i in the movie's time units (600 a second for movies made here). */
	public int getFrameLength(int i) {
		return ((TimeInfo) times.get(i)).duration;
	}
}
