package com.t4l.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Appends lines to a text file. Lines are held and appended every loggingFrequency lines, or
 * when saveLog is called. No stream is kept open between saves, so the file may be replaced
 * under the logger. Errors are not printed, since printed lines may come back here.
 */
public class FileLogger {
	private File file;
	private int loggingFrequency;
	private Vector lines = new Vector();

	/** With erase the file is emptied first; otherwise its contents are kept. */
	public FileLogger(File file, boolean erase, int loggingFrequency) throws IOException {
		this.file = file;
		this.loggingFrequency = loggingFrequency;
		if (erase) new FileOutputStream(file).close();
	}

	/** Holds lines until saveLog is called. */
	public FileLogger(File file, boolean erase) throws IOException {
		this(file, erase, Integer.MAX_VALUE);
	}

	public synchronized void println(String s) {
		lines.add(s);
		if (lines.size() >= loggingFrequency) saveLog();
	}

	public synchronized void setLoggingFrequency(int frequency) {
		loggingFrequency = frequency;
		if (lines.size() >= loggingFrequency) saveLog();
	}

	public synchronized void saveLog() {
		if (lines.size() == 0) return;
		try {
			FileOutputStream out = new FileOutputStream(file.getPath(), true);
			try {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < lines.size(); i++) {
					sb.append(lines.get(i)).append(System.getProperty("line.separator"));
				}
				out.write(sb.toString().getBytes());
			} finally {
				out.close();
			}
			lines.clear();
		} catch (IOException e) {
			// the lines are kept for the next save
		}
	}
}
