/*
 * Probes once, through reflection, whether QuickTime for Java loads and opens, and keeps the
 * results in static flags. Each getter calls initialize, which runs the probe on the Swing event
 * thread, so probes run one at a time and finish before the getter reads.
 */
package com.t4l.qt;

import com.t4l.OSTricks;
import com.t4l.prefs.PreferenceManager;
import com.t4l.util.win32.registry.Registry;

import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

public class QTMiddleMan {
	private static Class sessionClass = null;
	private static boolean installed = false;
	private static boolean working = false;
	private static float version = -1;
	private static boolean initialized = false;
	/**
	 * A Windows registry value of "1" or a roaming preference skips the probe. installed means
	 * quicktime.QTSession loaded; working means open and getQTVersion both succeeded.
	 */
	private static Runnable runnable  = new Runnable() {
		public void run() {
			if (initialized) return;
			installed = false;
			working = false;
			
			long startTime = System.currentTimeMillis();
			boolean test = true;
			//Skip QuickTime if the IGNOREQTJAVA registry value is set.
			if (OSTricks.usingWindows) {
				try {
					String ignoreValue = Registry.get(Registry.HKLM, Registry.PATH_T4L, "IGNOREQTJAVA");
					if (ignoreValue!=null&&ignoreValue.equals("1")) {
						test = false;
						System.out.println("QTMiddleMan Reports: Found registry key to ignore Quicktime initialization.");
					}
				} catch (Throwable e) {
				}
			}
			if (test && PreferenceManager.roaming.getBoolean("ignoreqtjava",false)) {
				test=false;
				System.out.println("QTMiddleMan Reports: Found registry key to ignore Quicktime initialization.");
			}
			
			if (test) {
				try {
					System.out.println("QTMiddleMan Reports: Opening Quicktime session.");
					sessionClass = Class.forName("quicktime.QTSession");
					installed = true;
					
					try {
						Method method = sessionClass.getMethod("open", null);
						method.invoke(null, null);
						
						method = sessionClass.getMethod("getQTVersion", null);
						Integer qtVersion = (Integer)method.invoke(null, null);
						// Dividing by 0x1000000 makes the top byte the whole-number part:
						// 0x07500000 gives 7.3125.
						version = qtVersion.floatValue()/0x1000000;
						
						working = true;
					
					} catch (Throwable t) {
						working = false;
					}
					
				} catch (Throwable t) {
					installed = false;
				}
				System.out.println("QTMiddleMan Reports: " +
					"installed=" + installed + 
					", working=" + working + 
					", internal version #=" + version + 
					", time=" + (System.currentTimeMillis() - startTime)
				);
			}
			// Set even when the probe is skipped, which leaves installed and working false and
			// version at -1.
			initialized = true;
		}
	};
	
	
	
	private static void initialize() {
		if (initialized) return;
		
		// Runs directly when already on the event thread, since invokeAndWait cannot be called
		// there. If invokeAndWait fails, initialized stays false, so a later call tries again.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			try { SwingUtilities.invokeAndWait(runnable); } catch (Exception e) {
				e.printStackTrace();
				working = false;
				installed = false;
			}
		}
	}
	
	public static boolean isQTJavaInstalled() {
		initialize();
		return installed;
	}
	
	public static boolean isQTJavaWorking() {
		initialize();
		return working;
	}
	
	public static float getQTVersion() {
		initialize();
		return version;
	}
	
}
