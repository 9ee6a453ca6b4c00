/*
 * Checks that the plist parser keeps only keys it knows: the application version, the master image
 * list with its numbered images, and captions survive, while other keys, such as a top-level key
 * starting with a digit and the rating inside an image, are dropped.
 */
package com.t4l.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;

public class IPhotoPlistParserTest {
	@Test
	public void keepsOnlyTheAlbumKeys() throws Exception {
		String plist = "<plist><dict><key>Application Version</key><string>6.0</string>"
				+ "<key>Other</key><string>x</string><key>1a</key><string>y</string>"
				+ "<key>Master Image List</key><dict><key>123</key><dict><key>Caption</key><string>Cat</string>"
				+ "<key>Rating</key><integer>5</integer></dict></dict></dict></plist>";
		// The plist is parsed from bytes in the platform's default encoding.
		Map map = new IPhotoPlistParser().plistFromData(new ByteArrayInputStream(plist.getBytes()));
		assertEquals("6.0", map.get("Application Version"));
		assertFalse(map.containsKey("Other"));
		assertFalse(map.containsKey("1a"));
		Map image = (Map) ((Map) map.get("Master Image List")).get("123");
		assertEquals("Cat", image.get("Caption"));
		assertFalse(image.containsKey("Rating"));
	}
}
