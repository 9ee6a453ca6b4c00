package com.t4l.audio;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.event.ChangeListener;

/**
 * Plays, edits and records sound clips.
 */
public interface AudioToolkit {
	public boolean deleteClip(AudioEntry audio, double startTime, double duration) throws Exception;

	public void shutdown();

	public boolean playClip(AudioEntry audio, long systemStartingTime, double pos, double rangeStart,
			double rangeStop, float rate, ChangeListener listener) throws Exception;

	public String getDataType(AudioEntry audio);

	public boolean play(AudioEntry audio, boolean blocking, long startTime, double duration) throws Exception;

	public boolean stop(AudioEntry entry);

	public double getNaturalDuration(AudioEntry audio) throws Exception;

	public AudioEntry record(JFrame host) throws Exception;

	public AudioEntry createAudioEntry(File file, String name) throws Exception;

	public boolean copyClip(AudioEntry audio, double startTime, double duration);

	public boolean cutClip(AudioEntry audio, double startTime, double duration);

	public boolean pasteClip(AudioEntry audio, double insertionPoint);

	public String[] getReadableFileTypes();
}
