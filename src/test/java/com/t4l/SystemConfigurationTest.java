/*
 * Checks the configured folders, the ini defaults, the lookup of sibling applications and the
 * parsing of the Java version. Expected paths are built from home and File.separator, except where
 * the configuration keeps forward slashes as written. The Windows test sets the static OSTricks
 * flags and restores Linux in finally.
 */
package com.t4l;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.t4l.util.win32.registry.Registry;

/**
 * Runs with the Tech4Learning.ini at the project's root, which moves the folders under
 * target/home.
 */
public class SystemConfigurationTest {
	/**
	 * Ends with the platform separator, like every folder the configuration returns here.
	 */
	static String home = "target/home" + File.separator;

	@Test
	public void foldersComeFromTheIniThenTheLinuxDefaults() {
		assertEquals(home, SystemConfiguration.getUserHomePath());
		assertEquals(home + "Desktop" + File.separator, SystemConfiguration.desktop);
		assertEquals(home + "Documents" + File.separator, SystemConfiguration.getMyDocumentsPath());
		assertEquals(home + "Pictures" + File.separator, SystemConfiguration.mypictures);
		assertEquals(home + "Movies" + File.separator, SystemConfiguration.myvideos);
		assertEquals(home + "Documents" + File.separator + "My Activities" + File.separator, SystemConfiguration.myactivities);
		// Neither the ini nor the Linux defaults set these two folders.
		assertNull(SystemConfiguration.mymusic);
		assertNull(SystemConfiguration.myrecentdocuments);
		assertEquals(home + "shared" + File.separator, SystemConfiguration.getT4LMediaFolder());
		// The preference folders keep literal forward slashes, so they are compared with '/' on
		// every platform.
		assertEquals(home + "/.tech4learning/", SystemConfiguration.roamingPreferencesFolder);
		assertEquals(home + "nonroaming/", SystemConfiguration.nonRoamingPreferencesFolder);
		assertTrue(SystemConfiguration.getTempDirectoryPath().endsWith(File.separator));
	}

	@Test
	public void iniDefaultsAreReadAndListed() {
		// The ini value comes back exactly as written, with its forward slashes.
		assertEquals("target/home/Logs/", SystemConfiguration.getDefaultProperty("log.dir"));
		assertEquals(home + "Desktop" + File.separator,
				SystemConfiguration.getDefaultFamily("user.").getProperty("user.desktop"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SystemConfiguration.makeDefaultProperties(new PrintStream(bytes, true));
		assertTrue(bytes.toString().startsWith("Initializing from: " + new File("Tech4Learning.ini").getAbsolutePath()));
		assertTrue(bytes.toString().contains("log.dir=target/home/Logs/"));
	}

	@Test
	public void siblingAppsAreFoundOnlyWhenInstalled() throws Exception {
		assertNull(SystemConfiguration.getApplicationPath("Missing"));
		// A real Sibling.exe is created, because the lookup wants the file to exist in the
		// registered install folder.
		File dir = new File("target/home/installed");
		dir.mkdirs();
		new File(dir, "Sibling.exe").createNewFile();
		OSTricks.usingWindows = true;
		OSTricks.usingLinux = false;
		try {
			Registry.putAppValue("Sibling", Registry.VALUE_INSTALL_LOC, dir.getPath());
			assertEquals(dir.getPath() + File.separator + "Sibling.exe", SystemConfiguration.getApplicationPath("Sibling"));
			// Without the Windows flag the lookup throws a RuntimeException instead of returning a
			// path.
			OSTricks.usingWindows = false;
			try {
				SystemConfiguration.getApplicationPath("Sibling");
				fail();
			} catch (RuntimeException e) {
			}
		} finally {
			OSTricks.usingWindows = false;
			OSTricks.usingLinux = true;
		}
	}

	@Test
	public void javaVersionKeepsTwoParts() {
		// The real version is restored in finally because other code reads java.version.
		String real = System.getProperty("java.version");
		try {
			System.setProperty("java.version", "unknown");
			assertEquals(-1f, SystemConfiguration.getJavaVersion(), 0);
			// Only the first two parts are kept: "1.8.0_292" gives 1.8, and text with no number
			// gives -1.
			System.setProperty("java.version", "1.8.0_292");
			assertEquals(1.8f, SystemConfiguration.getJavaVersion(), 0.0001);
		} finally {
			System.setProperty("java.version", real);
		}
	}
}
