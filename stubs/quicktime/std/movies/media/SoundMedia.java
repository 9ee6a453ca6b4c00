package quicktime.std.movies.media;

import quicktime.std.movies.Track;

/** Stand-in for QuickTime for Java's SoundMedia: one sample holding a whole sound file, its duration in sample frames. */
public class SoundMedia extends Media {
	public SoundMedia(Track track, int timeScale) {
		super(track, timeScale, "soun");
	}

	public SoundDescription getSoundDescription(int index) {
		return (SoundDescription) getDescription(index);
	}
}
