/*
 * Checks Registry with the Windows flag in OSTricks forced off and then on. Off Windows every
 * lookup gives null or false; on Windows, values are written and read back through the reg
 * command. The self-test runs Registry's main in a fresh JVM on the same class path and compares
 * what it prints.
 */
package com.t4l.util.win32.registry;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import com.t4l.OSTricks;
import com.t4l.io.MiscIO;

/**
 * Runs the registry through the reg stand-in in stubs/bin, which the build puts on PATH.
 */
public class RegistryTest {
	@Test
	public void offWindowsEverythingIsNull() {
		// The flag is static and each test sets it itself, since this class fixes no test order.
		OSTricks.usingWindows = false;
		assertNull(Registry.getShellFolder(Registry.VALUE_DESKTOP));
		assertNull(Registry.getAppValue("App", Registry.VALUE_REGCODE));
		assertFalse(Registry.appExists("App"));
		assertNull(Registry.getCPU());
	}

	/** The self-test program, run as the README runs it. */
	@Test
	public void theSelfTestPrintsNullOffWindows() throws Exception {
		Process p = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Registry.class.getName() }).redirectErrorStream(true).start();
		String printed = new String(MiscIO.readInputStream(p.getInputStream(), null, -1));
		assertEquals(0, p.waitFor());
		// Line separators become | so the comparison holds on any platform.
		assertEquals("Desktop = null|mediaDirectory = null|mediaDirectory = null|", printed.replace(System.getProperty("line.separator"), "|"));
	}

	@Test
	public void onWindowsValuesGoThroughReg() throws Exception {
		OSTricks.usingWindows = true;
		// The nanoTime suffix gives an application key no earlier run created, so appExists starts
		// false.
		String app = "App" + System.nanoTime();
		assertFalse(Registry.appExists(app));
		Registry.putAppValue(app, Registry.VALUE_INSTALL_LOC, "C:\\App");
		assertTrue(Registry.appExists(app));
		assertEquals("C:\\App", Registry.getAppValue(app, Registry.VALUE_INSTALL_LOC));

		// a versioned regcode is also written plain; a missing versioned one falls back
		Registry.putAppValue(app, 2, Registry.VALUE_REGCODE, "code2");
		assertEquals("code2", Registry.getAppValue(app, 2, Registry.VALUE_REGCODE));
		assertEquals("code2", Registry.getAppValue(app, 3, Registry.VALUE_REGCODE));
		assertTrue(Arrays.asList(Registry.getSubkeys(Registry.PATH_T4L)).contains(app));

		String cpu = "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0";
		Registry.put(Registry.HKLM, cpu, "VendorIdentifier", "Vendor");
		Registry.put(Registry.HKLM, cpu, "Identifier", "Family 6");
		// The speed goes in as a REG_DWORD through reg directly. getCPU joins vendor, identifier
		// and speed with spaces and ends with ~Mhz.
		Runtime.getRuntime().exec(new String[] { "reg", "add", "HKLM\\" + cpu, "/v", "~MHz",
				"/t", "REG_DWORD", "/d", "2400", "/f" }).waitFor();
		assertEquals("Vendor Family 6 2400~Mhz", Registry.getCPU());
	}
}
