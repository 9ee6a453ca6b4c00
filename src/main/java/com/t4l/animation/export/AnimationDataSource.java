/*
 * Feeds an animation's frames to JMF as a pull source with a single video stream. Each read paints
 * the next frame into a new packed int RGB image and hands that image's pixel array to the buffer,
 * with time stamps in nanoseconds that add up the frame lengths. connect, start and the other
 * life-cycle calls do nothing, since frames are made on demand.
 */
package com.t4l.animation.export;

import com.t4l.animation.Animation;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.format.RGBFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;

/**
 * The frames of an animation as a JMF source: one video stream of packed int RGB frames, painted
 * as they are read, at the animation's mean frame rate.
 */
class AnimationDataSource extends PullBufferDataSource {
	Animation animation;
	PullBufferStream[] streams;

	AnimationDataSource(Animation animation) {
		this.animation = animation;
		// One stream, made once, so every getStreams call returns the same reader and its frame
		// position.
		streams = new PullBufferStream[] { new FrameStream() };
	}

	public PullBufferStream[] getStreams() {
		return streams;
	}

	public String getContentType() {
		return ContentDescriptor.RAW;
	}

	public void connect() {
	}

	public void disconnect() {
	}

	public void start() {
	}

	public void stop() {
	}

	public Time getDuration() {
		// The animation's length is in seconds, the unit this Time constructor takes for a double.
		return new Time(animation.getLength());
	}

	public Object[] getControls() {
		return new Object[0];
	}

	public Object getControl(String type) {
		return null;
	}

	class FrameStream implements PullBufferStream {
		int frame = 0;
		long time = 0;
		int w = animation.getWidth(), h = animation.getHeight();
		/**
		 * The rate is frames over seconds: 30 frames in 2.5 seconds gives 12 fps. The masks match
		 * TYPE_INT_RGB, and one frame is w*h ints.
		 */
		RGBFormat format = new RGBFormat(new Dimension(w, h), w * h, Format.intArray,
				(float) (animation.getFrameCount() / animation.getLength()), 32, 0xFF0000, 0xFF00, 0xFF);

		public boolean willReadBlock() {
			return false;
		}

		/** Paints the next frame into the buffer, or marks the end of the animation. */
		public void read(Buffer buffer) {
			// Past the last frame an empty end-of-media buffer is returned, and frame still
			// advances so that endOfStream turns true only after this buffer.
			if (frame >= animation.getFrameCount()) {
				buffer.setEOM(true);
				buffer.setOffset(0);
				buffer.setLength(0);
				frame++;
				return;
			}
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			animation.paint(g, frame);
			g.dispose();
			int scale = animation.getPreferredTimeScale();
			// Converts units of 1/scale seconds to nanoseconds in long arithmetic: 50 units at
			// scale 600 gives 50 * 1000000000 / 600 = 83333333 ns.
			long length = animation.getFrameLength(frame, scale) * 1000000000L / scale;
			// The image's own array is passed without copying; a fresh image per frame keeps
			// earlier buffers from being overwritten.
			buffer.setData(((DataBufferInt) image.getRaster().getDataBuffer()).getData());
			buffer.setOffset(0);
			buffer.setLength(w * h);
			buffer.setFormat(format);
			buffer.setTimeStamp(time);
			buffer.setDuration(length);
			buffer.setSequenceNumber(frame);
			// Every frame is a complete picture, so each is marked as a key frame.
			buffer.setFlags(Buffer.FLAG_KEY_FRAME);
			time += length;
			frame++;
		}

		public Format getFormat() {
			return format;
		}

		public ContentDescriptor getContentDescriptor() {
			return new ContentDescriptor(ContentDescriptor.RAW);
		}

		public long getContentLength() {
			return LENGTH_UNKNOWN;
		}

		public boolean endOfStream() {
			// Strictly greater: frame equals the count after the last real frame, and only the
			// end-of-media read pushes it past.
			return frame > animation.getFrameCount();
		}

		public Object[] getControls() {
			return new Object[0];
		}

		public Object getControl(String type) {
			return null;
		}
	}
}
