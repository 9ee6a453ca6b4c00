package com.t4l.audio;

/**
 * Plays, edits and records sound clips.
 */
public interface AudioToolkit {
}
