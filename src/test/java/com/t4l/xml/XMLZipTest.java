package com.t4l.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import com.t4l.OSTricks;
import com.t4l.UserCancelledException;
import com.t4l.io.FileResourceWriter;
import com.t4l.io.MiscIO;
import com.t4l.io.ResourceManager;
import com.t4l.swing.FeedbackPanel;
import com.t4l.tree.DocumentNode;

public class XMLZipTest {
	/** A document node that writes its values and two resources. */
	static class Node extends DocumentNode {
		File picture, data;

		public void outputXML(PrintStream out, String offset, ResourceManager rm) {
			out.println(offset + "<type>slides</type>");
			out.println(offset + "<node>");
			java.util.Enumeration e = values.keys();
			while (e.hasMoreElements()) {
				Object k = e.nextElement();
				out.println(offset + "\t<key>" + k + "</key><string>" + values.get(k) + "</string>");
			}
			String a = rm.addUniqueResource("my pic.png", new FileResourceWriter(picture));
			String b = rm.addUniqueResource("copy.png", new FileResourceWriter(picture));
			rm.addUniqueResource("data.xml", new FileResourceWriter(data));
			out.println(offset + "\t<key>a</key><resource>" + a + "</resource>");
			out.println(offset + "\t<key>b</key><resource>" + b + "</resource>");
			out.println(offset + "\t<text>été</text>");
			out.println(offset + "</node>");
		}
	}

	/** A monitor whose user cancels at once. */
	static class Cancelled extends FeedbackPanel {
		Cancelled() {
			super("", 0, 1);
		}

		public boolean isCancelled() {
			return true;
		}
	}

	static String resources(XMLTag node) {
		String s = "";
		for (int i = 0; i < node.getTagCount(); i++) {
			if (node.getTag(i).getName().equals("resource")) s += node.getTag(i).getValue() + " ";
		}
		return s;
	}

	static File save(File target) throws Exception {
		Node node = new Node();
		node.picture = new File("target/home/picture.png");
		node.picture.getParentFile().mkdirs();
		MiscIO.writeFile(node.picture, "not really a png");
		node.data = new File("target/home/data.xml");
		MiscIO.writeFile(node.data, "<other>not the document</other>");
		XMLZipWriter writer = new XMLZipWriter(target, new XMLDocumentWrapper(node, "Doc", "/saved/here"));
		writer.setFeedbackMonitor(new FeedbackPanel("", 0, 1));
		writer.run();
		return target;
	}

	@Test
	public void aSavedDocumentOpensAgain() throws Exception {
		File file = save(new File("target/home/doc.xmlz"));
		FileInputStream raw = new FileInputStream(file);
		assertEquals('O', raw.read());
		raw.close();
		ZipInputStream zip = new ZipInputStream(new XMLZipInputStream(new FileInputStream(file)));
		assertEquals("main.xml", zip.getNextEntry().getName());
		String names = zip.getNextEntry().getName() + " " + zip.getNextEntry().getName();
		assertTrue(names, names.equals("mypic.png data.xml") || names.equals("data.xml mypic.png"));
		assertNull(zip.getNextEntry()); // the copy has the same bytes, so it is stored once
		zip.close();

		XMLZipReader reader = new XMLZipReader(file, new FeedbackPanel("", 0, 1), null, true, null);
		assertTrue(reader.read() != -1);
		XMLTag node = reader.getMainTag().getTag("document").getTag("node");
		assertEquals("été", node.getTag("text").getValue());
		assertEquals("mypic.png mypic.png ", resources(node));
		assertEquals(0.1f, XMLDocumentWrapper.getInternalVersion(node.getTag(0)), 0.0001);
		URL extracted = (URL) reader.resourceMap.get("mypic.png");
		assertEquals("not really a png", MiscIO.readFile(new File(extracted.toURI())));

		assertEquals("slides", XMLZipReader.getFileType(file));
		assertNull(XMLZipReader.getFileType(new File("target/home/picture.png")));

		reader = new XMLZipReader(file.toURI().toURL(), file.length(), null, new String[] { "mypic" }, null);
		reader.read();
		assertEquals(1, reader.resourceMap.size()); // data.xml only
		reader = new XMLZipReader(file, null, new String[] { "mypic.png" }, false, null);
		reader.read();
		node = reader.getMainTag().getTag("document").getTag("node");
		assertEquals("", resources(node)); // both resources go, with their keys
		assertEquals("text", node.getTag(node.getTagCount() - 1).getName());

		ZipResourceManager zrm = new ZipResourceManager(null, false);
		zrm.addResource("a.png", new FileResourceWriter(new File("target/home/picture.png")));
		assertEquals("a 2.png", zrm.addUniqueResource("a.png", new FileResourceWriter(new File("target/home/data.xml"))));
	}

	@Test
	public void theMacPathReadsTheSameDocument() throws Exception {
		File file = save(new File("target/home/mac.xmlz"));
		OSTricks.usingMac = true;
		try {
			XMLZipReader reader = new XMLZipReader(file, new FeedbackPanel("", 0, 1), false, null, false, null);
			assertEquals(-1, reader.read());
			assertEquals("slides", reader.getMainTag().getTag("document").getTag("type").getValue());
			assertNotNull(reader.resourceMap.get("mypic.png"));
			assertNotNull(reader.resourceMap.get("data.xml"));
			FeedbackPanel cancelled = new FeedbackPanel("", 0, 1);
			cancelled.cancel();
			try {
				new XMLZipReader(file, cancelled, false, null, false, null).read();
				fail();
			} catch (UserCancelledException e) {
			}
		} finally {
			OSTricks.usingMac = false;
		}
		FileInputStream raw = new FileInputStream(file);
		assertEquals('O', raw.read());
		raw.close();
	}

	@Test
	public void badTargetsAndCancelsFail() throws Exception {
		try {
			new XMLZipWriter(null, new Node());
			fail();
		} catch (NullPointerException e) {
			assertEquals("No file was given to save to.", e.getMessage());
		}
		File dir = new File("target/home");
		try {
			new XMLZipWriter(dir, new Node()).run();
			fail();
		} catch (IOException e) {
			assertEquals("A folder already has the name \"home\".", e.getMessage());
		}
		File file = save(new File("target/home/cancel.xmlz"));
		long length = file.length();
		XMLZipWriter writer = new XMLZipWriter(file, new XMLDocumentWrapper(new Node()));
		writer.setFeedbackMonitor(new Cancelled());
		try {
			writer.run();
			fail();
		} catch (UserCancelledException e) {
		}
		assertEquals(length, file.length());
		try {
			new XMLZipReader(file, new Cancelled(), null, false, null).read();
			fail();
		} catch (UserCancelledException e) {
		}
		try {
			new XMLZipReader(dir, null, false, null, false, null);
			fail();
		} catch (com.t4l.io.UnsupportedFileException e) {
		}
	}

	@Test
	public void theWrapperWritesAHeaderAndNeedsANodeForProperties() throws Exception {
		try {
			new XMLDocumentWrapper(new XMLDocumentWrapper(new Node()), "n", "p");
			fail();
		} catch (IllegalArgumentException e) {
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new XMLDocumentWrapper(new XMLDocumentWrapper(new Node())).outputXML(new PrintStream(bytes, true), "", new com.t4l.io.NullResourceManager() {
			public String addUniqueResource(String n, com.t4l.io.ResourceWriter r) {
				return n;
			}
		});
		String xml = bytes.toString();
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>"));
		assertTrue(xml.contains("<!-- os.name = "));
		assertTrue(xml.contains("<document>\n\t<?xml"));
	}
}
