/*
 * Reads the video frames of a media file through JMF, one at a time, as BufferedImages. The
 * constructor moves a Processor through configure and then realize with waitForState, which blocks
 * on stateLock until StateListener reports a change or a close. It then takes the processor's
 * push-buffer output, picks the first video stream and a BufferConverter for it, and reads one
 * buffer ahead. nextFrame converts the held buffer and reads the next one, so hasNext stays true
 * while a buffer is held; at end of media the source is disposed and the buffer cleared.
 */
package com.t4l.jmf;

import com.t4l.animation.FrameIterator;
import com.t4l.audio.AudioTrack;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.Buffer;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoDataSourceException;
import javax.media.NoProcessorException;
import javax.media.Processor;
import javax.media.format.VideoFormat;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.swing.JFrame;

public class JMFFrameIterator extends FrameIterator {

	Processor processor;
	PushBufferStream stream;
	Buffer buffer;
	VideoFormat videoFormat;
	PushBufferDataSource pbds;
	BufferConverter bufferToImage;

	int width, height;

	public static void main(final String[] args) {
		JMFFrameIterator.openFile(null, true);
	}

	/**
	 * With f null, asks the user for a file, and cancelling the dialog throws
	 * NullPointerException. All frames are read into one reused image, then the file name and the
	 * elapsed milliseconds are printed; exceptions are printed only when printException is true.
	 */
	private static void openFile(File f, final boolean printException) {
		if (f == null) {
			final JFrame host = new JFrame();
			final FileDialog fd = new FileDialog(host);
			fd.setVisible(true);
			if (fd.getFile() == null)
				throw new NullPointerException();
			f = new File(fd.getDirectory() + fd.getFile());
		}
		if (f == null)
			throw new RuntimeException();
		try {
			long t = System.currentTimeMillis();
			final JMFFrameIterator i = new JMFFrameIterator(f);
			BufferedImage bi = null;
			while (i.hasNext()) {
				// Passing the previous image back lets nextFrame fill it instead of allocating one
				// per frame.
				bi = i.nextFrame(bi);
			}
			t = System.currentTimeMillis() - t;
			System.err.println(f.getName());
			System.err.println("\ttime: " + t);
		}
		catch (final Exception e) {
			if (printException)
				e.printStackTrace();
		}
	}

	private boolean disposed = false;

	public JMFFrameIterator(final File file) throws MalformedURLException,
			IOException, NoDataSourceException, NoProcessorException {
		final URL url = file.toURL();
		final MediaLocator mediaSource = new MediaLocator(url);

		// create JMF input video stream
		DataSource dataSource = Manager.createDataSource(mediaSource);

		// create processor in order to determine data source output formats
		processor = Manager.createProcessor(dataSource);
		// Configure has to finish before realize, and the processor must be realized before
		// getDataOutput below; on failure the processor is closed before throwing.
		boolean boolResult = waitForState(processor, Processor.Configured);
		if (!boolResult) {
			processor.close();
			throw new RuntimeException();
		}
		boolResult = waitForState(processor, Processor.Realized);
		if (!boolResult) {
			processor.close();
			throw new RuntimeException();
		}

		// get on with the configuration of the processor
		dataSource = processor.getDataOutput();
		processor.start();

		// Prerequisite: datasource must be a push buffer datasource
		if (!(dataSource instanceof PushBufferDataSource)){
			throw new RuntimeException();
		}
		pbds = (PushBufferDataSource) dataSource;
		pbds.connect();
		buffer = new Buffer();

		final PushBufferStream[] streams = pbds.getStreams();
		// The stream == null test stops at the first stream with a VideoFormat; if BufferConverter
		// cannot map that format, its IllegalArgumentException leaves the constructor.
		for (int streamIndex = 0; streamIndex < streams.length
				&& stream == null; streamIndex++) {
			final Format format = streams[streamIndex].getFormat();

			// Validate the stream's video format
			if (format instanceof VideoFormat) {
				videoFormat = (VideoFormat) format;
				stream = streams[streamIndex];
				bufferToImage = new BufferConverter(videoFormat);
			}
		}
		if (bufferToImage==null)
			throw new RuntimeException( "Failed to identify video track." );

		final Dimension d = videoFormat.getSize();
		width = d.width;
		height = d.height;

		// prep first frame
		loadNextBuffer();
	}

