package com.t4l.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one resource of a document.
 */
public interface ResourceWriter {
	/** Writes the resource; the stream is left open. */
	public void outputResource(OutputStream out) throws IOException;

	/** Whether equal output means an equal resource, so it may be stored once. */
	public boolean isComparable();
}
