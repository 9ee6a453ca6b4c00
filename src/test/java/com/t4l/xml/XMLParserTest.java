package com.t4l.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XMLParserTest {
	@Test
	public void textBecomesATagTree() throws Exception {
		XMLTag main = new XMLParser("<?xml version=\"1.0\"?><!DOCTYPE x><doc a=\"1\" b=\"two\"><p>héllo \"q\"</p><e></e></doc>").getTags();
		assertEquals("main", main.getName());
		XMLTag doc = main.getTag("doc");
		assertEquals(2, doc.getAttributeCount());
		assertEquals("two", doc.getAttribute(1).getAttribute());
		assertEquals("héllo \"q\"", doc.getTag("p").getValue());
		assertEquals(0, doc.getTag("e").getChildCount());
		assertEquals(4, main.getDescendantCount()); // xml, doc, p, e
		assertTrue(main.toString().contains("<doc a=\"1\" b=\"two\">"));
		assertEquals("\"<Recorded audio>\"", new XMLParser("<string>\"<Recorded audio>\"</string>").getTags().getTag("string").getValue());
	}

	@Test
	public void emptyTagsHaveNoChildrenOrBody() throws Exception {
		XMLTag r = new XMLParser("<r><a /><e/><b>1</b></r>").getTags().getTag("r");
		assertEquals(3, r.getTagCount());
		assertEquals("a", r.getTag(0).getName());
		assertEquals("e", r.getTag(1).getName());
		assertEquals(0, r.getTag(1).getChildCount());
		assertEquals("1", r.getTag("b").getValue());
		String plist = "<plist><dict><key>Albums</key><array/><key>D</key><dict /><key>After</key><string>kept</string></dict></plist>";
		Map map = new PlistParser().plistFromData(new ByteArrayInputStream(plist.getBytes()));
		assertEquals(new java.util.ArrayList(), map.get("Albums"));
		assertEquals(new java.util.Hashtable(), map.get("D"));
		assertEquals("kept", map.get("After"));
	}

	@Test(expected = IOException.class)
	public void aMalformedAttributeIsAnError() throws Exception {
		new XMLParser("<a b c=></a>");
	}

	@Test
	public void plistsBecomeMaps() throws Exception {
		String plist = "<plist><dict><key>n</key><integer>42</integer><key>s</key><string>x</string>"
				+ "<key>t</key><true/><key>list</key><array><string>a</string><false/></array>"
				+ "<key>d</key><dict><key>k</key><date>2020</date></dict><key>r</key><real>1.5</real></dict></plist>";
		Map map = new PlistParser().plistFromData(new ByteArrayInputStream(plist.getBytes()));
		assertEquals(new Long(42), map.get("n"));
		assertEquals("x", map.get("s"));
		assertEquals(Boolean.TRUE, map.get("t"));
		assertEquals("a", ((List) map.get("list")).get(0));
		assertEquals(Boolean.FALSE, ((List) map.get("list")).get(1));
		assertEquals("2020", ((Map) map.get("d")).get("k"));
		assertEquals(new Double(1.5), map.get("r"));
	}
}
