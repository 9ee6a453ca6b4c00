/*
 * Checks the temp-file manager: initialize deletes files listed in a log from an earlier run, new
 * temp files are named from a shortened prefix and a suffix, pooled files are logged and removed
 * by deleteTempFiles while unpooled ones stay, and the progress dialog for a large batch is gone
 * afterwards.
 */
package com.t4l.io;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.t4l.SystemConfiguration;

public class FileManagerTest {
	@Test
	public void tempFilesAreNamedPooledAndDeleted() throws Exception {
		File log = new File(SystemConfiguration.roamingPreferencesFolder, "FileManagerTest.log");
		log.getParentFile().mkdirs();
		File leftOver = File.createTempFile("left", ".tmp");
		// The log names a leftover temp file, which initialize must delete.
		MiscIO.writeFile(log, leftOver.getPath() + "\n");
		assertTrue(FileManager.initialize("FileManagerTest.log"));
		assertFalse(leftOver.exists());

		File kept = FileManager.createTempFile(null, "a-very-long-name.txt", null, false);
		// The prefix is cut to its first ten characters, and a null suffix becomes .tmp.
		assertTrue(kept.getName().startsWith("a-very-lon"));
		assertTrue(kept.getName().endsWith(".tmp"));
		// A two-letter prefix ends up as abx at the start of the name.
		assertTrue(FileManager.createTempFile(null, "ab", ".png", false).getName().startsWith("abx"));
		File pooled = FileManager.createTempFile(null, "pic.png", null, true);
		assertTrue(pooled.getName().startsWith("pic") && pooled.getName().endsWith(".png"));
		assertTrue(MiscIO.readFile(log).toString().contains(pooled.getPath()));
		for (int i = 0; i < 50; i++) FileManager.createTempFile(null, "more", "tmp", true);

		FileManager.deleteTempFiles(); // over 50 files: a progress dialog comes and goes
		assertFalse(pooled.exists());
		assertTrue(kept.exists());
		kept.delete();
		// An empty task run and awaited on the event thread lets queued Swing work finish, so the
		// dialog has closed before the windows are checked.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			assertFalse(windows[i] instanceof JDialog && windows[i].isShowing());
		}
	}
}
