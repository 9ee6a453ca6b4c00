/*
 * Launches QuickStart in a second JVM with the current class path, reads its merged output to the
 * end, then checks the exit code, the run time and the order of its logged steps. The arguments
 * name a jar file that does not exist, so the run must report that jar's exception and still exit
 * with status zero after at least 15 seconds.
 */
package com.t4l.quickstart;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

public class QuickStartTest {
	@Test
	public void runsTheStepsInOrderAndExitsAfterFifteenSeconds() throws Exception {
		// Builds the path to the java executable of the JVM that is running the test.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(new String[] { java,
				"--add-opens", "java.desktop/java.awt.event=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), QuickStart.class.getName(),
				"-jar", "missing.jar", "-classpath", "-debug", "1" });
		// Merging the error stream into standard output lets one reader drain everything, so the
		// child cannot stall on a full error pipe.
		pb.redirectErrorStream(true);
		long start = System.currentTimeMillis();
		Process p = pb.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuffer out = new StringBuffer();
		String line;
		while ((line = in.readLine()) != null) out.append(line).append('\n');
		assertEquals(out.toString(), 0, p.waitFor());
		assertTrue(System.currentTimeMillis() - start >= 15000);
		String s = out.toString();
		assertFalse(s.contains("initialize runtime"));
		int classpath = s.indexOf("Quickstart: initialize classpath: start");
		int jars = s.indexOf("Quickstart: initialize jars: start");
		assertTrue(s, classpath >= 0 && jars > classpath);
		assertTrue(s, s.contains("ClassInitializer: "));
		assertTrue(s, s.contains("Exception: missing.jar"));
		assertTrue(s, s.indexOf("QuickStart: total: ") > jars);
	}
}
