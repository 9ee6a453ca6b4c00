package com.t4l.animation.export;

import com.t4l.animation.Animation;
import com.t4l.image.ImageIOToolkit;
import com.t4l.image.ImageUtilities;
import com.t4l.image.PngImageToolkit;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackMonitor;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.Buffer;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.FileTypeDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullDataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.protocol.PushDataSource;
import javax.swing.JFrame;

public class JMFAnimationExporter implements AnimationExporter {

	@Override
	public boolean isMovieTypeEditable(String movieType) {
		return false;
	}

	@Override
	public boolean editMovieType(String movieType, JFrame parent,
			Animation animation, PreferenceManager prefs) {
		return false;
	}

	@Override
	public Object[] getMovieTypeDescription(String movieType, PreferenceManager prefs) {
		return new Object[] { "Cinepak", "Unknown", null };
	}

	@Override
	public String[] getMovieTypes() {
		return new String[] { "avi" };
	}

	/**
	 * Wakes every thread blocked in waitForState whenever the processor posts an event. A closed
	 * event also marks the wait as failed.
	 */
	class StateListener implements ControllerListener {
		public void controllerUpdate(ControllerEvent ce) {

			// If there was an error during configure or
			// realize, the processor will be closed
			if (ce instanceof ControllerClosedEvent)
				stateFailed = true;

			// All controller events, send a notification
			// to the waiting thread in waitForState method.
			if (ce instanceof ControllerEvent) {
				synchronized (stateLock) {
					stateLock.notifyAll();
				}
			}

		}
	}

	Object stateLock = new Object();
	boolean stateFailed = false;

	/***
	 * Block until the processor has transitioned to the given state. Return
	 * false if the transition failed.
	 */
	private synchronized boolean waitForState(Processor p, int state) {
		p.addControllerListener(new StateListener());
		stateFailed = false;

		// Only Configured and Realized start a transition; any other state is just waited for.
		if (state == Processor.Configured) {
			p.configure();
		} else if (state == Processor.Realized) {
			p.realize();
		}

		// The state is checked again after every wake-up, so unrelated events only loop back to
		// waiting. It is checked under the lock, so a notification cannot come between the check
		// and the wait. An interrupt gives up and returns false.
		synchronized (stateLock) {
			while (p.getState() < state && !stateFailed) {
				try {
					stateLock.wait();
				} catch (InterruptedException ie) {
					return false;
				}
			}
		}
		return !stateFailed;
	}

