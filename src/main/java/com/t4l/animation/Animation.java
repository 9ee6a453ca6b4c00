package com.t4l.animation;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;

import com.t4l.audio.AudioTrack;

/**
 * A sequence of frames that can be exported as a movie.
 */
public interface Animation {
	public String getName();

	/** Renames the animation; true when it took the name. */
	public boolean setName(String name);

	/** The length in seconds. */
	public double getLength();

	public int getWidth();

	public int getHeight();

	public int getFrameCount();

	/** The time scale frame lengths are best given in, in units per second. */
	public int getPreferredTimeScale();

	/** The length of a frame in units of 1/timeScale seconds. */
	public int getFrameLength(int frame, int timeScale);

	/** Paints a whole frame; returns the areas that changed. */
	public Rectangle[] paint(Graphics2D g, int frame);

	public int getAudioTrackCount();

	public AudioTrack getAudioTrack(int index);

	/** The sound files of the animation; never null. */
	public File[] getAudioFiles();
}
