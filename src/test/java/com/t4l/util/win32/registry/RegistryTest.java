package com.t4l.util.win32.registry;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import com.t4l.OSTricks;

/**
 * Runs the registry through the reg stand-in in stubs/bin, which the build puts on PATH.
 */
public class RegistryTest {
	@Test
	public void offWindowsEverythingIsNull() {
		OSTricks.usingWindows = false;
		assertNull(Registry.getShellFolder(Registry.VALUE_DESKTOP));
		assertNull(Registry.getAppValue("App", Registry.VALUE_REGCODE));
		assertFalse(Registry.appExists("App"));
		assertNull(Registry.getCPU());
	}

	@Test
	public void onWindowsValuesGoThroughReg() throws Exception {
		OSTricks.usingWindows = true;
		String app = "App" + System.nanoTime();
		assertFalse(Registry.appExists(app));
		Registry.putAppValue(app, Registry.VALUE_INSTALL_LOC, "C:\\App");
		assertTrue(Registry.appExists(app));
		assertEquals("C:\\App", Registry.getAppValue(app, Registry.VALUE_INSTALL_LOC));

		// a versioned regcode is also written plain; a missing versioned one falls back
		Registry.putAppValue(app, 2, Registry.VALUE_REGCODE, "code2");
		Registry.put(Registry.HKLM, Registry.PATH_T4L + "\\" + app, "REGCODE", "plain");
		assertEquals("code2", Registry.getAppValue(app, 2, Registry.VALUE_REGCODE));
		assertEquals("plain", Registry.getAppValue(app, 3, Registry.VALUE_REGCODE));
		assertTrue(Arrays.asList(Registry.getSubkeys(Registry.PATH_T4L)).contains(app));

		String cpu = "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0";
		Registry.put(Registry.HKLM, cpu, "VendorIdentifier", "Vendor");
		Registry.put(Registry.HKLM, cpu, "Identifier", "Family 6");
		Runtime.getRuntime().exec(new String[] { "reg", "add", "HKLM\\" + cpu, "/v", "~MHz",
				"/t", "REG_DWORD", "/d", "2400", "/f" }).waitFor();
		assertEquals("Vendor Family 6 2400~Mhz", Registry.getCPU());
	}
}
