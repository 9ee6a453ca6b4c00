package com.t4l.xml;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a zip as a document file: the first byte, 'P' in a zip, is written as 'O'.
 */
public class XMLZipOutputStream extends FilterOutputStream {
	private boolean first = true;

	public XMLZipOutputStream(OutputStream out) {
		super(out);
	}

	public void write(int b) throws IOException {
		if (first && b == 'P') b = 'O';
		first = false;
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (len == 0) return;
		if (first) {
			write(b[off]);
			off++;
			len--;
		}
		out.write(b, off, len);
	}
}
