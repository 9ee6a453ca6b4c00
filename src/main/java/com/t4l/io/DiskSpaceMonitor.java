/*
 * Compares free space in the temp directory against a threshold and warns once per run, printing
 * to the error stream at once and queuing a dialog for the Swing event thread.
 */
package com.t4l.io;

import com.t4l.OSTricks;
import com.t4l.SystemConfiguration;
import com.t4l.swing.MessageDialog;
import com.t4l.util.Strings;
import com.t4l.window.WindowManager;

import javax.swing.SwingUtilities;

public class DiskSpaceMonitor {

	//what's the minimum recommended space in the temp directory?
	public static long TEMP_DIRECTORY_THRESHOLD = 1024L*1024L*1L; //(note: 1GB minimum)

	
	/**
	 * Static, so after the first warning every later call in the same JVM stays silent even if
	 * space stays low.
	 */
	private static boolean warnedAlready = false;
	
	public static void checkTempDirectory() {
		long freeSpace = OSTricks.getDiskFreeSpace(SystemConfiguration.getTempDirectoryPath());
		if(freeSpace == -1L) return;//could not find the free space
		if(freeSpace < TEMP_DIRECTORY_THRESHOLD && DiskSpaceMonitor.warnedAlready == false) {
			DiskSpaceMonitor.warnedAlready = true;
			System.err.println("Warning: disk space for temp files is running low.");
			System.err.println("java.io.tmpdir = \"" + SystemConfiguration.getTempDirectoryPath() + "\"");
			// Both figures are divided by 1024 before printing, so the threshold of 1048576 shows
			// as 1024.
			System.err.println("available space = " + (freeSpace / 1024) + " MB");
			System.err.println("recommended available space = " + (DiskSpaceMonitor.TEMP_DIRECTORY_THRESHOLD / 1024) + " MB");
			System.err.println("This will not be reported again this session, although it needs to be addressed.");
			
			Runnable warning = new WarningRunnable ();
			// invokeLater queues the dialog on the event thread, so this check can run on any
			// thread and returns without waiting for the user.
			SwingUtilities.invokeLater(warning);
			
		}
	}
	
	static class WarningRunnable implements Runnable {

		public void run() {
			MessageDialog.showWarningDialog(
					WindowManager.getForemost(),
					Strings.getDefaultStrings().get("IO.TempDiskSpaceWarning"),
					"tempDirSpaceWarning"
			);
		}
		
	}
	
}
