package quicktime.std.movies.media;

import quicktime.std.movies.Track;

/** Stand-in for QuickTime for Java's GenericMedia: media of another type. None is made here. */
public class GenericMedia extends Media {
	GenericMedia(Track track, int timeScale, String type) {
		super(track, timeScale, type);
	}

	public int getMediaType() {
		return getHandlerDescription().subType;
	}
}
