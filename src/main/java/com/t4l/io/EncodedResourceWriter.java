package com.t4l.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A ResourceWriter that encodes its resource as it writes it. While caching is active the
 * encoded bytes are kept, so a resource written twice (once to compare it, once to store it)
 * is encoded once.
 */
public abstract class EncodedResourceWriter implements ResourceWriter {
	protected boolean cachingActive = false;

	private byte[] cache;

	public void setCachingActive(boolean b) {
		cachingActive = b;
		if (!b) cache = null;
	}

	/** Writes the encoded resource. */
	public abstract void encodeResource(OutputStream out) throws IOException;

	public void outputResource(OutputStream out) throws IOException {
		if (!cachingActive) {
			encodeResource(out);
			return;
		}
		if (cache == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			encodeResource(bytes);
			cache = bytes.toByteArray();
		}
		out.write(cache);
	}
}
