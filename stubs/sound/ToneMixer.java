/*
 * Gives javax.sound a mixer whose capture line produces a sine tone paced by the wall clock rather
 * than by hardware.
 */
package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card's capture input, which this machine lacks: a javax.sound mixer with
 * one capture line that hears a steady 440 Hz tone, delivered at the pace of real time. It is
 * installed by listing this class in META-INF/services/javax.sound.sampled.spi.MixerProvider (the
 * tests do).
 */
public class ToneMixer extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Tone", "stand-in", "A capture line that hears a tone", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO)
			throw new IllegalArgumentException();
		return new Device();
	}

	/** The mixer and its capture line in one. */
	static class Device implements Mixer, TargetDataLine {
		static final DataLine.Info LINE = new DataLine.Info(TargetDataLine.class, new AudioFormat(22050, 16, 1, true, false));
		AudioFormat format = LINE.getFormats()[0];
		boolean open, running;
		long frames, startedAt;

		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[] { LINE }; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0]; }
		public boolean isLineSupported(Line.Info info) { return info.matches(LINE) || LINE.matches(info); }
		public Line getLine(Line.Info info) {
			if (!isLineSupported(info))
				throw new IllegalArgumentException("No line " + info);
			return new Device();
		}
		public int getMaxLines(Line.Info info) { return -1; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
		public void unsynchronize(Line[] lines) { }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

		public Line.Info getLineInfo() { return LINE; }
		public void open() { open = true; }
		/**
		 * Any format is accepted without a check, whereas a javax.sound line's open throws
		 * IllegalArgumentException when the format is invalid or not supported.
		 */
		public void open(AudioFormat f) { format = f; open = true; }
		public void open(AudioFormat f, int bufferSize) { open(f); }
		public void close() { open = running = false; }
		public boolean isOpen() { return open; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type type) { return false; }
		public Control getControl(Control.Type type) { throw new IllegalArgumentException(); }
		/**
		 * Listeners are ignored, so no OPEN, START, STOP or CLOSE events reach them, unlike a
		 * javax.sound line, which sends these LineEvents to its listeners.
		 */
		public void addLineListener(LineListener l) { }
		public void removeLineListener(LineListener l) { }

		public synchronized void start() {
			running = true;
			startedAt = System.currentTimeMillis() - frames * 1000 / (long) format.getFrameRate();
		}
		public synchronized void stop() { running = false; }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public void drain() { }
		public void flush() { }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return (int) format.getFrameRate() * format.getFrameSize(); }
		public int available() {
			long due = (System.currentTimeMillis() - startedAt) * (long) format.getFrameRate() / 1000;
			return running ? (int) Math.max(0, due - frames) * format.getFrameSize() : 0;
		}
		public int getFramePosition() { return (int) frames; }
		public long getLongFramePosition() { return frames; }
		public long getMicrosecondPosition() { return frames * 1000000 / (long) format.getFrameRate(); }
		public float getLevel() { return 0.5f; }

		/** 16-bit signed samples of the tone, waiting until they are due; 0 once stopped. */
		public int read(byte[] b, int off, int len) {
			int size = format.getFrameSize(), n = 0;
			while (running && n + size <= len) {
				if (available() < size) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
					continue;
				}
				short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * frames / format.getFrameRate()));
				for (int c = 0; c < format.getChannels(); c++) {
					b[off + n++] = (byte) (format.isBigEndian() ? s >> 8 : s);
					b[off + n++] = (byte) (format.isBigEndian() ? s : s >> 8);
				}
				frames++;
			}
			return n;
		}
	}
}
