import java.lang.reflect.Method;

/**
 * Stand-in for a Windows 10 or Mac OS X 10.15 host: sets com.t4l.OSTricks.usingWindows or
 * usingMac (and clears the other flags) and the OS name and release that OSTricks reports before
 * it runs the named program's main, so the library takes that platform's paths while the JVM's
 * os.name stays as it is.
 * Usage: java -cp ... PretendOS windows|mac <main class> [args...]
 */
public class PretendOS {
	public static void main(String[] args) throws Throwable {
		boolean windows = args[0].equalsIgnoreCase("windows");
		com.t4l.OSTricks.usingWindows = windows;
		com.t4l.OSTricks.usingMac = !windows;
		com.t4l.OSTricks.usingLinux = false;
		com.t4l.OSTricks.osName = windows ? "Windows 10" : "Mac OS X";
		if (!windows)
			System.setProperty("os.version", "10.15");
		String[] rest = new String[args.length - 2];
		System.arraycopy(args, 2, rest, 0, rest.length);
		Method main = Class.forName(args[1]).getMethod("main", new Class[] { String[].class });
		try {
			main.invoke(null, new Object[] { rest });
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
