package quicktime.std.movies;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.qd.PixMap;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.std.image.ImageDescription;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.MusicMedia;
import quicktime.std.movies.media.SoundDescription;
import quicktime.std.movies.media.SoundMedia;
import quicktime.std.movies.media.VideoMedia;
import quicktime.util.QTUtils;

/**
 * Stand-in for QuickTime for Java's Movie. Its tracks and their samples are kept in memory and
 * saved in a container of the stand-in's own ("QTSTANDIN" and the serialized tracks). fromFile
 * also opens WAV, AIFF and AU files (one sound track) and MIDI files (one music track). Playing
 * makes no sound: the clock runs with wall time times the rate, within [0, duration].
 */
public class Movie extends QTObject {
	static final byte[] MAGIC = "QTSTANDIN".getBytes();

	int timeScale = 600;
	Vector tracks = new Vector();
	/** The exporter type that wrote the file; 0 for flatten. */
	int writtenBy;
	transient float rate, preferredRate = 1, volume = 1;
	transient int baseTime;
	transient long baseMillis;
	transient QDGraphics gWorld;

	public Movie() {
	}

	public static Movie fromFile(OpenMovieFile file) throws QTException {
		File f = file.getFile();
		try {
			InputStream in = new FileInputStream(f);
			byte[] head = new byte[MAGIC.length];
			int n = in.read(head);
			if (n == MAGIC.length && Arrays.equals(head, MAGIC)) {
				ObjectInputStream oin = new ObjectInputStream(in);
				Movie m = new Movie();
				m.timeScale = oin.readInt();
				m.writtenBy = oin.readInt();
				m.tracks = (Vector) oin.readObject();
				oin.close();
				return m;
			}
			in.close();
		} catch (Exception e) {
			throw new QTException(-2048);
		}
		Movie m = new Movie();
		try {
			Sequence s = MidiSystem.getSequence(f);
			Track t = m.addTrack(0, 0, 1);
			MusicMedia media = new MusicMedia(t, 600);
			int ticks = (int) (s.getMicrosecondLength() * 600 / 1000000);
			media.addSample(read(f), ticks, null);
			t.insertMedia(0, 0, ticks, 1);
			return m;
		} catch (Exception e) {
		}
		try {
			AudioFileFormat ff = AudioSystem.getAudioFileFormat(f);
			AudioFormat af = ff.getFormat();
			Track t = m.addTrack(0, 0, 1);
			SoundMedia media = new SoundMedia(t, (int) af.getSampleRate());
			int frames = ff.getFrameLength();
			media.addSample(read(f), frames, new SoundDescription(format(af), af.getChannels(), af.getSampleRate()));
			t.insertMedia(0, 0, frames, 1);
			return m;
		} catch (Exception e) {
			throw new QTException(-2048);
		}
	}

	static byte[] read(File f) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(f);
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	static int format(AudioFormat f) {
		AudioFormat.Encoding e = f.getEncoding();
		String t = e.equals(AudioFormat.Encoding.PCM_UNSIGNED) ? "raw " : e.equals(AudioFormat.Encoding.ULAW) ? "ulaw"
				: e.equals(AudioFormat.Encoding.ALAW) ? "alaw" : f.isBigEndian() || f.getSampleSizeInBits() == 8 ? "twos" : "sowt";
		return QTUtils.toOSType(t);
	}

