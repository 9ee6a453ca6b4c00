package com.t4l.animation;

/**
 * Reads the frames of a movie file.
 */
public interface FrameImporter {
}
