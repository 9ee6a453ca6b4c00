/*
 * Tests the HTML publishing code end to end. A helper builds a document whose root holds a group
 * with one canvas, and gives them a name, a size, a description, a custom meta and a scaling
 * value. A small writer subclass writes each exporter to its own pageN.html in a folder, then
 * copies each resource writer into a media subfolder; the first test reads these files back and
 * checks the head, body, layout script, background picture and sound. Other tests call the older
 * writer, the error report, the script manager, the link helpers and the paragraph CSS listing
 * directly, using Dialogs.Answer threads to close the dialogs these open and capture their text.
 */
package com.t4l.html;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.text.AttributedString;
import java.awt.font.TextAttribute;
import java.util.Arrays;

import org.junit.Test;

import com.t4l.Dialogs;
import com.t4l.audio.AudioEntry;
import com.t4l.audio.AudioUtilities;
import com.t4l.awt.CachingTexturePaint;
import com.t4l.io.MiscIO;
import com.t4l.io.ResourceWriter;
import com.t4l.swing.FeedbackMonitor;
import com.t4l.text.Paragraph;
import com.t4l.tree.Document;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualBox;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualCanvasGroup;
import com.t4l.visual.swing.VisualCanvasPanel;

public class HTMLTest {
	/** A site writer as an application writes it: each page and the media folder into a folder. */
	static class SiteWriter extends AbstractHTMLWriter {
		File dir;
		/**
		 * Second resource manager, passed to writePage for each page; flushResources copies it
		 * after rm.
		 */
		HTMLResourceManager pages = new HTMLResourceManager();

		SiteWriter(File dir) {
			this.dir = dir;
		}

		public boolean write(HTMLExporter[] exporters, FeedbackMonitor m) throws Exception {
			for (int i = 0; i < exporters.length; i++) {
				// Each page's body buffer holds just an empty, relatively positioned div with id
				// canvas, the element the layout script addresses.
				StringWriter buffer = new StringWriter();
				BufferedWriter html = new BufferedWriter(buffer);
				html.write("<div id=\"canvas\" style=\"position:relative\">\r\n");
				html.write("</div>\r\n");
				// The file name uses the exporter's index, so the first exporter becomes
				// page0.html, the file the first test reads back.
				BufferedWriter out = new BufferedWriter(new java.io.FileWriter(new File(dir, "page" + i + ".html")));
				writePage(out, html, buffer, exporters[i], pages);
				out.close();
			}
			flushResources();
			return true;
		}

		public void flushResources() throws Exception {
			flush(rm, dir);
			flush(pages, dir);
		}

		public boolean isWriting() { return false; }
		public URL getIndexURL() { return null; }
	}

