package quicktime.std.movies.media;

import quicktime.std.movies.Track;

/** Stand-in for QuickTime for Java's MusicMedia: one sample holding a whole MIDI file. */
public class MusicMedia extends Media {
	public MusicMedia(Track track, int timeScale) {
		super(track, timeScale, "musi");
	}
}
