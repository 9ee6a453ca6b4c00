package com.t4l.visual.netcast;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

import com.t4l.html.HTMLResourceManager;
import com.t4l.html.HTMLTest;
import com.t4l.html.StyleSheetManager;
import com.t4l.io.MiscIO;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualAnimationTest;
import com.t4l.visual.VisualBox;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualComponent;
import com.t4l.visual.VisualMember;
import com.t4l.visual.VisualTable;

public class VisualNetcastTest {
	static File media(String name, String text) throws Exception {
		File f = new File("target/home/podcast/" + name);
		f.getParentFile().mkdirs();
		MiscIO.writeFile(f, text);
		return f;
	}

	static VisualNetcastEpisode episode(String title, File file) {
		VisualNetcastEpisode e = new VisualNetcastEpisode();
		e.setValue("name", title);
		e.setValue("file", file);
		e.setValue("author", "Ann");
		e.setValue("pubdate", "Tue, 01 Dec 2026 10:00:00 GMT");
		return e;
	}

	static VisualCanvas canvas(VisualMember m) {
		VisualCanvas canvas = new VisualCanvas();
		canvas.setValue("width", new Integer(400));
		canvas.setValue("height", new Integer(300));
		canvas.addAll(0, Arrays.asList(new DocumentNode[] { m }));
		return canvas;
	}

	static Rectangle2D bounds(Object m) {
		return ((VisualMember) m).getBounds();
	}

	@Test
	public void theWidgetLaysOutItsEpisodesAndSubscribeRow() throws Exception {
		VisualNetcast netcast = new VisualNetcast();
		VisualCanvas canvas = canvas(netcast);
		netcast.add(episode("One", media("one.mp3", "1")));
		assertEquals(new Rectangle2D.Double(0, 0, 200, 250), netcast.getBounds());
		assertEquals(new Rectangle2D.Double(0, 0, 200, 222), bounds(netcast.getChildAt(0)));
		VisualTable table = (VisualTable) netcast.getChildAt(1);
		assertEquals(new Rectangle2D.Double(0, 222, 200, 28), table.getBounds());
		assertEquals(28, bounds(table.getChildAt(0, 0)).getMaxX(), 1e-4);
		assertTrue(table.getChildAt(0, 0).getLink().toString().startsWith("javascript:alert('"));
		netcast.transform(AffineTransform.getScaleInstance(1.5, 0.5));
		assertEquals(new Rectangle2D.Double(0, 0, 300, 200), netcast.getBounds());
		assertEquals(new Rectangle2D.Double(2, 2, 296, 45), bounds(netcast.getChannel().getChildAt(0)));
		canvas.setValue("constrain", Boolean.TRUE);
		netcast.setTransform(AffineTransform.getTranslateInstance(250, 0));
		assertEquals(new Rectangle2D.Double(100, 0, 300, 200), netcast.getBounds());
		netcast.setSubscriptionLinksVisible(false);
		assertEquals(200, bounds(netcast.getChildAt(0)).getHeight(), 0);
		assertFalse(table.isVisible());

		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setRenderingHint(VisualComponent.KEY_INCLUDE_CONTROLS, VisualComponent.VALUE_INCLUDE_CONTROLS_TRUE);
		canvas.paint(g, true);
		assertEquals(0xff000000, image.getRGB(100, 100)); // the frame's black edge
		netcast.setSubscriptionLinksVisible(true);
		netcast.add(episode("Two", media("two.wav", "2")));
		assertFalse(netcast.isPodcastAvailable());
	}

