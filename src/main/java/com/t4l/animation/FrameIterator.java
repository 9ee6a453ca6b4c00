package com.t4l.animation;

/**
 * The frames of a movie, read one after another.
 */
public abstract class FrameIterator implements FrameImporter {
}
