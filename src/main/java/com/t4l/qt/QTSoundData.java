package com.t4l.qt;

import java.io.IOException;

import quicktime.QTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.MusicMedia;
import quicktime.std.movies.media.SoundMedia;

import com.t4l.audio.AudioEntry;
import com.t4l.audio.AudioTrack;

/**
 * Adds the sound of clips to movies.
 */
public class QTSoundData {
	/** Adds every clip of the track; see addAudioEntryToMovie. */
	public static void addAudioTrackToMovie(AudioTrack track, Movie movie, boolean b, String dataType) throws QTException,
			IOException {
		AudioEntry[] entries = track.getAudioEntries();
		for (int i = 0; i < entries.length; i++)
			addAudioEntryToMovie(entries[i], movie, b, dataType);
	}

	/**
	 * Inserts the clip's sound into the movie from the clip's start time for its duration, as new
	 * tracks: with dataType "music" only MIDI music, with null every sound and music track.
	 */
	public static void addAudioEntryToMovie(AudioEntry entry, Movie movie, boolean b, String dataType) throws QTException,
			IOException {
		Movie clip = MiscQT.readMovie(entry.getFile());
		for (int i = 1; i <= clip.getTrackCount(); i++) {
			Track source = clip.getIndTrack(i);
			Media media = source.getMedia();
			if (media instanceof MusicMedia || (dataType == null && media instanceof SoundMedia)) {
				int duration = (int) Math.min(clip.getDuration(), entry.getDuration() * clip.getTimeScale());
				source.insertSegment(movie.addTrack(0, 0, 1), 0, duration, (int) (entry.getStartTime() * movie.getTimeScale()));
			}
		}
		clip.disposeQTObject();
	}
}
