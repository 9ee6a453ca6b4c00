package com.t4l.audio;

/**
 * A sound track of an animation: clips placed on its time line.
 */
public interface AudioTrack {
    /** Whether a clip of the track holds data of the type ("music", "sound"). */
    public boolean containsDataType(String type);

    /** The clips of the track. */
    public AudioEntry[] getAudioEntries();
}
