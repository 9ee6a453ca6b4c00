package com.t4l.audio;

/**
 * Sounds of a document.
 */
public class AudioUtilities {
    /** The canvas value that holds the page's AudioEntry. */
    public static String KEY_AUDIO = "audio";
}