	public File exportMovie(Animation animation, String movieType,
			FeedbackMonitor monitor, File exportTo, PreferenceManager prefs) {
		Processor processor = null;
		try {
			// The frames of the animation are the media.
			DataSource dataSource = new AnimationDataSource(animation);
			System.err.println("DATA SOURCE: " + dataSource.getClass().getName());
			System.err.println(dataSource instanceof PullBufferDataSource);
			System.err.println(dataSource instanceof PullDataSource);
			System.err.println(dataSource instanceof PushBufferDataSource);
			System.err.println(dataSource instanceof PushDataSource);
			String strContentType = dataSource.getContentType();

			// Create a processor for the data source.
			processor = Manager.createProcessor(dataSource);

			// Put the Processor into configured state.
			boolean boolResult = waitForState(processor,Processor.Configured);
			if (!boolResult) {
				throw new RuntimeException();
			}

			// Set the output content descriptor.
			strContentType = FileTypeDescriptor.MSVIDEO;
			if (processor.setContentDescriptor(new FileTypeDescriptor(
					strContentType)) == null) {
				throw new RuntimeException("Error setting content descriptor on processor");
			}
			ContentDescriptor[] supportedCDs = processor
					.getSupportedContentDescriptors();
			for (int i = 0; i < supportedCDs.length; i++) {
				System.err.println(i + ": " + supportedCDs[i]);
			}

			TrackControl[] arrTrackControls = processor.getTrackControls();
			for (int i = 0; i < arrTrackControls.length; i++) {
				Format format = arrTrackControls[i].getFormat();
				System.err.println(i + ": " + format);
				if (format instanceof VideoFormat) {
					VideoFormat v = (VideoFormat) format;
					System.err.println(v.getDataType() + ", " + v.getEncoding()
							+ " " + v.getFrameRate());
				}

			}

			// Put the Processor into realized state.
			boolResult = waitForState(processor, Processor.Realized);
			if (!boolResult) {
				processor.close();
				throw new RuntimeException();

			}

			// The processor's output data source is only available once it is Realized, which is
			// why this follows the second waitForState.
			dataSource = processor.getDataOutput();
			// At the end of the media the processor is closed, which ends the stream the data
			// sink writes.
			processor.addControllerListener(new ControllerListener() {
				public void controllerUpdate(ControllerEvent ce) {
					if (ce instanceof EndOfMediaEvent)
						ce.getSourceController().close();
				}
			});
			processor.start();
			System.err.println("second src: " + dataSource.getClass().getName());
			if (dataSource instanceof PushBufferDataSource) {

				// Decode each buffer of the first stream as a JPEG image and
				// export it as PNG.
				PushBufferDataSource pbds = ((PushBufferDataSource) dataSource);
				pbds.connect();
				PushBufferStream[] streams = pbds.getStreams();
				Buffer buffer = new Buffer();
				for (int i = 0; i < 1; i++) {
					Format format = streams[i].getFormat();
					System.err.println("Format " + i + ": " + format);

					// The first buffer is read before the loop, and each pass reads the next one,
					// until a buffer is flagged end-of-media.
					streams[i].read(buffer);
					while (!buffer.isEOM()) {
						System.err.println("\t\t" + buffer.getDuration() + " " + buffer.getFormat());
						Object obj = buffer.getData();

						// Only byte-array payloads are decoded as JPEG; buffers holding any other
						// data type are skipped.
						if (obj instanceof byte[]) {
							Image image = ImageIOToolkit.instance
									.createImage((byte[]) obj, "jpg",null);
							BufferedImage bi = ImageUtilities
									.createBufferedImage(image);
							PngImageToolkit.exportPNG(bi);

						}

						streams[i].read(buffer);
					}

				}
				pbds.disconnect();
			}

			// Create a data sink for this media datasource
			MediaLocator mediaDest = new MediaLocator(exportTo.toURL());
			DataSink dataSink = Manager.createDataSink(dataSource, mediaDest);

			// The sink reports the end of the stream, or an error, to this listener.
			final DataSinkEvent[] end = new DataSinkEvent[1];
			dataSink.addDataSinkListener(new DataSinkListener() {
				public void dataSinkUpdate(DataSinkEvent e) {
					if (e instanceof EndOfStreamEvent || e instanceof DataSinkErrorEvent) {
						synchronized (stateLock) {
							end[0] = e;
							stateLock.notifyAll();
						}
					}
				}
			});
			dataSink.open();
			dataSink.start();
			// The file is complete once the sink has written the whole stream.
			synchronized (stateLock) {
				while (end[0] == null) {
					stateLock.wait();
				}
			}
			dataSink.close();
			if (end[0] instanceof DataSinkErrorEvent) {
				throw new RuntimeException("Error writing " + exportTo);
			}
			return exportTo;

		} catch (Throwable t) {
			// Runtime exceptions pass through unchanged. Checked exceptions and errors are
			// wrapped, with the original kept as the cause.
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}

			RuntimeException e = new RuntimeException();
			e.initCause(t);
			throw e;
		} finally {
			try {
				// This runs on every exit path, errors included. The sink has finished or failed
				// by now.
				if (processor != null) {
					processor.close();
				}

			} catch (Exception e) {

			}
		}
	}

	private static int[] convert(byte[] b) {
		int[] i = new int[b.length];
		for (int index = 0; index < b.length; index++) {
			// Masking with 0xFF stops sign extension, and the high byte sets full alpha. For
			// example, byte -1 becomes 0xFF0000FF, not -1.
			i[index] = (0xff000000) + (b[index] & 0xFF);
		}
		return i;
	}

}
