package quicktime.std.movies.media;

import java.io.Serializable;

/** Stand-in for QuickTime for Java's SoundDescription: the format of sound samples. */
public class SoundDescription implements Serializable {
	int dataFormat, channels;
	double sampleRate;

	public SoundDescription(int dataFormat, int channels, double sampleRate) {
		this.dataFormat = dataFormat;
		this.channels = channels;
		this.sampleRate = sampleRate;
	}

	public int getDataFormat() {
		return dataFormat;
	}

	public int getNumberOfChannels() {
		return channels;
	}

	public double getSampleRate() {
		return sampleRate;
	}
}
