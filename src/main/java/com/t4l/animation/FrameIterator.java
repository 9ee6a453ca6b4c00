package com.t4l.animation;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import com.t4l.audio.AudioTrack;

/**
 * The frames of a movie, read one after another.
 */
public abstract class FrameIterator implements FrameImporter {
	public abstract boolean hasNext();

	/** The next frame, in dest when it fits; null at the end. */
	public abstract BufferedImage nextFrame(BufferedImage dest);

	public abstract Dimension getSize();

	/** The length of a frame in units of getTimeScale(). */
	public abstract int getFrameLength(int frame);

	public abstract int getTimeScale();

	public abstract int getImageType();

	public abstract AudioTrack[] getAudioTracks();

	public abstract void dispose();
}