	public AudioTrack[] getAudioTracks() {
		return new AudioTrack[] {};
	}

	public Dimension getSize() {
		return new Dimension(width, height);
	}

	/**
	 * disposes the datasource. later attempts to get a frame will throw an
	 * IllegalStateException
	 */
	public synchronized void dispose() {
		disposed = true;

		try{
			pbds.disconnect();
		}catch(final Throwable t){
			t.printStackTrace();
		}
		try {
			processor.close();
		}catch(final Throwable t){/* disregard */}
	}

	public int getImageType() {
		return BufferedImage.TYPE_INT_RGB;
	}

	/**
	 * True while a buffer is held; the read-ahead in the constructor and in nextFrame keeps this
	 * in step with the stream.
	 */
	public boolean hasNext() {
		if (buffer != null)
			return true;
		else
			return false;
	}

	/**
	 * Reads into the same Buffer object each time; at end of media it disposes the source and
	 * drops the buffer, so hasNext turns false.
	 */
	private void loadNextBuffer() throws IOException {
		stream.read(buffer);
		if (buffer.isEOM()) {
			dispose();
			buffer = null;
		}
	}

	/**
	 * Returns null once no buffer is held; otherwise it converts the current buffer into dest,
	 * creating a TYPE_INT_RGB image of getSize when dest is null, and then reads ahead.
	 */
	public BufferedImage nextFrame(BufferedImage dest) {
		if (buffer == null)
			return null;

		if (dest == null) {
			final Dimension d = getSize();
			// creates and loads a new BufferedImage
			dest = new BufferedImage(d.width, d.height, getImageType());
		}

		if (disposed)
			throw new IllegalStateException(
					"This importer has already been disposed.");

		try {
			bufferToImage.loadBufferedImage(buffer, dest);
			loadNextBuffer();
		}catch(final Throwable t){
			// A failure in conversion or reading is printed, the source disposed and null
			// returned; the held buffer stays set, so a later call throws IllegalStateException.
			t.printStackTrace();
			dispose();
			return null;
		}

		return dest;
	}

	/**
	 * Every frame reports a length of 1 on a time scale of 1.
	 */
	public int getFrameLength(final int i) {
		return 1;
	}

	public int getTimeScale() {
		return 1;
	}

	public double getFrameLenth() {
		return buffer.getDuration() / 1000.0D;
	}

	public int getFrameRate() {
		return -1;
	}

	/**
	 * Monitor shared by StateListener and waitForState; stateFailed records a
	 * ControllerClosedEvent seen during the current wait.
	 */
	Object stateLock = new Object();
	boolean stateFailed = false;

	class StateListener implements ControllerListener {
		public void controllerUpdate(final ControllerEvent ce) {
			// A closed controller can never reach the awaited state, so it ends the wait as a
			// failure.
			if (ce instanceof ControllerClosedEvent)
				stateFailed = true;

			// all controller events, send a notification to the waiting thread
			// in waitForState method.
			if (ce instanceof ControllerEvent)
				synchronized (stateLock) {
					stateLock.notifyAll();
				}
		}
	}
	/**
	 * Each call registers a new StateListener and resets stateFailed before requesting the state,
	 * then loops until getState reaches state or a close is seen; it returns false on interruption
	 * or close. Example: a wait for Realized keeps looping through the Configured notification,
	 * because Configured is the lower state.
	 */
	private synchronized boolean waitForState(final Processor p,
			final int state) {
		p.addControllerListener(new StateListener());
		stateFailed = false;

		// call the required method on the processor
		if (state == Processor.Configured)
			p.configure();
		else if (state == Processor.Realized)
			p.realize();

		// wait until the state is reached or the processor is closed; the state is checked
		// under the lock, so a notification cannot come between the check and the wait
		synchronized (stateLock) {
			while (p.getState() < state && !stateFailed) {
				try {
					stateLock.wait();
				}catch(final InterruptedException ie){
					return false;
				}
			}
		}

		return !stateFailed;
	}

}
