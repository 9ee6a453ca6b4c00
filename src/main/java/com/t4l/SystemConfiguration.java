/*
 * Works out the program's configuration and folder paths once, when the class loads. Settings come
 * from an optional INI file, and the class resolves the preference folders, the shared media
 * folder, the home folder and the user's desktop, documents, music, pictures, recent, video and
 * activities folders. Each user-folder lookup goes through getPath, which tries an INI key first,
 * then a Windows shell folder from the registry, then a parent plus subfolder default, and writes
 * the result back into the loaded properties. The static initializer must load the properties
 * before anything else, because every lookup reads them. It also times each step into initInfo.
 */
package com.t4l;

import com.t4l.io.BetterFile;
import com.t4l.io.MiscFile;
import com.t4l.util.win32.registry.Registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

public class SystemConfiguration {

  /**
   * Cached result of getJavaVersion; any value not above zero means it has not been parsed
   * successfully yet.
   */
  private static float javaVersion = -1.0F;
	/**
	 * Holds the INI settings, and getPath also stores each resolved folder here under its key.
	 */
	private static Properties defaultProperties;
	public static String nonRoamingPreferencesFolder; // per-machine preferences folder
	public static String roamingPreferencesFolder; // per-user settings folder
	public static String mediaDirectory; // t4l shared media
	public static String home;
	public static String desktop; 
  public static String mydocuments; 
  public static String mymusic;
  public static String mypictures;
  public static String myrecentdocuments;
  public static String myvideos;
  public static String myactivities;
	/**
	 * A text report of every resolved value and how many milliseconds it took, built at the end of
	 * the static initializer.
	 */
	public static String initInfo = "";
  
  static {
    long s = System.currentTimeMillis();
    // Must come first: until this assignment, getDefaultProperty returns null, so every later
    // lookup would ignore the INI file.
    defaultProperties = makeDefaultProperties(null);
    long t1 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
    nonRoamingPreferencesFolder = makeNonRoamingPreferencesPath();
    long t2 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
    roamingPreferencesFolder = makeRoamingPreferencesPath();
    long t3 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
    mediaDirectory = getT4LMediaFolder();
    long t4 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
  	home = getUserHomePath();
    long t5 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
  	desktop = getDesktopPath();
    long t6 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
    mydocuments = getMyDocumentsPath();
    long t7 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
    // getMyMusicPath calls getMyDocumentsPath again, but the earlier call already stored
    // "user.documents", so the second lookup is answered from the properties.
    mymusic = getMyMusicPath();
    long t8 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
    mypictures = getMyPicturesPath();
    long t9 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
    myrecentdocuments = getMyRecentDocumentsPath();
    long t10 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
    myvideos = getMyVideosPath();
    long t11 = System.currentTimeMillis() - s;

    s = System.currentTimeMillis();
    myactivities = getMyActivitiesPath();
    long t12 = System.currentTimeMillis() - s;

		initInfo = "System Configuration:\n"
		  + "  defaultProperties: " + t1 + "ms\n"
		  + "  nonRoamingPreferencesFolder=\"" + nonRoamingPreferencesFolder + "\": " + t2 + "ms\n"
		  + "  roamingPreferencesFolder=\"" + roamingPreferencesFolder + "\": " + t3 + "ms\n"
		  + "  mediaDirectory=\"" + mediaDirectory + "\": " + t4 + "ms\n"
		  + "  home=\"" + home + "\": " + t5 + "ms\n"
      + "  desktop=\"" + desktop + "\": " + t6 + "ms\n"
      + "  mydocuments=\"" + mydocuments + "\": " + t7 + "ms\n"
      + "  mymusic=\"" + mymusic + "\": " + t8 + "ms\n"
      + "  mypictures=\"" + mypictures + "\": " + t9 + "ms\n"
      + "  myrecentdocuments=\"" + myrecentdocuments + "\": " + t10 + "ms\n"
      + "  myvideos=\"" + myvideos + "\": " + t11 + "ms\n"
      + "  myactivities=\"" + myactivities + "\": " + t12 + "ms"
		  ;
  }