	@Test
	public void publishingWritesTheFeedsTheMediaAndTheSubscribeLinks() throws Exception {
		VisualNetcast netcast = new VisualNetcast();
		canvas(netcast);
		netcast.setName("Show");
		netcast.getChannel().setName("Our Show");
		netcast.setValue(VisualNetcast.LINK, "http://example.org/site");
		netcast.setValue(VisualNetcast.DESCRIPTION, "Rock & roll");
		netcast.add(episode("Première", media("first episode.mp3", "12345")));
		HTMLResourceManager rm = new HTMLResourceManager();
		StyleSheetManager style = new StyleSheetManager();
		StringWriter out = new StringWriter();
		BufferedWriter writer = new BufferedWriter(out);
		netcast.exportHTML(writer, "", rm, style, null);
		writer.flush();
		String html = out.toString();
		assertTrue(html.contains("overflow: auto;border: black 2px solid;"));
		assertTrue(html.contains("<a href=\"./media/first_episode.mp3\">Premi&#232;re</a>"));
		assertTrue(html.contains("href=\"itpc://example.org/site/media/index.rss\""));
		assertTrue(html.contains("href=\"http://example.org/site/media/index.xml\""));
		assertTrue(style.getRSSHeaderString().contains("href=\"http://example.org/site/media/index.xml\""));
		File dir = new File("target/home/podcast/site");
		HTMLTest.flush(rm, dir);
		String feed = new String(java.nio.file.Files.readAllBytes(new File(dir, "media/index.rss").toPath()), "UTF-8");
		assertTrue(feed.contains("<title>Our Show</title>") && feed.contains("<description>Rock &amp; roll</description>"));
		assertTrue(feed.contains("<title>Première</title>"));
		assertTrue(feed.contains("<enclosure url=\"http://example.org/site/./media/first_episode.mp3\" length=\"5\" type=\"audio/mpeg\" />"));
		assertTrue(feed.contains("<guid>http://example.org/site/./media/first_episode.mp3</guid>"));
		assertEquals("12345", MiscIO.readFile(new File(dir, "media/first_episode.mp3")).toString());
	}

	@Test
	public void aSavedWidgetReloadsWithItsEpisodesBoundsAndLock() throws Exception {
		VisualNetcast netcast = new VisualNetcast();
		netcast.add(episode("One", media("one.mp3", "1")));
		netcast.setValue(VisualNetcast.LINK, "example.org");
		netcast.transform(AffineTransform.getTranslateInstance(30, 40));
		netcast.setLocked(true);
		File dir = new File("target/home/podcast/saved");
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		netcast.outputXML(new PrintStream(xml, true, "UTF-8"), "\t", new VisualAnimationTest.FileResources(dir));
		assertEquals(2, netcast.getChildCount());
		assertFalse(xml.toString().contains("<type>table</type>"));
		File snippet = new File(dir, "netcast.xml");
		MiscIO.writeFile(snippet, "<snippet><member>\n" + xml.toString("UTF-8") + "</member></snippet>");
		VisualNetcast back = (VisualNetcast) VisualMember.createVisualMember(snippet.toURI().toURL(), null)[0];
		assertEquals(new Rectangle2D.Double(30, 40, 200, 250), back.getBounds());
		assertTrue(back.isLocked());
		assertEquals("example.org", back.getChannel().getNetcastLink());
		VisualNetcastEpisode e = (VisualNetcastEpisode) back.getChannel().getChildAt(0);
		assertEquals("1", MiscIO.readFile(e.getFile()).toString());
		assertTrue(back.getChildAt(1) instanceof VisualTable);

		VisualNetcast copy = (VisualNetcast) netcast.cloneNode();
		assertEquals(netcast.getBounds(), copy.getBounds());
		assertNotSame(netcast.getChannel(), copy.getChannel());
		assertEquals("One", copy.getChannel().getChildAt(0) instanceof VisualNetcastEpisode ? ((VisualMember) copy.getChannel().getChildAt(0)).getName() : null);
		assertEquals("example.org", copy.getChannel().getNetcastLink());
	}

	@Test
	public void aSnippetGivesItsMembers() throws Exception {
		VisualMember[] icon = VisualMember.createVisualMember(VisualNetcast.class.getResource("resources/pod_icon.snippet"), null);
		assertEquals(1, icon.length);
		assertTrue(icon[0] instanceof VisualBox);
		assertEquals(new Rectangle2D.Double(0, 0, 24, 24), icon[0].getBounds());
		assertEquals(new Color(153, 51, 204), ((VisualBox) icon[0]).getFill());
		try {
			VisualMember.createVisualMember(null, null);
			fail();
		} catch (NullPointerException e) {
		}
	}
}
