/*
 * Covers several I/O helpers: copying a file into a stream, a resource manager that only prints
 * its calls, a low-disk warning that appears once, a folder watcher reporting added, removed and
 * modified files, loading class files from a folder, and per-thread archive state that hands out
 * unique resource names.
 */
package com.t4l.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.t4l.Dialogs;
import com.t4l.prefs.PreferenceManager;

public class IOToolsTest {
	@Test
	public void resourceWritersCopyFilesAndTheNullManagerOnlyTells() throws Exception {
		File file = new File("target/home/res.txt");
		file.getParentFile().mkdirs();
		MiscIO.writeFile(file, "abc");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FileResourceWriter(file).outputResource(out);
		assertEquals("abc", out.toString());
		try {
			new FileResourceWriter(new File("target/home/missing.txt")).outputResource(out);
			fail();
		} catch (IOException e) {
			// The message quotes the path exactly as it was given.
			assertEquals("Missing or unreadable file: \"target/home/missing.txt\"", e.getMessage());
		}
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The null manager prints the call and returns null instead of storing anything.
			assertNull(new NullResourceManager().addResource("x.png", null));
		} finally {
			System.setOut(stdout);
		}
		assertEquals("addResource(x.png, null );", printed.toString().trim());
	}

	@Test
	public void lowTempSpaceWarnsOnce() throws Exception {
		PreferenceManager.initialize("IOToolsTest.pref", null);
		PreferenceManager.roaming.clear();
		// The largest possible threshold makes any free space count as low, so the check always
		// finds too little space.
		DiskSpaceMonitor.TEMP_DIRECTORY_THRESHOLD = Long.MAX_VALUE;
		PrintStream stderr = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		Dialogs.Answer closer = new Dialogs.Answer("OK", false);
		try {
			// Called twice, yet only one dialog is answered; the five lines on standard error are
			// expected from both calls together.
			DiskSpaceMonitor.checkTempDirectory();
			DiskSpaceMonitor.checkTempDirectory();
			assertEquals("Little disk space is left for temporary files.", closer.finish().text);
		} finally {
			System.setErr(stderr);
		}
		assertEquals(5, printed.toString().split("\n").length);
	}

	@Test
	public void filesInWatchedFoldersAreReported() throws Exception {
		final Vector events = new Vector();
		// An empty anonymous subclass is enough to make a monitor here.
		FileMonitor monitor = new FileMonitor() {
		};
		monitor.addFileListener(new FileListener() {
			public void filesAdded(File[] files) { events.add("added " + files.length); }
			public void filesRemoved(File[] files) { events.add("removed " + files[0].getName()); }
			public void filesModified(File[] files) { events.add("modified " + java.util.Arrays.asList(files).contains(new File("target/home/watched/a.txt"))); }
		});
		File dir = new File("target/home/watched");
		dir.mkdirs();
		new File(dir, "b.txt").delete();
		File a = new File(dir, "a.txt");
		MiscIO.writeFile(a, "a");
		File lone = new File("target/home/lone.txt");
		MiscIO.writeFile(lone, "x");
		// A lone file plus a folder holding only a.txt gives three watched files: lone.txt, the
		// folder and a.txt.
		monitor.sourceFiles.add(lone);
		monitor.sourceFiles.add(dir);
		assertEquals(3, monitor.files.size());
		events.clear();
		// Moving a.txt's time back 10 s and adding b.txt makes the next update report one added
		// file and a.txt as modified.
		a.setLastModified(a.lastModified() - 10000);
		File b = new File(dir, "b.txt");
		MiscIO.writeFile(b, "b");
		monitor.updateFiles();
		assertEquals("[added 1, modified true]", events.toString());
		events.clear();
		// Removing a source reports its files at once, without waiting for updateFiles.
		monitor.sourceFiles.remove(lone);
		assertEquals("[removed lone.txt]", events.toString());
		events.clear();
		b.delete();
		monitor.updateFiles();
		assertEquals("removed b.txt", events.get(0)); // then the folder is modified
	}

	@Test
	public void classFilesLoadFromAFolder() throws Exception {
		File dir = new File("target/home/classes");
		dir.mkdirs();
		File original = new File(IOToolsTest.class.getResource("/com/t4l/io/FileListener.class").toURI());
		// A class file copied under another name must still load under the name stored inside it,
		// while the text file is skipped.
		MiscIO.copyFile(original, new File(dir, "Renamed.class"), null, null);
		MiscIO.writeFile(new File(dir, "notes.txt"), "not a class");
		Class[] classes = ClassFileLoader.getClassesFromDirectory(dir);
		assertEquals(1, classes.length);
		assertEquals(FileListener.class.getName(), classes[0].getName());
		// The class comes from a new loader, so it is a different Class object from the one on the
		// class path.
		assertNotSame(FileListener.class, classes[0]);
		try {
			// A plain file instead of a folder is refused with IllegalArgumentException.
			ClassFileLoader.getClassesFromDirectory(original);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test(timeout = 20000)
	public void archiveStateBelongsToOneThread() throws Exception {
		// The static archive map and properties belong to the thread that uses them; a lookup from
		// another thread must throw a RuntimeException.
		ArchiveReader.putFile("k", new File("f"));
		ArchiveReader.setProperty("p", "v");
		assertEquals(new File("f"), ArchiveReader.getFile("k"));
		assertEquals("v", ArchiveReader.getProperty("p"));
		try {
			// An unknown key throws rather than returning null.
			ArchiveReader.getFile("other");
			fail();
		} catch (IllegalArgumentException e) {
		}
		final Throwable[] got = new Throwable[1];
		Thread t = new Thread() {
			public void run() {
				try {
					ArchiveReader.getFile("k");
				} catch (Throwable e) {
					got[0] = e;
				}
			}
		};
		t.start();
		t.join();
		assertTrue(got[0] instanceof RuntimeException);
		ArchiveReader.clear();
		ZipOutputStream zip = new ZipOutputStream(new ByteArrayOutputStream());
		assertEquals("img.png", ArchiveReader.addResource("img", "png", zip));
		// A name already taken gets " 2" before its extension, and the extension works with or
		// without its leading dot.
		assertEquals("img 2.png", ArchiveReader.addResource("img", ".png", zip));
		zip.close();
		try {
			// Adding to a closed zip stream fails with an IOException.
			ArchiveReader.addResource("img", "png", zip);
			fail();
		} catch (IOException e) {
		}
	}
}