	/**
	 * Precedence is the INI key "<name>.home", then an OS default. For "Foo" on a Mac that default
	 * is "/Applications/Foo/Foo.app". The result is returned only if it exists and is readable,
	 * otherwise null.
	 */
	public static String getApplicationPath(String applicationName) {
    // First try our INI file:
    String ret = getDefaultProperty(applicationName + ".home");
    if(ret == null) {
    	if(OSTricks.usingMac) {
        ret = "/Applications/" + applicationName + "/" + applicationName + ".app";
	    } else if(OSTricks.usingWindows) {
        ret = Registry.getAppValue(applicationName, -1, Registry.VALUE_INSTALL_LOC);
        // Registry install locations may name either the folder or the executable, so "<name>.exe"
        // is appended only when it is missing.
        if(ret != null && ! ret.endsWith (applicationName + ".exe")) {
        	ret += File.separator + applicationName + ".exe";
        }
	    } else if(OSTricks.usingLinux) {
	    	ret = "/usr/lib/tech4learning/" + applicationName.toLowerCase() + "/" + applicationName;
	    } else {
	    	// Reached only when the INI file gives no path for this application.
	    	throw new RuntimeException("getApplicationPath: Unsupported operating system.");
	    }
    }
  	if(ret != null) {
      File f = new BetterFile(ret);
   	  if(f.exists() && f.canRead()) {
   	    return ret;
   	  }
  	}
		return null;
	}

	public static String getDefaultProperty(String key) {
		// True only while the static initializer is still loading the INI file.
		if(defaultProperties == null) {
			return null;
		}
		return defaultProperties.getProperty(key);
	}

	/**
	 * Copies every entry whose key starts with keyPrefix into a new Properties object, so changes
	 * to it do not touch the defaults. An empty prefix copies all entries.
	 */
	public static Properties getDefaultFamily(String keyPrefix) {
		if(defaultProperties == null) {
			return null;
		}
		Enumeration e = defaultProperties.keys();
		Properties p = new Properties();
		while(e.hasMoreElements()) {
			String s = (String) e.nextElement();
			if(s.startsWith(keyPrefix)) {
				p.put(s, defaultProperties.getProperty(s));
			}
		}
		return p;
	}
  
  public static String getDesktopPath() {
		return getPath("user.desktop",
		  Registry.VALUE_DESKTOP,
		  getUserHomePath(),
		  "Desktop",
      null,
      null);
	}
	
	public static String getFileSeparator() {
    return System.getProperty("file.separator");
	}
	
	public static String getJavaClassPath() {
    return System.getProperty("java.class.path");
	}
	
	/**
	 * Keeps the version up to the second dot. For example, "1.8.0_292" becomes "1.8" and then
	 * 1.8f, and "17" with no dots parses as 17.0f.
	 */
	public static float getJavaVersion() {
  if (javaVersion > 0) return javaVersion;
  String s = getJavaVersionString();
  int i = s.indexOf(".");
  if (s.indexOf(".", i + 1) != -1)
   s = s.substring(0, s.indexOf(".", i + 1));
  try {
   javaVersion = Float.parseFloat(s);
   return javaVersion;
  } catch (NumberFormatException e) {}
    // A failed parse is not cached, so each call tries again and returns -1.
    return -1.0f;
	}
	
	public static String getJavaVersionString() {
		return System.getProperty("java.version");
	}
	
	public static String getLineSeparator() {
		return System.getProperty("line.separator");
	}

	public static String getMyDocumentsPath() {
		return getPath("user.documents",
			Registry.VALUE_PERSONAL,
			getUserHomePath(),
	    "Documents",
			getUserHomePath(),
	    "My Documents");
	}

  /**
   * There is no non-Windows default pair here. Off Windows, with no INI key, the path stays null.
   */
  public static String getMyMusicPath() {
    return getPath("user.music",
	   Registry.VALUE_MYMUSIC,
	   null,
	   null,
	   getMyDocumentsPath(),
	   "My Music");
  }

  /**
   * On Windows without a registry entry this gives "<documents>My Pictures"; elsewhere it gives
   * "<home>Pictures".
   */
  public static String getMyPicturesPath() {
    return getPath("user.pictures",
       Registry.VALUE_MYPICTURES,
       getUserHomePath(),
       "Pictures",
       getMyDocumentsPath(),
       "My Pictures");
  }

  /**
   * Like the music folder, this is null off Windows unless "user.recentdocuments" is set.
   */
  private static String getMyRecentDocumentsPath() {
    return getPath("user.recentdocuments",
      Registry.VALUE_RECENT,
      null,
      null,
      getUserHomePath(),
			"Recent");
  }

