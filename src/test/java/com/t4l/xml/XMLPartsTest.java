package com.t4l.xml;

import static org.junit.Assert.*;

import java.util.zip.CRC32;

import org.junit.Test;

public class XMLPartsTest {
	@Test
	public void countsAndChecksumsBytesUntilClosed() throws Exception {
		CRCFakeOutputStream out = new CRCFakeOutputStream();
		byte[] bytes = "hello".getBytes("UTF-8");
		out.write(bytes);
		CRC32 crc = new CRC32();
		crc.update(bytes);
		assertEquals(5, out.size());
		assertEquals(crc.getValue(), out.getChecksum());
		out.close();
		out.write(bytes);
		assertEquals(5, out.size());
		out.reset();
		assertEquals(0, out.size());
		assertEquals(0, out.getChecksum());
	}

	@Test
	public void attributeParsesColorsRectanglesAndInts() {
		assertEquals(new java.awt.Color(1, 2, 3), new XMLAttribute("c", "1,2,3").colorValueOf());
		assertEquals(new java.awt.Color(1, 0, 0), new XMLAttribute("c", "1,x").colorValueOf());
		assertEquals(new java.awt.Rectangle(5, 6, 2, 4), new XMLAttribute("r", "5,6,3,2").rectangleValueOf());
		assertEquals(new java.awt.Rectangle(0, 0, 10, 10), new XMLAttribute("r", "").rectangleValueOf());
		assertEquals("<n>7</n>", new XMLAttribute("n", "7").toString());
		assertEquals(7, new XMLAttribute("n", "7").intValueOf());
		try {
			new XMLAttribute("n", "x").intValueOf();
			fail();
		} catch (NumberFormatException e) {
		}
	}
}
