/*
 * Turns JMF video Buffers into BufferedImage pixels. The constructor fixes a target format of
 * 32-bit pixels packed one per int and decides once whether incoming buffers already match it; if
 * they don't, findCodec picks a codec that converts from the source format. loadBufferedImage then
 * checks each buffer against the source format, converts it through that codec into a reused
 * output buffer when needed, and hands the int data, offset and RGB format to RGBConverter to fill
 * the image.
 */
package com.t4l.jmf;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.Codec;
import javax.media.Format;
import javax.media.PlugInManager;
import javax.media.ResourceUnavailableException;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;

public class BufferConverter {
	/**
	 * Source format that every buffer passed to loadBufferedImage must match.
	 */
	private VideoFormat format;

	private final Codec converter;// used to convert to target format
	private final RGBFormat prefFormat;
	/**
	 * Target of each conversion, reused across calls; in the direct path it is replaced by the
	 * caller's buffer so that its offset is read at the end of loadBufferedImage.
	 */
	private Buffer outputBuffer;
	private final Dimension size;

	// true if the original format already matches the preferred format, so
	// the buffer data can be used directly
	private final boolean converterNotRequired;

	/**
	 * Creates a BufferConverter for the provided VideoFormat. Throws
	 * IllegalArgumentException if the given VideoFormat cannot be converted by
	 * JMF-registered codecs.
	 */
	public BufferConverter(VideoFormat format) throws IllegalArgumentException {
		this.format = format;
		// Images passed to loadBufferedImage must have exactly this width and height.
		size = format.getSize();

		// One int per pixel, so maxDataLength is width*height (640x480 gives 307200). Pixel stride
		// is 1 and flipped is 0; masks, line stride and endian are unspecified.
		prefFormat = new RGBFormat(size, size.width * size.height,
				Format.intArray, format.getFrameRate(), 32, Format.NOT_SPECIFIED,
				Format.NOT_SPECIFIED, Format.NOT_SPECIFIED, 1, Format.NOT_SPECIFIED,
				0, Format.NOT_SPECIFIED);

		// very special case? if the original format requested is the
		// preferred format, then use the buffer as the image
		if (format.matches(prefFormat)) {
			converterNotRequired = true;
			converter = null;
		}

		else {

			converterNotRequired = false;
			// Null here means no candidate codec can produce prefFormat from this format.
			Codec codec = BufferConverter.findCodec(format, prefFormat);
			if (codec == null)
				throw new IllegalArgumentException(
						"Couldn't identify codec mapping \"" + format
								+ "\" to \"" + prefFormat + "\"");
			else
				converter = codec;
			outputBuffer = new Buffer();
		}
	}

	private static boolean debug = false;

