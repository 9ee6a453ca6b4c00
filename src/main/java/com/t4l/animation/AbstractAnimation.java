package com.t4l.animation;

import java.io.File;

/**
 * What animations have in common: the length from the frame lengths, and no sound files.
 */
public abstract class AbstractAnimation implements Animation {
	/** In seconds. */
	public double getLength() {
		int scale = getPreferredTimeScale();
		double d = 0;
		for (int i = 0; i < getFrameCount(); i++)
			d += getFrameLength(i, scale);
		return d / scale;
	}

	public File[] getAudioFiles() {
		return new File[0];
	}
}
