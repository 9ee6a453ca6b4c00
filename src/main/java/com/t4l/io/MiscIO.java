package com.t4l.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.t4l.swing.FeedbackMonitor;

/**
 * Miscellaneous file and stream utilities.
 */
public class MiscIO {
	/** The name without its last suffix: "a.b.png" gives "a.b". */
	public static String getFileNameWithoutSuffix(File file) {
		return getFileNameWithoutSuffix(file.getName());
	}

	/** The last part of the path without its last suffix: "dir/pic.png" gives "pic". */
	public static String getFileNameWithoutSuffix(String path) {
		String name = path.substring(Math.max(path.lastIndexOf('/'),
				path.lastIndexOf(File.separatorChar)) + 1);
		int i = name.lastIndexOf('.');
		return i == -1 ? name : name.substring(0, i);
	}

	/** The suffix without the dot, or "". */
	public static String getSuffix(String path) {
		String name = path.substring(Math.max(path.lastIndexOf('/'),
				path.lastIndexOf(File.separatorChar)) + 1);
		int i = name.lastIndexOf('.');
		return i == -1 ? "" : name.substring(i + 1);
	}

	/** A display name known for the file name ("X.localized" gives "X"), or null. */
	public static String getLocalizedName(String filename) {
		if (filename.endsWith(".localized"))
			return filename.substring(0, filename.length() - ".localized".length());
		return null;
	}

	/** A sibling that does not exist yet: "name 2.txt", "name 3.txt"... */
	public static File getUniqueFile(File file) {
		String name = getFileNameWithoutSuffix(file);
		String suffix = getSuffix(file.getName());
		if (suffix.length() > 0) suffix = "." + suffix;
		File unique;
		int i = 2;
		do {
			unique = new File(file.getParentFile(), name + " " + (i++) + suffix);
		} while (unique.exists());
		return unique;
	}

	/** Reads up to max bytes (-1: to the end). */
	public static byte[] readInputStream(InputStream in, FeedbackMonitor monitor, int max)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((max < 0 || out.size() < max)
				&& (len = in.read(buf, 0, max < 0 ? buf.length : Math.min(buf.length, max - out.size()))) != -1) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	/** Replaces the first occurrence of find, taken literally. */
	public static String replaceFirstText(String text, String find, String replace) {
		int i = text.indexOf(find);
		if (i == -1) return text;
		return text.substring(0, i) + replace + text.substring(i + find.length());
	}

	public static void writeFile(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static Object readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return new String(readInputStream(in, null, -1), "UTF-8");
		} finally {
			in.close();
		}
	}
}
