package com.t4l.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.t4l.error.ErrorManager;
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

	public static String getSuffix(String path, boolean lowerCase) {
		return lowerCase ? getSuffix(path).toLowerCase() : getSuffix(path);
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
		copy(in, out, max, monitor);
		return out.toByteArray();
	}

	/** Copies up to max bytes (-1: to the end) of in into out. */
	public static void readInputStream(OutputStream out, InputStream in, FeedbackMonitor monitor, int max)
			throws IOException {
		copy(in, out, max, monitor);
	}

	/** The suffix without the dot, lower-cased when asked: "clip.MOV" gives "mov". */
	public static String getFileType(File file, boolean lowerCase) {
		return getSuffix(file.getName(), lowerCase);
	}

	/**
	 * Copies up to max bytes (-1: to the end) and returns the count. Neither stream is closed.
	 * The monitor, when given, shows the bytes copied.
	 */
	private static long copy(InputStream in, OutputStream out, long max, FeedbackMonitor monitor)
			throws IOException {
		byte[] buf = new byte[8192];
		long count = 0;
		int len;
		while ((max < 0 || count < max)
				&& (len = in.read(buf, 0, max < 0 ? buf.length : (int) Math.min(buf.length, max - count))) != -1) {
			out.write(buf, 0, len);
			count += len;
			if (monitor != null) monitor.setProgress((int) count);
		}
		return count;
	}

	/** Copies the file into out, which is left open. */
	public static void writeFileToOutputStream(File file, OutputStream out) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			copy(in, out, -1, null);
		} finally {
			in.close();
		}
	}

	/**
	 * Writes up to maxBytes (-1: to the end) of in into dest, or into a new temp file with the
	 * suffix when dest is null, and returns the file. in is left open.
	 */
	public static File readFileFromInputStream(File dest, InputStream in, long maxBytes,
			String suffix) throws IOException {
		if (dest == null) {
			if (suffix != null && suffix.length() > 0 && !suffix.startsWith(".")) suffix = "." + suffix;
			dest = File.createTempFile("tmp", suffix);
		}
		FileOutputStream out = new FileOutputStream(dest);
		try {
			copy(in, out, maxBytes, null);
		} finally {
			out.close();
		}
		return dest;
	}

	/** Copies src to dst; false when that fails. */
	public static boolean copyFile(File src, File dst) {
		try {
			copyFile(src, dst, null, null);
			return true;
		} catch (IOException e) {
			ErrorManager.println(e);
			return false;
		}
	}

	public static void copyFile(File src, File dst, FeedbackMonitor monitor, String note)
			throws IOException {
		if (monitor != null) {
			monitor.setNote(note);
			monitor.setIndeterminate(false);
			monitor.setMaximum((int) src.length());
		}
		FileInputStream in = new FileInputStream(src);
		try {
			FileOutputStream out = new FileOutputStream(dst);
			try {
				copy(in, out, -1, monitor);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Replaces every occurrence of find, or only the first. */
	public static String replaceText(String text, String find, String replace, boolean all) {
		return all ? replaceText(text, find, replace) : replaceFirstText(text, find, replace);
	}

	/** A safe file name: letters, digits, '-', '_' and '.' stay, anything else becomes '_'. */
	public static String normalize(String name, boolean b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(c < 128 && Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' ? c : '_');
		}
		return sb.toString();
	}

	/** Replaces every occurrence of find, taken literally. */
	public static String replaceText(String text, String find, String replace) {
		return text.replace(find, replace);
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