  private static String getMyVideosPath() {
    return getPath("user.videos",
			Registry.VALUE_MYVIDEOS,
      getUserHomePath(),
      "Movies",
      getMyDocumentsPath(),
      "My Videos");
  }

  /**
   * Folder for activities files; can be set with "user.activities", otherwise
   * "My Activities" inside the documents folder.
   */
  private static String getMyActivitiesPath() {
    return getPath("user.activities",
   	  null,
      getMyDocumentsPath(),
      "My Activities",
      null,
      null);
  }

	public static String getOSVersion() {
		return System.getProperty("os.version");
	}

  /**
   * Resolves one user folder. The order is the INI key, then (Windows only) the registry shell
   * folder, then the default pair, then (Windows only) the Windows pair.
   */
  private static String getPath(String preferencesKey, String registryKey, String defaultParentFolder, String defaultSubfolder, String windowsParentFolder, String windowsSubfolder) {
    String value = getDefaultProperty(preferencesKey);
    if(value == null && OSTricks.usingWindows && registryKey != null) {
    	value = Registry.getShellFolder(registryKey);
    	// An empty registry value is treated as missing so that the defaults apply.
    	if(value != null && value.length() == 0) {
    		value = null;
    	}
    }
    if(value == null) {
      if(defaultParentFolder != null && defaultSubfolder != null) {
    	  value = defaultParentFolder + (defaultParentFolder.endsWith(File.separator) ? "" : File.separator) + defaultSubfolder;
    	}
      // On Windows this runs after the default pair and replaces its value whenever both Windows
      // arguments are given.
      if(OSTricks.usingWindows && windowsParentFolder != null && windowsSubfolder != null) {
    	  value = windowsParentFolder + (windowsParentFolder.endsWith(File.separator) ? "" : File.separator) + windowsSubfolder;
    	}
    }
    value = guaranteeDirectoryPath(value);
    if(value != null) {
    	// A side effect: later getDefaultProperty or getPath calls with this key return the stored
    	// value directly.
    	defaultProperties.setProperty(preferencesKey, value);
    }
    return value;
  }
	
	public static String getPathSeparator() {
		return System.getProperty("path.separator");
	}

	/**
	 * An INI entry overrides the JVM property with the same name. For example, an INI "user.home"
	 * changes what getUserHomePath returns.
	 */
	private static String getSystemProperty(String key) {
    String ret = getDefaultProperty(key);
    if(ret != null) {
    	return ret;
    }
    return System.getProperty(key);
	}

	/**
	 * An INI "media.home" is used as is. Only the OS defaults go through sift. On an unrecognized
	 * OS the result is null.
	 */
	public static String getT4LMediaFolder() {
    String mediaLocation = getDefaultProperty("media.home");
    if(mediaLocation == null) {
     	if(OSTricks.usingWindows) {
      	mediaLocation = Registry.getT4LMediaFolder();
      } else if(OSTricks.usingMac) {
      	mediaLocation = "/Library/Application Support/Tech4Learning/Shared/";
      } else if(OSTricks.usingLinux) {
      	mediaLocation = "/usr/lib/tech4learning/shared/";
      }
      mediaLocation = sift(mediaLocation, "Shared");
    }
		return guaranteeDirectoryPath(mediaLocation);
	}

	/**
	 * If the path is not an existing directory, MiscFile.findFile searches for the name and then
	 * its lowercase form. The first match's absolute path wins; with no match the original path is
	 * returned.
	 */
	private static String sift(String originalValue, String name) {
	  if(originalValue == null) {
	    return originalValue;
	  }
		File file = new BetterFile(originalValue);
		if (!file.exists() || !file.isDirectory()) {
			// Would the name work?
			File file2 = MiscFile.findFile(name, null, true, false);
			if(file2 != null) {
	    	return file2.getAbsolutePath();
			}
			file2 = MiscFile.findFile(name.toLowerCase(), null, true, false);
			if(file2 != null) {
	    	return file2.getAbsolutePath();
			}
		}
    return originalValue;
	}

	public static String getTempDirectoryPath() {
    return guaranteeDirectoryPath(getSystemProperty("java.io.tmpdir"));
	}

	public static String getUserHomePath() {
    return guaranteeDirectoryPath(getSystemProperty("user.home"));
	}

	public static String getUserName() {
    return getSystemProperty("user.name");
	}
	
	public static String getUserWorkingDirectory() {
    return guaranteeDirectoryPath(getSystemProperty("user.dir"));
	}