	/**
	 * Returns the first registered codec that accepts input, offers an output matching output,
	 * still matches after setOutputFormat and opens without ResourceUnavailableException, or null
	 * if none does. JPEG input skips the registry and gets a new JPEGMovieCodec.
	 */
	private static Codec findCodec(VideoFormat input, VideoFormat output) {
		if (input.getEncoding().equalsIgnoreCase("jpeg")) {

			return new JPEGMovieCodec();

		}
		Vector codecList = PlugInManager.getPlugInList(input, output,
				PlugInManager.CODEC);
		if (codecList == null || codecList.size() == 0) {
			if (BufferConverter.debug)
				System.err.println("no list found for " + input);
			return null;
		}

		for (int i = 0; i < codecList.size(); i++) {
			String codecName = (String) codecList.elementAt(i);

                        Class codecClass = null;
			Codec codec = null;
			// Classes that cannot be loaded, instantiated or cast to Codec leave codec null and
			// are skipped below.
			try {
				codecClass = Class.forName(codecName);
				if (codecClass != null)
					codec = (Codec) codecClass.newInstance();
			} catch (ClassNotFoundException e) {
			} catch (IllegalAccessException e) {
			} catch (InstantiationException e) {
			} catch (ClassCastException e) {

			}

			if (codec == null) {
				if (BufferConverter.debug)
					System.err.println("could not instantiate codecName");
				continue;
			}

			// yes, signaled to support input
			if (codec.setInputFormat(input) == null) {
				if (BufferConverter.debug)
					System.err.println("codec didn't really support input ("
							+ codecName + ", " + input + ")");
				continue;
			}

			// yes, supports formatting to
			Format[] outputs = codec.getSupportedOutputFormats(input);
			if (outputs == null || outputs.length == 0) {
				if (BufferConverter.debug)
					System.err.println("no outputs available (" + codecName
							+ ", " + input + ")");
				continue;
			} else {
				if (BufferConverter.debug)
					System.err.println("input: " + input);
			}
			for (int j = 0; j < outputs.length; j++) {
				if (BufferConverter.debug)
					System.err.println("\t" + j + ": " + outputs[j]);
				if (outputs[j].matches(output)) {
					// The codec may adjust the requested format, so the format it returns is
					// checked against output again.
					Format out = codec.setOutputFormat(outputs[j]);
					if (out == null || !out.matches(output))
						continue;

					// yes? great!
					try {
						// A codec whose resources are unavailable is passed over for the next
						// output or the next candidate.
						codec.open();
					} catch (ResourceUnavailableException r) {
						continue;
					}

					return codec;
				}
			}
		}
		return null;
	}

	/**
	 * The image is allocated at the source size, so the size check in loadBufferedImage always
	 * passes.
	 */
	public BufferedImage createBufferedImage(Buffer buffer) {
		BufferedImage bi = new BufferedImage(size.width, size.height,
				BufferedImage.TYPE_INT_RGB);
		loadBufferedImage(buffer, bi);
		return bi;
	}

	public void loadBufferedImage(Buffer buffer, BufferedImage bi) {
		// Checks run in order: image size, non-null buffer, buffer format matching the source
		// format, non-null data, then the end-of-media and discard flags; the first failure
		// throws.
		if (bi.getWidth() != size.width || bi.getHeight() != size.height) {
			throw new IllegalArgumentException(
					"The image provided must match the original VideoFormat's dimensions.  ("
							+ bi.getWidth()
							+ "x"
							+ bi.getHeight()
							+ "!="
							+ size.width + "x" + size.height + ")");
		}

		if (buffer == null)
			throw new NullPointerException();

		if (!buffer.getFormat().matches(format)) {
			System.err.println("original format: " + format);
			System.err.println("buffer.getFormat(): " + buffer.getFormat());
			throw new IllegalArgumentException(
					"The buffer provided does not match the original video "
							+ "format requested.");
		}

		else if (buffer.getData() == null) {
			throw new IllegalArgumentException(
					"This buffer contained no data.");
		}

		else if (buffer.isEOM()) {
			throw new IllegalArgumentException(
					"This buffer marked the end of the media.");
		}

		else if (buffer.isDiscard()) {
			throw new IllegalArgumentException("This buffer has been discarded.");
		}

		int[] outputData;
		RGBFormat vf;

		// the buffer is in the same format as the preferred format
		if (converterNotRequired) {
			outputData = (int[]) buffer.getData();
			vf = (RGBFormat) buffer.getFormat();
			// populateImage reads the offset from outputBuffer, so this makes it use the input
			// buffer's own offset.
			outputBuffer = buffer;
		} else {
			// Any result other than BUFFER_PROCESSED_OK, including flags for a partly consumed
			// input, throws rather than retrying.
			int retVal = converter.process(buffer, outputBuffer);
			if (retVal != Codec.BUFFER_PROCESSED_OK)
				throw new RuntimeException(
						"The source buffer could not be converted to RGB space");
			outputData = (int[]) outputBuffer.getData();
			vf = (RGBFormat) outputBuffer.getFormat();
		}

		RGBConverter.populateImage(outputData, outputBuffer.getOffset(), bi, vf);
	}
}
