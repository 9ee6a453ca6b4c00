/*
 * Checks natural ordering of strings and files: digit runs compare by value, case can be ignored,
 * folders and an index.properties title change where files go, and the static Windows flag moves
 * folders ahead of files.
 */
package com.t4l.io;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.t4l.OSTricks;

public class FileComparatorsTest {
	/**
	 * Sorts the array in place and returns a list backed by it, so callers pass a clone to keep
	 * the original order.
	 */
	static List sorted(java.util.Comparator c, Object[] items) {
		Arrays.sort(items, c);
		return Arrays.asList(items);
	}

	@Test
	public void stringsSortNaturally() {
		NaturalStringComparator c = new NaturalStringComparator(false);
		// With case ignored, 2 sorts before 10 and "chapter 10" sorts before "Chapter 10 b", which
		// only adds text after an equal prefix.
		assertEquals(Arrays.asList(new String[] { "", "1", "Chapter 2", "chapter 10", "Chapter 10 b", "x" }),
				sorted(c, new String[] { "x", "Chapter 10 b", "chapter 10", "1", "", "Chapter 2" }));
		// a second '.' ends a number, so dates and versions sort without an error
		assertEquals(Arrays.asList(new String[] { "2010.05.12", "2010.05.13", "v1.10.0", "v1.2.3" }),
				sorted(c, new String[] { "2010.05.13", "v1.10.0", "2010.05.12", "v1.2.3" }));
		// The no-argument comparator tells case apart, while the one built with false treats "a"
		// and "A" as equal.
		assertTrue(new NaturalStringComparator().compare("a", "A") != 0);
		assertEquals(0, c.compare("a", "A"));
	}

	@Test
	public void filesSortByFolderThenNaturalName() throws Exception {
		File dir = new File("target/home/sorted");
		new File(dir, "sub").mkdirs();
		// Gives z.txt the title "A first"; the comparator built with true sorts by that title and
		// so puts z.txt first.
		MiscIO.writeFile(new File(dir, "index.properties"), "z.txt=A first\n");
		File[] files = { new File(dir, "file 10.txt"), new File(dir, "sub"), new File(dir, "File 9.png"), new File(dir, "z.txt") };
		assertEquals(Arrays.asList(new File[] { files[2], files[0], files[1], files[3] }),
				sorted(new NaturalFileComparator(), files.clone()));
		assertEquals(files[3], sorted(new NaturalFileComparator(true), files.clone()).get(0));
		// The Windows flag is static, so it is reset in finally to keep later tests unaffected.
		OSTricks.usingWindows = true;
		try {
			assertEquals(files[1], sorted(new NaturalFileComparator(), files.clone()).get(0));
		} finally {
			OSTricks.usingWindows = false;
		}
		CaseInsensitiveFileComparator c = new CaseInsensitiveFileComparator();
		// Only the base name without its extension counts, case ignored: b equals B, and a comes
		// before B.
		assertEquals(0, c.compare(new File("/a/b.txt"), new File("/a/B.png")));
		assertTrue(c.compare(new File("/a/a.txt"), new File("/a/B.png")) < 0);
		// With true, the index title replaces z.txt's name, so it equals "A FIRST.doc".
		assertEquals(0, new CaseInsensitiveFileComparator(true).compare(files[3], new File(dir, "A FIRST.doc")));
	}
}
