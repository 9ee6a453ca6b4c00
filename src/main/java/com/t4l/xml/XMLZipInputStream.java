package com.t4l.xml;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a document file as a zip: a first byte 'O' is read as 'P'. A plain zip passes as it is.
 */
public class XMLZipInputStream extends FilterInputStream {
	private boolean first = true;

	public XMLZipInputStream(InputStream in) {
		super(in);
	}

	public int read() throws IOException {
		int b = in.read();
		if (first && b != -1) {
			first = false;
			if (b == 'O') b = 'P';
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (first && n > 0) {
			first = false;
			if (b[off] == 'O') b[off] = 'P';
		}
		return n;
	}
}
