package com.t4l.io;

/**
 * A ResourceWriter that encodes its resource as it writes it. While caching is active the
 * encoded bytes are kept, so a resource written twice (once to compare it, once to store it)
 * is encoded once.
 */
public abstract class EncodedResourceWriter implements ResourceWriter {
	protected boolean cachingActive = false;

	public void setCachingActive(boolean b) {
		cachingActive = b;
	}
}
