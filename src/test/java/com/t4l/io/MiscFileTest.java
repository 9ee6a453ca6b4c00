/*
 * Checks file lookup and conversion: a file in the working folder is found, the first miss prints
 * the folders searched while a later miss prints one short line, file URLs turn into Files, and
 * bundles are recognized only while the Mac flag is set.
 */
package com.t4l.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;

import org.junit.Test;

import com.t4l.OSTricks;

public class MiscFileTest {
	@Test
	public void findsFilesBesideTheClassPathAndTellsMissesOnce() {
		File ini = MiscFile.findFile("Tech4Learning.ini", null);
		assertEquals(new File("Tech4Learning.ini").getAbsoluteFile(), ini.getAbsoluteFile());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes, true);
		assertNull(MiscFile.findFile("no such file", out));
		assertTrue(bytes.toString().contains("was not found in any of the following directories"));
		bytes.reset();
		assertNull(MiscFile.findFile("another missing file", out));
		assertEquals("The file/folder named \"another missing file\" was not found.", bytes.toString().trim());
	}

	@Test
	public void urlsBecomeFiles() throws Exception {
		assertEquals(new File("/tmp/a b.txt"), MiscFile.getFile(new URL("file:/tmp/a%20b.txt")));
		// An unescaped space is not valid in a URI, so no File comes back.
		assertNull(MiscFile.getFile(new URL("file:/tmp/a b.txt")));
		// The current folder is returned as a canonical path ending in the separator.
		assertEquals(new File(".").getCanonicalPath() + File.separator, MiscFile.getCurrentDirectory());
	}

	@Test
	public void bundlesExistOnlyOnMac() {
		assertFalse(MiscFile.isBundle(new File("X.app")));
		// The Mac flag is static and is reset in finally so that later tests see the real value.
		OSTricks.usingMac = true;
		try {
			// The .app ending matches regardless of case.
			assertTrue(MiscFile.isBundle(new File("X.APP")));
			assertFalse(MiscFile.isBundle(new File("Y.txt")));
		} finally {
			OSTricks.usingMac = false;
		}
	}
}
