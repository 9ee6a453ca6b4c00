package com.t4l.io;

import com.t4l.OSTricks;
import com.t4l.SystemConfiguration;
import com.t4l.net.AuthenticatingURL;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Miscellaneous file manipulation utilities.
 *
 */
public class MiscFile {	
	/**
	 * Get the File this URL points to.
	 */
	public static File getFile(AuthenticatingURL url) {
		File file;
		try {
			// If reading the path through the URI throws anything, the raw file part of the URL is
			// used as given instead.
			file = new File(url.getURI().getPath());
		} catch (Exception e) {
			file = new File(url.getFile());
		}
		return file;
	}
	
	/**
	 * Get the File this URL points to.
	 */
	public static File getFile(URL url) {
		try {
			return getFile(new AuthenticatingURL(url));
		} catch (URISyntaxException e) {
			// Null when the URL cannot be turned into a URI, so callers must check for it.
			return null;
		}
	}
	
	/**
	 * Figures out the canonical representation of the current directory,
	 * falling back to the absolute path if that fails.
	 * Will always end in a path separator.
	 */
	public static String getCurrentDirectory() {
		String ret = "";
		File dir = new File(".");
		try {
			ret = dir.getCanonicalPath();
		} catch (IOException e1) {ret = dir.getAbsolutePath();}
		// Root paths already end in a separator, so this never doubles it; "/home/x" becomes
		// "/home/x/".
		if (!ret.endsWith(File.separator)) ret += File.separator;
		return ret;
	}
	
	/**
	 * Finds the named file/folder. Will search the java class path as well as the T4L "Media" folder.
	 * 
	 * Returns null if it is not found.
	 * 
	 * If a non-null PrintStream is supplied and the file/folder is not found, a message will be printed.
	 */
	public static File findFile(String name, PrintStream out) {
		return findFile(name, out, true, true);
	}
	
	/**
	 * Every path listing already printed in full, shared by all calls; a later miss over the same
	 * listing prints only the short message.
	 */
	private static Vector printedLists = new Vector();
	
	/**
	 * Finds the named file/folder. Optionally searches the java class path and the T4L "Media" folder.
	 * 
	 * Returns null if it is not found.
	 * 
	 * If a non-null PrintStream is supplied and the file/folder is not found, a message will be printed.
	 */
	public static File findFile(String name, PrintStream out, boolean useJavaPath, boolean useMedia) {
		//Compose a list of paths on which we'll search.
		String path = "";
		if (useJavaPath) path = SystemConfiguration.getJavaClassPath();
		
		Vector paths = new Vector();
		// The media folder goes in first, so it is searched before any class path entry.
		if (useMedia) paths.add(SystemConfiguration.getT4LMediaFolder());
		
		// Splits the class path on the platform separator, e.g. "a.jar:lib/b" gives "a.jar" then
		// "lib/b". An empty entry between two separators is kept and searches relative to the
		// working directory.
		while (path.indexOf(File.pathSeparator)!=-1) {
			String s = path.substring(0, path.indexOf(File.pathSeparator));
			paths.add(s);
			path = path.substring(s.length() +File.pathSeparator.length());
		}
		if (path.length()>0) paths.add(path);

		//Now loop through *all* the paths.
		for (int i=0; i<paths.size(); i++) {
			File file = findFile(name, (String)paths.get(i));
			if (file!=null) return file;
		}

		//It wasn't found. Let's toss out a message, if we have a PrintStream.
		if (out!=null) {
			String list = "";
			for (int i=0; i<paths.size(); i++) {
				if (i>0) list += "\n";
				list += "\t" +paths.get(i);
			}
			if (printedLists.indexOf(list)==-1 ) {
				printedLists.add(list);
				out.println("The file/folder named \"" +name +"\" was not found in any of the following directories, or their ancestors:\n" +list);
			} else out.println("The file/folder named \"" +name +"\" was not found.");
		}
		return null;
	}
	
	/**
	 * Will look next to the given path, and then in every ancestor of that path, for the given
	 * file or directory.
	 * 
	 * The returned file or directory is guaranteed to exist.
	 * 
	 * @param name an absolute path or relative path.
	 * @param path an absolute path or relative path.
	 * @return the File, or null if it is not found.
	 */
	private static File findFile(String name, String path) {
		File file;
		// Drops the last component, so a class path entry "lib/x.jar" starts the search in "lib".
		if (path!=null && path.indexOf(File.separator)!=-1) {
			path = path.substring(0, path.lastIndexOf(File.separator));
			file = new File(path +File.separator +name);
		} else {
			path = "";
			// Without a separator only the name itself, relative to the working directory, is
			// tried; no ancestors are walked.
			file = new File(name);
		}
		
		if (file.exists()) return file;
		
		// Walks upward one directory at a time. For path "/x/lib" and name "Media" it tries
		// "/x/lib/Media", then "/x/Media", then "/Media", and stops when no separator remains.
		path = file.getParent();
		if (path==null) path="";
		while (file !=null && !file.exists()) {
			if (path.indexOf(File.separator)!=-1) {
				path = path.substring(0, path.lastIndexOf(File.separator));
				file = new File(path +File.separator +name);
			} else file = null;
		}

		if (file==null) return null;
		if (!file.exists()) return null;
		return file;
	}
	
	private static Pattern macBundleExtensionPattern = Pattern.compile(
			".*\\.(app|nib|pkg|mpkg|bundle|dvdproj|lproj|framework|key)$",
			Pattern.CASE_INSENSITIVE);

	public static boolean isBundle(File f) {
		// Always false off a Mac. On a Mac only the name's extension is checked,
		// case-insensitively, so "Foo.APP" counts whether or not it is a directory.
		if (!OSTricks.usingMac) return false;
		if (macBundleExtensionPattern.matcher(f.getName()).matches()) return true;
		return false;
	}
}
