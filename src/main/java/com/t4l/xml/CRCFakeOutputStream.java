package com.t4l.xml;

import java.io.IOException;

class CRCFakeOutputStream extends java.io.OutputStream {
	java.util.zip.CRC32 checksum;
	boolean closed = false;
	int size = 0;

	public CRCFakeOutputStream() {
		super();
		checksum = new java.util.zip.CRC32();
	}

	/** Resets the CRC32. */
	public synchronized void reset() {
		checksum.reset();
		size = 0;
	}

	public int size() {
		return size;
	}

	public String toString() {
		return "CRCFakeOutputStream[size=" + size + " crc=" + checksum + "]";
	}

	/**
	 * Returns the cumulative CRC32 value of the written data. This value may change every time data is written.
	 */
	public long getChecksum() {
		return checksum.getValue();
	}

	/** Marks the stream closed; later writes are ignored. */
	public void close() throws IOException {
		closed = true;
	}

	public void write(byte[] b, int offset, int length) {
		if (!closed) {
			checksum.update(b, offset, length);
			size += length;
		}
	}

	/**
	 * Updates the checksum, and throws away the actual data.
	 */
	public synchronized void write(byte[] b) throws IOException {
		if (!closed) {
			checksum.update(b);
			size += b.length;
		}
	}

	/**
	 * Updates the checksum, and throws away the actual data.
	 */
	public synchronized void write(int i) {
		if (!closed) {
			checksum.update(i);
			size++;
		}
	}
}
