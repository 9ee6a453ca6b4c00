package com.t4l.animation;

/**
 * A sequence of frames that can be exported as a movie.
 */
public interface Animation {
	public String getName();
}
