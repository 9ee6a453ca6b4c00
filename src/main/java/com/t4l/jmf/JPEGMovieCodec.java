/*
 * Decodes one JPEG frame per process call into an int array of 0xRRGGBB pixels through ImageIO,
 * describing the result with a new RGBFormat each time. No state is kept between frames, so the
 * setters accept any format and the lifecycle methods do nothing.
 */
package com.t4l.jmf;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Codec;
import javax.media.Format;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;

/**
 * Decodes JPEG video frames into packed-int RGB, which the pure-Java JMF cannot do itself.
 */
public class JPEGMovieCodec implements Codec {
	public Format[] getSupportedInputFormats() {
		return new Format[] { new VideoFormat(VideoFormat.JPEG) };
	}

	public Format[] getSupportedOutputFormats(Format input) {
		return new Format[] { new RGBFormat() };
	}

	public Format setInputFormat(Format format) {
		return format;
	}

	public Format setOutputFormat(Format format) {
		return format;
	}

	public int process(Buffer in, Buffer out) {
		try {
			// Reads only the input's bytes from its offset for its length; a failed read, or a
			// null image from ImageIO, ends in the catch.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) in.getData(), in.getOffset(), in.getLength()));
			int w = image.getWidth(), h = image.getHeight();
			int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
			// Carries the input frame rate over, or NOT_SPECIFIED when the input format is not a
			// VideoFormat.
			float rate = in.getFormat() instanceof VideoFormat ? ((VideoFormat) in.getFormat()).getFrameRate() : Format.NOT_SPECIFIED;
			out.setData(pixels);
			out.setOffset(0);
			out.setLength(w * h);
			// Declares 32-bit pixels, stride 1, line stride w, not flipped, matching getRGB's
			// row-major output; a 320x240 frame gives 76800 ints.
			out.setFormat(new RGBFormat(new Dimension(w, h), w * h, Format.intArray, rate, 32, 0xFF0000, 0xFF00, 0xFF, 1, w,
					RGBFormat.FALSE, Format.NOT_SPECIFIED));
			return BUFFER_PROCESSED_OK;
		} catch (Exception e) {
			return BUFFER_PROCESSED_FAILED;
		}
	}

	public String getName() {
		return "JPEG decoder";
	}

	public void open() {
	}

	public void close() {
	}

	public void reset() {
	}

	public Object[] getControls() {
		return new Object[0];
	}

	public Object getControl(String type) {
		return null;
	}
}