	/** Writes the resources of m into the folder media in dir. */
	public static void flush(HTMLResourceManager m, File dir) throws Exception {
		// Creates media if it is absent, then walks the writers table by key. Entries that are not
		// ResourceWriter instances are skipped, and each other one streams its bytes into media/
		// plus its key, so the key is the file name the page links to.
		new File(dir, "media").mkdirs();
		for (java.util.Enumeration e = m.writers.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (!(m.writers.get(name) instanceof ResourceWriter)) continue;
			java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "media/" + name));
			((ResourceWriter) m.writers.get(name)).outputResource(out);
			out.close();
		}
	}

	/**
	 * Sets the inherited file field directly, the only state the first test needs for the sound to
	 * be copied.
	 */
	static class Sound extends AudioEntry {
		Sound(File f) { file = f; }
	}

	/**
	 * The canvas sits inside a group inserted at index 0 of the root. The name holds an ampersand
	 * and double quotes, and the description holds quotes and angle brackets, so the page's
	 * escaping can be checked. The author meta is stored under the custom meta key plus ".author",
	 * and the page is expected to write it as a meta named author.
	 */
	static VisualCanvas page(Document doc) {
		VisualCanvasGroup group = new VisualCanvasGroup();
		VisualCanvas canvas = new VisualCanvas();
		group.addAll(0, Arrays.asList(new DocumentNode[] { canvas }));
		doc.getRoot().addAll(0, Arrays.asList(new DocumentNode[] { group }));
		canvas.setValue("name", "Tom & \"Jerry\"");
		canvas.setValue("width", new Integer(640));
		canvas.setValue("height", new Integer(480));
		group.setValue(HTMLUtils.METATAG_DESCRIPTION_KEY, "a \"quoted\" <page>");
		group.setValue(HTMLUtils.METATAG_CUSTOM_KEY + ".author", "Anne");
		group.setValue("html.canvas.scale", "scale.to.width");
		return canvas;
	}

	@Test
	public void aPageCarriesItsTitleMetasScriptBackgroundAndSound() throws Exception {
		// The 4 by 4 texture fill is expected as a background PNG in media, and the audio file as
		// a copied, embedded sound; bgcolor stays #FFFFFF because the fill is not a plain color.
		File dir = new File("target/home/site");
		dir.mkdirs();
		Document doc = new Document();
		VisualCanvas canvas = page(doc);
		BufferedImage tile = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		canvas.setValue("fill", new CachingTexturePaint(tile, new Rectangle2D.Double(0, 0, 4, 4)));
		File sound = new File(dir, "background-music.mp3");
		MiscIO.writeFile(sound, "ID3");
		canvas.setValue(AudioUtilities.KEY_AUDIO, new Sound(sound));
		SiteWriter writer = new SiteWriter(dir);
		writer.write(new HTMLExporter[] { canvas }, null);
		String page = MiscIO.readFile(new File(dir, "page0.html")).toString();
		assertTrue(page.startsWith("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\r\n<html lang=\"en\">"));
		assertTrue(page.contains("<title>Tom &amp; &quot;Jerry&quot;</title>"));
		assertTrue(page.contains("<meta name=\"description\" content=\"a &quot;quoted&quot; &lt;page&gt;\">"));
		assertTrue(page.contains("<meta name=\"author\" content=\"Anne\">"));
		assertTrue(page.contains("<script src=\"media/javascript.js\""));
		// The initialize call carries the 640 by 480 size set in page().
		assertTrue(page.contains("initialize(640,480,1);"));
		assertTrue(page.matches("(?s).*bgcolor=\"#FFFFFF\" background=\"media/bkg\\d+\\.png\"  onload=\"layout\\(\\)\">.*"));
		// The copied sound keeps only the first seven characters of its base name:
		// background-music.mp3 becomes backgro.mp3, holding the bytes written above.
		assertTrue(page.contains("<EMBED SRC='media/backgro.mp3'"));
		assertTrue(page.endsWith("</body>\r\n</html>\r\n"));
		assertTrue(MiscIO.readFile(new File(dir, "media/javascript.js")).toString().contains("function layout()"));
		assertEquals("ID3", MiscIO.readFile(new File(dir, "media/backgro.mp3")).toString());
		// Pulls the bkgNNN.png name out of the background attribute, since its number is not
		// fixed, then checks the saved picture is the 4 pixel wide tile.
		String bkg = page.replaceAll("(?s).*background=\"media/(bkg\\d+\\.png)\".*", "$1");
		assertEquals(4, javax.imageio.ImageIO.read(new File(dir, "media/" + bkg)).getWidth());
	}

	@Test
	public void theOlderWriterWritesFixedMetasAndAnInlineLayoutScript() throws Exception {
		// Calls the older writer's writePage directly with a body buffer that already holds a
		// paragraph; the methods the writer must provide are left empty because only the page text
		// is checked.
		Document doc = new Document();
		VisualCanvas canvas = page(doc);
		canvas.setValue("fill", Color.orange);
		AbstractHTMLWriter_Org writer = new AbstractHTMLWriter_Org() {
			public void write(HTMLExporter[] e, FeedbackMonitor m) {}
			public void flushResources() {}
			public boolean isWriting() { return false; }
		};
		StringWriter page = new StringWriter();
		BufferedWriter out = new BufferedWriter(page);
		StringWriter buffer = new StringWriter();
		buffer.write("<p>body</p>");
		writer.java.canvasSet(); // the site writer knows the page holds a canvas div
		writer.writePage(out, new BufferedWriter(buffer), buffer, canvas, new HTMLResourceManager());
		out.flush();
		assertTrue(page.toString().contains("content=\"WebBlender " + com.t4l.wb.WebBlender.versionString + "\""));
		assertTrue(page.toString().contains("document.getElementById('canvas').style.height = (winW * (h/w));"));
		// Color.orange is red 255, green 200, blue 0, so the body tag carries bgcolor #FFC800,
		// followed by the system line separator and then the body buffer.
		assertTrue(page.toString().contains("bgcolor=\"#FFC800\"  onload=\"layout()\">" + com.t4l.SystemConfiguration.getLineSeparator() + "<p>body</p>"));
	}

	@Test
	public void publishingErrorsAreShownTogetherOnce() throws Exception {
		SiteWriter writer = new SiteWriter(null);
		// With nothing added, the report returns false.
		assertFalse(writer.reportNonFatalErrors());
		writer.addNonFatalError("picture.png failed", new RuntimeException("disk full"));
		writer.addNonFatalError("song.mp3 failed", null);
		// The answering thread starts before the report so it can press OK on the dialog; it is
		// then joined for up to 20 seconds.
		Dialogs.Answer closer = new Dialogs.Answer("OK", false);
		assertTrue(writer.reportNonFatalErrors());
		closer.join(20000);
		// A heading and a blank line come first, then each message followed by a blank line; the
		// exception given with the first message does not appear.
		assertEquals("Some items could not be published:\n\npicture.png failed\n\nsong.mp3 failed\n\n", closer.text);
	}

	@Test
	public void theLayoutScriptDeclaresWhatItUses() {
		// With no size given, the script declares w = 800; in text mode it keeps newW but has no
		// line setting the width from it.
		JavaScriptManager js = new JavaScriptManager(null);
		js.textSet();
		js.add("var extra = 1;");
		String s = js.toString();
		assertTrue(s.contains("var w = 800;") && s.contains("var newW = winW;") && !s.contains("style.width = newW"));
		assertTrue(s.contains("function correctPNG()") && s.contains("function swapImage(evt,obj,source)"));
		assertTrue(s.indexOf("var extra = 1;") > s.indexOf("function swapImage"));
		// With a 400 by 300 size, canvas mode and scale.none, the script has no code using newW.
		js = new JavaScriptManager(new java.awt.Dimension(400, 300));
		js.canvasSet();
		js.setScaling("scale.none");
		assertFalse(js.toString().contains("newW"));
		// A looping sound is written with LOOP=0, a non-looping one with LOOP=false.
		assertTrue(JavaScriptManager.soundScript("media/a.wav", true).contains("<BGSOUND SRC='media/a.wav' LOOP=0>"));
		assertTrue(JavaScriptManager.soundScript("media/a.wav", false).contains("LOOP=false>"));
		assertTrue(JavaScriptManager.swapImageScript().contains("document.getElementById(obj).src=source;"));
	}

	@Test
	public void linksAreFormattedClassifiedAndNamed() throws Exception {
		assertEquals("http://a.org", Links.formatHyperlink("a.org"));
		assertEquals("ftp://a.org", Links.formatHyperlink("ftp://a.org"));
		assertEquals("../x.html", Links.formatHyperlink("../x.html"));
		assertEquals("file:///pom.xml", Links.formatHyperlink("pom.xml"));
		// getLinkType classifies by the object: a File, a page number or a canvas, a navigation
		// word, a javascript alert holding an at sign, other javascript, and any other text as a
		// URL; empty text has no type.
		assertEquals(Links.LINK_FILE, Links.getLinkType(new File("a")));
		assertEquals(Links.LINK_ANOTHERPAGE, Links.getLinkType(new Integer(2)));
		assertEquals(Links.LINK_ANOTHERPAGE, Links.getLinkType(new VisualCanvas()));
		assertEquals(Links.LINK_NEXT, Links.getLinkType("next"));
		assertEquals(Links.LINK_MAILTO, Links.getLinkType("javascript:alert('a@b')"));
		assertEquals(Links.LINK_JAVASCRIPT, Links.getLinkType("javascript:go()"));
		assertEquals(Links.LINK_URL, Links.getLinkType("a.org"));
		assertNull(Links.getLinkType(""));
		assertTrue(Links.isSeriesLinkType("last") && Links.isHistoryLinkType("back") && !Links.isNavigationLinkType("url"));
		// Readable names: the next link's label, None for an empty type, a mailto link without its
		// scheme, and a page by its node name.
		assertEquals("Next Page", Links.getUserReadableName(null, "next"));
		assertEquals("None", Links.getUserReadableName("", null));
		assertEquals("a@b.org", Links.getUserReadableName(Links.LINK_MAILTO, "mailto:a@b.org"));
		VisualBox box = new VisualBox();
		box.setName("Box");
		assertEquals("Box", Links.getUserReadableName(Links.LINK_ANOTHERPAGE, box));
	}

	@Test
	public void aRelativeLinkIsPreviewedFromTheSavedFolderAfterAWarning() throws Exception {
		// The document gets a save path inside the c folder, and x.html is written two folders
		// above it; previewing shows a warning, which the answering thread closes and whose text
		// is checked.
		Document doc = new Document();
		VisualCanvas canvas = page(doc);
		File site = new File("target/home/preview/b/c").getAbsoluteFile();
		site.mkdirs();
		MiscIO.writeFile(new File(site, "../../x.html"), "");
		doc.getRoot().setValue("save_path", site + "/doc.xmlz");
		// site is target/home/preview/b/c, its parent is b, and b's parent is preview, so
		// ../../x.html must resolve to target/home/preview/x.html.
		String home = site.getParentFile().getParent();
		final VisualCanvasPanel panel = new VisualCanvasPanel(canvas);
		final javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.getContentPane().add(panel);
		Dialogs.Answer closer = new Dialogs.Answer("OK", false);
		assertEquals("file:///" + home + "/x.html", Links.formatPlaybackLink("../../x.html", panel));
		closer.join(20000);
		assertEquals("Relative links open from the saved document's folder in this preview.", closer.text);
		closer = new Dialogs.Answer("OK", false);
		assertEquals("http://" + site + "/y.html", Links.formatPlaybackLink("./y.html", panel));
		closer.join(20000);
	}

	@Test
	public void aJavascriptAlertLinkShowsItsText() throws Exception {
		// The quoted alert text is shown in a dialog and the call returns true; javascript that is
		// not an alert returns false.
		Dialogs.Answer closer = new Dialogs.Answer("OK", false);
		assertTrue(Links.playbackJavascriptLink("javascript:alert(\"It's here\")", (Frame) null));
		closer.join(20000);
		assertEquals("It's here", closer.text);
		assertFalse(Links.playbackJavascriptLink("javascript:go()", null));
	}

	@Test
	public void aParagraphListsOneCSSRulePerRun() throws Exception {
		// Family and size cover all eight characters, red covers Red, bold covers bold, and the
		// space between has neither.
		AttributedString s = new AttributedString("Red bold");
		s.addAttribute(TextAttribute.FAMILY, "Serif");
		s.addAttribute(TextAttribute.SIZE, new Float(14));
		s.addAttribute(TextAttribute.FOREGROUND, Color.red, 0, 3);
		s.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, 4, 8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.io.PrintStream old = System.out;
		// list() prints to System.out, so output is captured, and the old stream is restored in
		// finally even if list() throws, which keeps later tests' printing intact.
		System.setOut(new java.io.PrintStream(bytes, true));
		try {
			new HTMLParagraph(new Paragraph(s)).list();
		} finally {
			System.setOut(old);
		}
		String out = bytes.toString();
		// The first run's rule, style0, has the red color and normal weight; the bold run's rule
		// has bold with default black; the listing also prints each run's Font.
		assertTrue(out.contains(".style0 {text-align:left;font-family:Serif;font-size:14pt;font-weight:normal;font-style:normal;color:#FF0000;text-decoration:none;}"));
		assertTrue(out.contains("font-weight:bold;font-style:normal;color:#000000;"));
		assertTrue(out.contains("==java.awt.Font[family=Serif"));
	}
}