	/**
	 * Appends the platform separator if it is missing, so "C:\data" becomes "C:\data\". Null
	 * passes through unchanged.
	 */
	private static String guaranteeDirectoryPath(String incoming) {
		if (incoming != null && ! incoming.endsWith(File.separator)) {
			incoming += File.separator;
		}
		return incoming;
	}

	// Loads the defaults from Tech4Learning.ini, if one can be found
	public static Properties makeDefaultProperties(PrintStream output) {
		try {
			File initializationFile = MiscFile.findFile("Tech4Learning.ini", null, true, false);
			if (initializationFile != null && initializationFile.canRead()) {
				FileInputStream stream = new FileInputStream(initializationFile);
				Properties p = new Properties();
				p.load(stream);
				stream.close();
				// When a stream is given, it echoes the file's location and its settings.
				if(output != null) {
					output.println("Initializing from: " + initializationFile.getAbsolutePath());
					if(p.size() > 0) {
						p.store(output, "These settings were loaded from the INI file:");
					}
				}
				return p;
			}
		} catch (Exception e) {
			System.err.println("Error reading initialization file: ");
			System.err.println(e);
		}
		return new Properties();
	}
  
    /**
     * Checks the environment variable "<APPNAME>_HOME" (so "Foo" gives FOO_HOME), then a lowercase
     * folder under "/usr/lib". The result always ends with a separator.
     */
    private static String makeLinuxNonRoamingPreferencesPath() {
    String ret = null;
    String appName = Application.getApplicationName();
    String env = System.getenv(appName.toUpperCase() + "_HOME");
    if(env != null) {
      ret = env;	  		
  	}
  	if(ret == null) {
  		ret = "/usr/lib/tech4learning/" + appName.toLowerCase();
	  }
  	if(! ret.endsWith(File.separator)) {
		  ret += File.separator;
	  }
    return ret;	  	
   }

	/**
	 * The INI value is returned unchanged, with no trailing separator added. An unrecognized OS
	 * gives null.
	 */
	private static String makeNonRoamingPreferencesPath() {
    // A pre-configured location from the INI file takes precedence:
	  String path = getDefaultProperty("application.preferences");
		if(path == null) {
		  if(OSTricks.usingMac) {
		    path = "/Library/Preferences/";
		  } else if(OSTricks.usingWindows) {
			   path = makeWindowsNonRoamingPreferencesPath();
		  } else if(OSTricks.usingLinux) {
		    path = makeLinuxNonRoamingPreferencesPath();
		  }
		}
    return path;	
	}

	/**
	 * An INI "user.preferences" that does not exist or cannot be written is ignored in favor of
	 * the OS default.
	 */
	private static String makeRoamingPreferencesPath() {
	  // A pre-configured location from the INI file is used if it is writable:
		String path = getDefaultProperty("user.preferences");
    if(path != null) {
   		File p = new BetterFile(path);
   		if(p.exists() && p.canWrite()) {
   			return path;
   		}
    }
		if(OSTricks.usingMac) {
	    path = getUserHomePath() + "/Library/Preferences/";
		} else if(OSTricks.usingWindows) {
	   	path = makeWindowsRoamingPreferencePath();
	  } else if(OSTricks.usingLinux) {
	    path = getUserHomePath() + "/.tech4learning/";
	  }
    return path;	
	}

	private static String makeWindowsNonRoamingPreferencesPath() {
	  // Null when the registry has no install location for the application.
	  String returnValue = Registry.getAppValue(Application.getApplicationName(), Registry.VALUE_INSTALL_LOC);
	  if (returnValue != null && !returnValue.endsWith(File.separator)) {
	    returnValue += File.separator;
	  }
	  return returnValue;
	}

  private static String makeWindowsRoamingPreferencePath() {
  	if(! OSTricks.usingWindows) {
    	return null;
    }
  	// Falls back to "Application Data" under home when the shell folder is not found.
  	// "Tech4Learning" is added either way.
  	String p = Registry.getShellFolder(Registry.VALUE_APPDATA);
  	if(p == null) {
  		p = getUserHomePath() + File.separator + "Application Data";
  	}
  	p += File.separator + "Tech4Learning";
  	try {
  		(new File(p)).mkdirs();
    } catch (RuntimeException re) { // failure to create the folder is ignored
    }
  	return p + File.separator;
 }

}
