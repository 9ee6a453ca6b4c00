package com.t4l.audio;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.Serializable;

import quicktime.std.movies.Movie;

import com.t4l.qt.MiscQT;

/**
 * A sound attached to a page: the canvas value AudioUtilities.KEY_AUDIO. It places the file's
 * sound on a time line: from its start time, for its duration (seconds), at its rate, looping
 * when asked.
 */
public class AudioEntry implements Serializable {
    private static long lastID = 0;

    protected File file;
    String name;
    long uniqueID;
    double startTime = 0, naturalDuration = -1;
    float rate = 1;
    boolean looping = false;
    PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    /** The first argument is kept for callers that number their entries; IDs are unique regardless. */
    public AudioEntry(int id, File file, String name) {
        synchronized (AudioEntry.class) {
            uniqueID = ++lastID;
        }
        this.file = file;
        this.name = name;
    }

    public AudioEntry() {
        this(0, null, null);
    }

    public AudioEntry(File file) {
        this(0, file, file.getName());
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
        naturalDuration = -1;
    }

    public long getUniqueID() {
        return uniqueID;
    }

    public String getName() {
        return name;
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * The length of the file's sound in seconds, measured through javax.sound, or as a movie (-1
     * when it cannot be read).
     */
    public double getNaturalDuration() {
        if (naturalDuration < 0) {
            try {
                javax.sound.sampled.AudioFileFormat f = javax.sound.sampled.AudioSystem.getAudioFileFormat(file);
                naturalDuration = f.getFrameLength() / (double) f.getFormat().getFrameRate();
            } catch (Exception e) {
                try {
                    naturalDuration = javax.sound.midi.MidiSystem.getSequence(file).getMicrosecondLength() / 1000000.0;
                } catch (Exception e2) {
                    try {
                        Movie movie = MiscQT.readMovie(file);
                        naturalDuration = movie.getDuration() / (double) movie.getTimeScale();
                        movie.disposeQTObject();
                    } catch (Exception e3) {
                        return -1;
                    }
                }
            }
        }
        return naturalDuration;
    }

    /** The length on the time line in seconds: the natural duration. */
    public double getDuration() {
        return getNaturalDuration();
    }

    public float getRate() {
        return rate;
    }

    /** Where the clip starts on the time line, in seconds. */
    public double getStartTime() {
        return startTime;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listeners.addPropertyChangeListener(l);
    }
}
