package quicktime.std.movies.media;

import quicktime.std.image.ImageDescription;
import quicktime.std.movies.Track;
import quicktime.util.QTHandle;

/** Stand-in for QuickTime for Java's VideoMedia: compressed frames. */
public class VideoMedia extends Media {
	public VideoMedia(Track track, int timeScale) {
		super(track, timeScale, "vide");
	}

	public void beginEdits() {
	}

	public void endEdits() {
	}

	/** Copies size bytes from offset of the handle as count samples of duration each. */
	public void addSample(QTHandle data, int offset, int size, int duration, ImageDescription description, int count, int flags) {
		byte[] b = new byte[size];
		System.arraycopy(data.getBytes(), offset, b, 0, size);
		for (int i = 0; i < count; i++)
			addSample(b, duration, description);
	}

	public ImageDescription getImageDescription(int index) {
		return (ImageDescription) getDescription(index);
	}
}
