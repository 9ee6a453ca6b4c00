package com.t4l;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URI;
import java.net.URLEncoder;

import com.t4l.util.win32.registry.Registry;

/**
 * Facts about the platform this runs on.
 * The flags and the name are read from os.name when the class loads. They are not final, so a
 * run can pretend to be on another platform by assigning them before they are used.
 */
public class OSTricks {
	public static String osName = System.getProperty("os.name", "");

	public static boolean usingMac = osName.startsWith("Mac");
	public static boolean usingWindows = osName.startsWith("Windows");
	public static boolean usingLinux = osName.startsWith("Linux");
	/** Mac OS X 10.5 or later. */
	public static boolean usingLeopardOrLater = usingMac && getOS() >= 5;
	/** The Mac's Quartz renderer is on. */
	public static boolean usingQuartzRenderer = usingMac && Boolean.getBoolean("apple.awt.graphics.UseQuartz");

	/** Windows releases in order; a release's code is its index. */
	private static final String[] WINDOWS_NAMES = { "Windows 95", "Windows 98", "Windows Me",
			"Windows NT", "Windows 2000", "Windows XP", "Windows 2003", "Windows Vista",
			"Windows 7", "Windows 8", "Windows 8.1", "Windows 10", "Windows 11" };

	/**
	 * An ordered code for the release of this platform, or -1 when it is unknown. On Mac it is
	 * the minor number of 10.x (10.4 gives 4; 11 and later continue from 16). On Windows it is
	 * the release's place in the list of Windows releases.
	 */
	public static int getOS() {
		if (usingMac) {
			try {
				String[] v = System.getProperty("os.version", "").split("\\.");
				int major = Integer.parseInt(v[0]);
				if (major > 10) return major + 5;
				return Integer.parseInt(v[1]);
			} catch (Exception e) {
				return -1;
			}
		}
		if (usingWindows) {
			for (int i = 0; i < WINDOWS_NAMES.length; i++) {
				if (WINDOWS_NAMES[i].equalsIgnoreCase(osName)) return i;
			}
		}
		return -1;
	}

	/** The name of a release code of {@link #getOS()} on this platform. */
	public static String getOSName(int code) {
		if (usingMac) {
			if (code > 15) return "macOS " + (code - 5);
			return "Mac OS X 10." + code;
		}
		if (usingWindows && code >= 0 && code < WINDOWS_NAMES.length) return WINDOWS_NAMES[code];
		return osName;
	}

	/** The short name of this platform. */
	public static String getOSName() {
		if (usingMac) return "Mac";
		if (usingWindows) return "Windows";
		if (usingLinux) return "Linux";
		return osName;
	}

	public static String getOSNameString() {
		return osName;
	}

	public static String getOSVersionString() {
		return System.getProperty("os.version");
	}

	/** The insets of the default screen, such as a menu bar or a dock. */
	public static Insets getScreenInsets() {
		return Toolkit.getDefaultToolkit().getScreenInsets(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
	}

	/** The installed memory in MB, or -1 when it is unknown. */
	public static int getRAM() {
		if (usingLinux) {
			String kb = readProcValue("/proc/meminfo", "MemTotal");
			if (kb != null) return (int) (Long.parseLong(kb.split("\\s+")[0]) / 1024);
		}
		return -1;
	}

	/** The processor speed in MHz, or -1 when it is unknown. */
	public static int getCPU() {
		try {
			if (usingLinux) {
				String mhz = readProcValue("/proc/cpuinfo", "cpu MHz");
				if (mhz != null) return (int) Float.parseFloat(mhz);
			} else if (usingWindows) {
				String cpu = Registry.getCPU();
				String mhz = cpu.substring(0, cpu.indexOf("~Mhz"));
				return Integer.parseInt(mhz.substring(mhz.lastIndexOf(' ') + 1));
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/** The value after the colon of the first line of a /proc file that starts with key. */
	private static String readProcValue(String file, String key) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.startsWith(key)) return line.substring(line.indexOf(':') + 1).trim();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** The free space in KB of the disk holding the path, or -1 when it is unknown. */
	public static long getDiskFreeSpace(String path) {
		java.io.File file = new java.io.File(path);
		if (!file.exists()) return -1;
		return file.getUsableSpace() / 1024;
	}

	/** One line about the processor and memory. */
	public static String hwInfo() {
		return "CPU: " + getCPU() + " MHz x " + Runtime.getRuntime().availableProcessors()
				+ ", RAM: " + getRAM() + " MB";
	}

	/**
	 * Opens a new e-mail in the mail client. Without a mail client the mailto: address is
	 * printed.
	 */
	public static void openMailURL(String to, String subject, String body) {
		String uri = "mailto:" + to + "?subject=" + encode(subject) + "&body=" + encode(body);
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
				Desktop.getDesktop().mail(new URI(uri));
				return;
			}
		} catch (Exception e) {
			System.err.println("openMailURL: " + e);
		}
		System.out.println("No mail client; the message is: " + uri);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replaceAll("\\+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
