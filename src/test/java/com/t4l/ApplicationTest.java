/*
 * Tests application start-up and the minimum-requirement checks, answering their dialogs from
 * Dialogs.Answer threads. The class setup registers the test application once and clears the
 * roaming preferences, so a tick saved by an earlier run cannot hide a warning. Tests that pretend
 * to run on a Mac or Windows set the static OSTricks flags and restore Linux in finally blocks,
 * because later tests read the same flags. Each Answer is started before the call that opens its
 * dialog, so it is already polling when the dialog appears.
 */
package com.t4l;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.AWTEventListenerProxy;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.animation.MovieUtilities;
import com.t4l.audio.tts.TalkingInterface;
import com.t4l.image.ImageUtilities;
import com.t4l.io.SessionManager;
import com.t4l.plaf.PrefToolTipUI;
import com.t4l.prefs.PreferenceManager;
import com.t4l.qt.QTMiddleMan;

public class ApplicationTest {
	/**
	 * Wraps two Application statics so the tests can call them with fixed arguments.
	 */
	static class App extends Application {
		static void register(String name, float version) {
			setApplication(name, version);
		}

		static void checkJavaAndOS(int minMac, int minWin) {
			checkMinimumRequirements(1.5f, minMac, minWin, "ApplicationTest");
		}
	}

	@BeforeClass
	public static void start() {
		// Holds only if no earlier test in the same JVM registered an application, since the next
		// test shows that the first registration wins.
		assertEquals("UNKNOWN_APPLICATION", Application.getApplicationName());
		new Application.StubApplication("ApplicationTest");
		PreferenceManager.roaming.clear(); // nothing from an earlier run
	}

	@Test
	public void stubApplicationRegistersAndStartsEverything() {
		// A second registration changes nothing: the name stays, and the version stays 0 as the
		// stub set it.
		App.register("Other", 2.37f);
		assertEquals("ApplicationTest", Application.getApplicationName());
		assertEquals(0f, Application.getApplicationVersion(), 0);
		// Starting the stub writes a preference file named after the application in the roaming
		// folder.
		assertTrue(new File(SystemConfiguration.roamingPreferencesFolder, "ApplicationTest.pref").exists());
		assertEquals("ApplicationTest Session Log.txt", SessionManager.getFile().getName());
		assertTrue(MovieUtilities.supportsReadingFileType("GIF"));
		assertNotNull(ImageUtilities.gc);
		assertFalse(Application.LOW_RESOLUTION_MODE);
	}

	@Test
	public void belowTheMinimumOSAWarningIsShownUntilTicked() throws Exception {
		// With the Linux flags, -1 for both systems means no OS check follows, so no Answer is
		// started.
		App.checkJavaAndOS(-1, -1); // Linux: nothing after the Java test
		OSTricks.usingMac = true;
		OSTricks.usingLinux = false;
		try {
			// Ticking the check box saves the warning preference, so the same check repeated just
			// after shows no dialog.
			Dialogs.Answer closer = new Dialogs.Answer("OK", true);
			App.checkJavaAndOS(99, -1);
			assertEquals("ApplicationTest Warning", closer.finish().title);
			assertTrue(closer.text.startsWith("This computer is below the minimum requirements of ApplicationTest."));
			assertTrue(PreferenceManager.roaming.getBoolean("minimumOSVersion.warning", false));
			closer = new Dialogs.Answer("OK", false);
			App.checkJavaAndOS(99, -1);
			// The interrupt breaks the Answer's sleep in showing; run catches it and returns, so
			// title stays null, which proves that no dialog opened.
			closer.interrupt();
			assertNull(closer.finish().title);
		} finally {
			OSTricks.usingMac = false;
			OSTricks.usingLinux = true;
		}
	}

