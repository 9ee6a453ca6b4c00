package quicktime.std.movies;

import java.util.Vector;

import quicktime.QTObject;
import quicktime.std.movies.media.Media;

/**
 * Stand-in for QuickTime for Java's Track: its media and the edits that place parts of the media
 * on the movie's time line, each {track start in movie units, media time, media duration}.
 */
public class Track extends QTObject {
	Media media;
	int movieScale;
	int width, height;
	Vector edits = new Vector();

	Track(int movieScale, int width, int height) {
		this.movieScale = movieScale;
		this.width = width;
		this.height = height;
	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	public void insertMedia(int trackStart, int mediaTime, int mediaDuration, float rate) {
		edits.add(new int[] { trackStart, mediaTime, mediaDuration });
	}

	/** Copies srcDuration movie units from srcIn of this track to dstIn of dst, which shares this media. */
	public void insertSegment(Track dst, int srcIn, int srcDuration, int dstIn) {
		dst.media = media;
		for (int i = 0; i < edits.size(); i++) {
			int[] e = (int[]) edits.get(i);
			int s = Math.max(e[0], srcIn), end = Math.min(e[0] + toMovie(e[2]), srcIn + srcDuration);
			if (end > s)
				dst.edits.add(new int[] { dstIn + (int) ((long) (s - srcIn) * dst.movieScale / movieScale),
						e[1] + toMedia(s - e[0]), toMedia(end - s) });
		}
	}

	int toMovie(int mediaTicks) {
		return (int) Math.round((double) mediaTicks * movieScale / media.getTimeScale());
	}

	int toMedia(int movieTicks) {
		return (int) Math.round((double) movieTicks * media.getTimeScale() / movieScale);
	}

	int getDuration() {
		int d = 0;
		for (int i = 0; i < edits.size(); i++) {
			int[] e = (int[]) edits.get(i);
			d = Math.max(d, e[0] + toMovie(e[2]));
		}
		return d;
	}

	/** Removes [start, start + dur) of the time line; what follows moves back by dur. */
	void deleteSegment(int start, int dur) {
		Vector kept = new Vector();
		for (int i = 0; i < edits.size(); i++) {
			int[] e = (int[]) edits.get(i);
			int end = e[0] + toMovie(e[2]);
			if (e[0] < start)
				kept.add(new int[] { e[0], e[1], toMedia(Math.min(end, start) - e[0]) });
			if (end > start + dur) {
				int s = Math.max(e[0], start + dur);
				kept.add(new int[] { s - dur, e[1] + toMedia(s - e[0]), toMedia(end - s) });
			}
		}
		edits = kept;
	}
}
