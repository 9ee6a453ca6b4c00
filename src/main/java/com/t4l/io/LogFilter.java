/*
 * Tees a PrintStream: every byte goes to the wrapped stream unchanged, and each completed line is
 * handed to SessionManager.logger.
 */
package com.t4l.io;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Passes everything printed on to the original stream, and each line to the session log.
 */
public class LogFilter extends PrintStream {
	private PrintStream original;
	private ByteArrayOutputStream line = new ByteArrayOutputStream();

	public LogFilter(PrintStream original) {
		super(original, true);
		this.original = original;
	}

	public synchronized void write(int b) {
		original.write(b);
		log(b);
	}

	public synchronized void write(byte[] buf, int off, int len) {
		original.write(buf, off, len);
		for (int i = off; i < off + len; i++) {
			log(buf[i]);
		}
	}

	private void log(int b) {
		// Carriage returns are dropped so "\r\n" gives the same line as "\n"; the buffer resets
		// even without a logger.
		if (b == '\n') {
			FileLogger logger = SessionManager.logger;
			if (logger != null) logger.println(line.toString());
			line.reset();
		} else if (b != '\r') {
			line.write(b);
		}
	}
}