	@Test
	public void tooSmallAScreenWarnsAndAnswersTrue() throws Exception {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// A screen as large as the real one passes without a dialog and answers false; one pixel
		// wider warns and answers true.
		assertFalse(Application.checkMinimumRequirements(null, screen, "ApplicationTest", false, true, true));
		Dialogs.Answer closer = new Dialogs.Answer("OK", false);
		assertTrue(Application.checkMinimumRequirements(null, new Dimension(screen.width + 1, 10),
				"ApplicationTest", false, true, true));
		assertTrue(closer.finish().text.startsWith("The screen is " + screen.width + "x"));
	}

	@Test
	public void lowMemoryWarnsOnWindowsOnly() throws Exception {
		// On Linux this call shows no dialog; with the Windows flag a similar call warns and lists
		// 1 << 30 (1073741824) MB.
		Application.checkMinimumRequirements(new int[] { 1 << 30, 1 }, new int[] { 1 << 30, 1 }, "ApplicationTest", false);
		OSTricks.usingWindows = true;
		OSTricks.usingLinux = false;
		try {
			Dialogs.Answer closer = new Dialogs.Answer("OK", false);
			Application.checkMinimumRequirements(new int[] { 0, 0 }, new int[] { 1 << 30, 1 << 30 }, "ApplicationTest", false);
			assertTrue(closer.finish().text.contains("Memory: " + (1 << 30) + " MB"));
		} finally {
			OSTricks.usingWindows = false;
			OSTricks.usingLinux = true;
		}
	}

	@Test
	public void quickTimeStandInWorksWithoutADialog() throws Exception {
		Dialogs.Answer closer = new Dialogs.Answer("OK", false);
		// With a null parent the check opens no dialog, which the interrupted Answer confirms
		// below.
		Application.checkQTJava(null, "no QuickTime");
		assertTrue(QTMiddleMan.isQTJavaInstalled());
		assertTrue(QTMiddleMan.isQTJavaWorking());
		assertEquals(7.375f, QTMiddleMan.getQTVersion(), 0.0001);
		closer.interrupt();
		assertNull(closer.finish().title);
	}

	@Test
	public void reportableErrorMailsSupport() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The E-mail Support button's link is read from standard output, so System.out is captured
		// and restored in finally.
		System.setOut(new PrintStream(bytes, true));
		try {
			Dialogs.Answer closer = new Dialogs.Answer("E-mail Support", false);
			Application.showReportableError(null, "Disk full", "Trouble");
			assertEquals("Trouble", closer.finish().title);
		} finally {
			System.setOut(out);
		}
		// The subject and the message are percent-encoded into the link: spaces as %20, the colon
		// as %3A, and the blank line as %0A%0A.
		assertTrue(bytes.toString(), bytes.toString().contains(
				"mailto:support@helpdesk.example?subject=Trouble&body=This%20error%20occurred%3A%0A%0ADisk%20full"));
	}

	@Test
	public void lookAndFeelSetsButtonsTooltipsAndTalking() throws Exception {
		// Both preferences are set before setLookAndFeel; switching the talking key off afterwards
		// removes the listener without another call.
		PreferenceManager.roaming.setBoolean(Application.TALKING_KEY, true);
		PreferenceManager.roaming.setString(Application.TALKING_INTERFACE_KEY, Application.TALKING_INTERFACE_EVERYTHING_VALUE);
		Application.setLookAndFeel();
		assertEquals("OK", UIManager.get("OptionPane.okButtonText"));
		assertEquals(PrefToolTipUI.class.getName(), UIManager.get("ToolTipUI"));
		assertTrue(isTalking());
		PreferenceManager.roaming.setBoolean(Application.TALKING_KEY, false);
		assertFalse(isTalking());
	}

	static boolean isTalking() {
		// With a mask, getAWTEventListeners returns AWTEventListenerProxy wrappers, so each one is
		// unwrapped before it is compared with the default interface.
		AWTEventListener[] l = Toolkit.getDefaultToolkit().getAWTEventListeners(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		for (int i = 0; i < l.length; i++) {
			if (((AWTEventListenerProxy) l[i]).getListener() == TalkingInterface.getDefaultInterface()) return true;
		}
		return false;
	}
}
