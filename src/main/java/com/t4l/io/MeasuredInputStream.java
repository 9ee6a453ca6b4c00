/*
 * Wraps a stream in a CRC32 CheckedInputStream and counts the bytes that pass, so the count and
 * checksum cover the same data.
 */
package com.t4l.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;

/**
 * Counts the bytes read through it and keeps their CRC32.
 */
public class MeasuredInputStream extends FilterInputStream {
	private long bytesRead = 0;

	public MeasuredInputStream(InputStream in) {
		super(new CheckedInputStream(in, new CRC32()));
	}

	public int read() throws IOException {
		int b = super.read();
		if (b != -1) bytesRead++;
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) bytesRead += n;
		return n;
	}

	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		// Skipped bytes count too; CheckedInputStream skips by reading, so they also enter the
		// checksum.
		bytesRead += skipped;
		return skipped;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	public Checksum getChecksum() {
		// The cast holds because the constructor always installs a CheckedInputStream as the
		// filtered stream.
		return ((CheckedInputStream) in).getChecksum();
	}
}