	/** Saves the movie as the stand-in's container. */
	public void write(File f, int writtenBy) throws QTException {
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(MAGIC);
			ObjectOutputStream oout = new ObjectOutputStream(out);
			oout.writeInt(timeScale);
			oout.writeInt(writtenBy);
			oout.writeObject(tracks);
			oout.close();
		} catch (IOException e) {
			throw new QTException(-36);
		}
	}

	public static Movie createMovieFile(QTFile file, int creator, int flags) throws QTException {
		Movie m = new Movie();
		m.write(file, 0);
		return m;
	}

	public static void taskAll(int ms) {
	}

	public Movie flatten(int flags, QTFile file, int creator, int scriptTag, int createFlags, int resId, String resName) throws StdQTException {
		try {
			write(file, 0);
			return fromFile(OpenMovieFile.asRead(file));
		} catch (QTException e) {
			throw new StdQTException(e.errorCode());
		}
	}

	public int getTimeScale() throws StdQTException {
		return timeScale;
	}

	public int getDuration() throws StdQTException {
		int d = 0;
		for (int i = 0; i < tracks.size(); i++)
			d = Math.max(d, ((Track) tracks.get(i)).getDuration());
		return d;
	}

	public synchronized int getTime() throws StdQTException {
		long t = baseTime + (long) ((System.currentTimeMillis() - baseMillis) * rate * timeScale / 1000);
		return (int) Math.max(0, Math.min(getDuration(), t));
	}

	public synchronized void setTimeValue(int time) throws StdQTException {
		baseTime = time;
		baseMillis = System.currentTimeMillis();
	}

	public void setSelection(int start, int duration) throws StdQTException {
	}

	public float getRate() throws StdQTException {
		return rate;
	}

	public synchronized void setRate(float rate) throws StdQTException {
		setTimeValue(getTime());
		this.rate = rate;
	}

	public void setPreferredRate(float rate) throws StdQTException {
		preferredRate = rate;
	}

	public void start() throws StdQTException {
		setRate(preferredRate);
	}

	public void stop() throws StdQTException {
		setRate(0);
	}

	public void setActive(boolean active) throws StdQTException {
	}

	/**
	 * Does nothing here. QuickTime uses preroll to prepare the media for playing at the given time
	 * and rate.
	 */
	public void preroll(int time, float rate) throws StdQTException {
	}

	public float getVolume() throws StdQTException {
		return volume;
	}

	public void setVolume(float volume) throws StdQTException {
		this.volume = volume;
	}

	/** Removes [start, start + duration) from every track; later samples move back. */
	public void deleteSegment(int start, int duration) throws StdQTException {
		for (int i = 0; i < tracks.size(); i++)
			((Track) tracks.get(i)).deleteSegment(start, duration);
	}

	public int getTrackCount() throws StdQTException {
		return tracks.size();
	}

	/** Tracks are numbered from 1. */
	public Track getIndTrack(int index) throws StdQTException {
		return (Track) tracks.get(index - 1);
	}

	public Track addTrack(float width, float height, float volume) throws StdQTException {
		Track t = new Track(timeScale, (int) width, (int) height);
		tracks.add(t);
		return t;
	}

	/** The size of the largest visual track. */
	public QDRect getBounds() throws StdQTException {
		// Takes only the largest track width and height, measured from 0,0. QuickTime's movie box
		// also follows each track's position and matrix.
		int w = 0, h = 0;
		for (int i = 0; i < tracks.size(); i++) {
			w = Math.max(w, ((Track) tracks.get(i)).width);
			h = Math.max(h, ((Track) tracks.get(i)).height);
		}
		return new QDRect(w, h);
	}

	public void setGWorld(QDGraphics g) throws StdQTException {
		gWorld = g;
	}

	/** Draws the video frame at the current time into the graphics world. */
	public void update() throws StdQTException {
		Track t = videoTrack();
		if (gWorld == null || t == null)
			return;
		int i = sampleAt(t, getTime());
		if (i < 0)
			return;
		try {
			BufferedImage image = ((ImageDescription) t.media.descriptions.get(i)).decode((byte[]) t.media.samples.get(i));
			PixMap p = gWorld.getPixMap();
			for (int k = 0; k < p.getWidth() * p.getHeight(); k++)
				p.setARGB(k, image.getRGB(k % p.getWidth(), k / p.getWidth()));
		} catch (IOException e) {
			throw new StdQTException(-8969);
		}
	}

	/**
	 * The next video sample that starts after time (or at it, with flag 0x2000), as its start and
	 * duration in movie units; time -1 when there is none.
	 */
	public TimeInfo getNextInterestingTime(int flags, int[] types, int time, float rate) throws StdQTException {
		// The types and rate arguments are ignored, so only video samples count. QuickTime looks
		// at the media types it is asked for.
		Track t = videoTrack();
		if (t != null && t.edits.size() > 0) {
			int start = ((int[]) t.edits.get(0))[0], media = 0;
			for (int i = 0; i < t.media.durations.size(); i++) {
				int d = ((Integer) t.media.durations.get(i)).intValue();
				int s = start + t.toMovie(media), e = start + t.toMovie(media + d);
				if (s > time || (s == time && (flags & 0x2000) != 0))
					return new TimeInfo(s, e - s);
				media += d;
			}
		}
		return new TimeInfo(-1, 0);
	}

	Track videoTrack() {
		for (int i = 0; i < tracks.size(); i++)
			if (((Track) tracks.get(i)).media instanceof VideoMedia)
				return (Track) tracks.get(i);
		return null;
	}

	int sampleAt(Track t, int time) {
		if (t.edits.size() == 0)
			return -1;
		int media = t.toMedia(time - ((int[]) t.edits.get(0))[0]), at = 0;
		Media m = t.media;
		for (int i = 0; i < m.durations.size(); i++) {
			at += ((Integer) m.durations.get(i)).intValue();
			if (media < at)
				return i;
		}
		return m.durations.size() - 1;
	}
}
