package quicktime.std.movies.media;

import java.util.Vector;

import quicktime.QTObject;
import quicktime.std.movies.Track;
import quicktime.util.QTUtils;

/**
 * Stand-in for QuickTime for Java's Media: the samples of a track, kept in memory. Each sample is
 * its bytes, its duration in the media's time scale and its description.
 */
public class Media extends QTObject {
	int timeScale;
	String type;
	/** byte[] of each sample. */
	public Vector samples = new Vector();
	/** Integer duration of each sample. */
	public Vector durations = new Vector();
	/** The description (ImageDescription, SoundDescription) of each sample. */
	public Vector descriptions = new Vector();

	protected Media(Track track, int timeScale, String type) {
		this.timeScale = timeScale;
		this.type = type;
		if (track != null)
			track.setMedia(this);
	}

	public HandlerInfo getHandlerDescription() {
		return new HandlerInfo(QTUtils.toOSType(type));
	}

	public int getTimeScale() {
		return timeScale;
	}

	public int getDuration() {
		int d = 0;
		for (int i = 0; i < durations.size(); i++)
			d += ((Integer) durations.get(i)).intValue();
		return d;
	}

	public void addSample(byte[] data, int duration, Object description) {
		samples.add(data);
		durations.add(new Integer(duration));
		descriptions.add(description);
	}

	public int getSampleDescriptionCount() {
		Vector distinct = new Vector();
		for (int i = 0; i < descriptions.size(); i++)
			if (!distinct.contains(descriptions.get(i)))
				distinct.add(descriptions.get(i));
		return distinct.size();
	}

	/** The index'th distinct description, from 1. */
	protected Object getDescription(int index) {
		Vector distinct = new Vector();
		for (int i = 0; i < descriptions.size(); i++)
			if (!distinct.contains(descriptions.get(i)))
				distinct.add(descriptions.get(i));
		return distinct.get(index - 1);
	}
}
