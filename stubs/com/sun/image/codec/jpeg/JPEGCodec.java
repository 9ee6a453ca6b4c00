package com.sun.image.codec.jpeg;

import java.io.OutputStream;

/**
 * Stand-in for the JDK's old com.sun.image.codec.jpeg.JPEGCodec, gone from today's JDK: makes
 * encoders that write through javax.imageio.
 */
public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
