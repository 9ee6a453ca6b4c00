package com.t4l.audio;

/**
 * A sound track of an animation.
 */
public interface AudioTrack {
}
