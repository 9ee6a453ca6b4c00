/*
 * Tests the image library browser against a local HTTP server that serves files from
 * stubs/library, reached by pointing the JVM's http.proxyHost and http.proxyPort at it. Loading
 * runs off the event thread, so the tests poll with waitFor and read Swing state inside
 * invokeAndWait. They cover the shared dialog and picking an image, a search and a load it
 * overtakes, the messages shown once the server stops, and the helpers that parse record tags and
 * build or translate query URLs.
 */
package com.t4l.swing;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import library.ImageLibraryServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.Application;
import com.t4l.Cancellable;
import com.t4l.Dialogs;

/** Runs the browser against the stand-in library in stubs/library, reached as the HTTP proxy. */
public class P4LBrowserTest {
	static ImageLibraryServer server;

	@BeforeClass
	public static void start() throws Exception {
		new Application.StubApplication("P4LBrowserTest");
		// The proxy port is then taken from getPort, so whatever port the server actually binds is
		// the one the browser uses.
		server = new ImageLibraryServer(0, new File("stubs/library"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
	}

	@AfterClass
	public static void stop() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls up to 100 times at 100 millisecond intervals, about ten seconds, then asserts once
	 * more so a timeout fails with the condition still false.
	 */
	static void waitFor(Condition c) throws Exception {
		for (int i = 0; i < 100 && !c.holds(); i++)
			Thread.sleep(100);
		assertTrue(c.holds());
	}

	/**
	 * Collects the labels of image buttons only, skipping other children of the thumbnail panel
	 * such as a message.
	 */
	static Vector buttons(final P4LBrowser b) throws Exception {
		final Vector v = new Vector();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < b.thumbPanel.getComponentCount(); i++)
					if (b.thumbPanel.getComponent(i) instanceof ImageButton)
						v.add(((ImageButton) b.thumbPanel.getComponent(i)).getText());
			}
		});
		return v;
	}

	static void select(final P4LBrowser b, final String category) throws Exception {
		// The category tree loads in the background; the library root must hold three categories
		// before one can be selected.
		waitFor(new Condition() {
			public boolean holds() {
				return b.rootNode != null && b.rootNode.getChildCount() == 3;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < b.rootNode.getChildCount(); i++) {
					DefaultMutableTreeNode n = (DefaultMutableTreeNode) b.rootNode.getChildAt(i);
					if (n.toString().equals(category))
						b.tree.setSelectionPath(new TreePath(n.getPath()));
				}
			}
		});
	}

	@Test
	public void picksLibraryImagesInTheDialog() throws Exception {
		final JFrame owner = new JFrame();
		final Vector events = new Vector();
		final ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				events.add(e);
			}
		};
		// show runs later on the event thread while this thread polls for the dialog to appear.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				P4LBrowser.show(owner, listener);
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return owner.getOwnedWindows().length == 1 && owner.getOwnedWindows()[0].isVisible();
			}
		});
		final JDialog dialog = (JDialog) owner.getOwnedWindows()[0];
		// prepare hands back the dialog already open for the same owner instead of making a second
		// one.
		assertSame(dialog, P4LBrowser.prepare(owner, null));
		assertEquals("Image Library", dialog.getTitle());
		final P4LBrowser b = (P4LBrowser) Dialogs.find(dialog.getContentPane(), P4LBrowser.class, null);
		select(b, "Arts & Crafts");
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return buttons(b).size() == 1;
			}
		});
		final ImageButton quilt = (ImageButton) b.thumbPanel.getComponent(0);
		assertEquals("Quilt", quilt.getText());
		waitFor(new Condition() {
			public boolean holds() {
				// The thumbnail arrives after its button; until then the icon is an EmptyIcon, so
				// the test waits for a real icon 80 pixels high.
				return quilt.getIcon().getIconHeight() == 80 && !(quilt.getIcon() instanceof com.t4l.awt.EmptyIcon);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The press, the click and Insert Image run in one event-thread task, so the
				// listener's single event is in place before the assertions below.
				quilt.dispatchEvent(new MouseEvent(quilt, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
				quilt.doClick();
				Dialogs.button(dialog.getContentPane(), "Insert Image").doClick();
			}
		});
		assertTrue(b.infoText.getText(), b.infoText.getText().indexOf("Name: Quilt (120 x 160 pixels).") != -1);
		assertTrue(b.infoText.getText().indexOf("Photographer: Cara Diaz") != -1);
		assertEquals(1, events.size());
		ActionEvent e = (ActionEvent) events.get(0);
		assertSame(quilt, e.getSource());
		assertEquals("Quilt", e.getActionCommand());
		assertEquals("http://www.pics4learning.com/catalog/quilt.png", quilt.getClientProperty("src"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Dialogs.button(dialog.getContentPane(), "Close").doClick();
			}
		});
		assertFalse(dialog.isVisible());
	}

	@Test
	public void searchesAndReportsAnUnreachableLibrary() throws Exception {
		final P4LBrowser b = new P4LBrowser(false, false);
		JFrame frame = new JFrame();
		frame.getContentPane().add(b);
		frame.pack();
		frame.setVisible(true);
		select(b, "Animals");
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return buttons(b).size() == 2;
			}
		});
		b.searchFor("& crafts");
		assertEquals(1, buttons(b).size());
		assertEquals("Quilt", buttons(b).get(0));
		b.loadThumbnails(P4LBrowser.queryBase + "fox", b.new LoadingCancellable(0)); // overtaken by the search
		assertEquals("Quilt", buttons(b).get(0));

		// With the server stopped, a load with no cancellable puts an explanatory message into the
		// thumbnail panel while the category tree stays in the main panel.
		server.stop();
		try {
			b.loadThumbnails(P4LBrowser.queryBase + "fox", null);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					assertTrue(b.messageText.getText().startsWith("\nThe image library could not be reached:"));
					assertSame(b.thumbPanel, b.messageText.getParent());
					assertTrue(b.mainPanel.isAncestorOf(b.tree));
					b.fireActionListeners();
				}
			});
			// A browser built with both flags true loads during construction; with no server it
			// swaps the tree for the message and reports in infoText that the library is not
			// answering.
			final P4LBrowser offline = new P4LBrowser(true, true);
			waitFor(new Condition() {
				public boolean holds() {
					return offline.mainPanel.isAncestorOf(offline.messageText) && !offline.mainPanel.isAncestorOf(offline.tree);
				}
			});
			assertEquals("The image library is not answering.", offline.infoText.getText());
			// The override calls showMessage while the constructor is still running, and the
			// message must already be in the main panel once construction ends.
			P4LBrowser refusedAtOnce = new P4LBrowser(true, true) {
				public boolean loadPage(URL url, Cancellable cancel) {
					showMessage("refused", false); // before the constructor's loadPage(String) returns
					return true;
				}
			};
			assertTrue(refusedAtOnce.mainPanel.isAncestorOf(refusedAtOnce.messageText));
		} finally {
			// The finally block starts a server on the same port again, so the tests that follow
			// still reach a library through the proxy even if an assertion above failed.
			server = new ImageLibraryServer(Integer.parseInt(System.getProperty("http.proxyPort")), new File("stubs/library"));
		}
		frame.dispose();
	}

	@Test
	public void recordsBecomeButtons() {
		P4LBrowser b = new P4LBrowser(false, false);
		// A record is a run of tag lines: the thumbnail width and height are parsed as numbers,
		// the caption's line break is dropped from the tooltip, and the space in src becomes %20.
		ImageButton button = b.parseKeys("<name>Oak</name>\n<thumbsrc>thumbs/oak.png</thumbsrc>\n<thumbwidth>80</thumbwidth>\n"
				+ "<thumbheight>60</thumbheight>\n<caption>An oak\ntree</caption>\n<src>http://h/catalog/big oak.png</src>\n<date> </date>");
		assertEquals("Oak", button.getText());
		assertEquals("An oaktree", button.getToolTipText());
		assertEquals("http://h/catalog/big%20oak.png", button.getClientProperty("src"));
		// parseProperty falls back to the default both for a blank tag and for a missing one.
		assertEquals("unknown", b.parseProperty(button, "date", "unknown"));
		assertEquals("unknown", b.parseProperty(button, "location", "unknown"));
		try {
			// Without the size tags the number parse fails, and parseKeys lets the
			// NumberFormatException through.
			b.parseKeys("<name>Oak</name>");
			fail();
		} catch (NumberFormatException e) {
		}
		assertEquals("Animals", b.parseTag("<category name=\"Animals\">"));
		// A category tag without a name attribute gives null.
		assertNull(b.parseTag("<category>"));
	}

	@Test
	public void urlHelpers() throws Exception {
		// Worked case: the space becomes %20, the ampersand and equals sign stay, the tilde and
		// plus become lowercase escapes %7e and %2b, and the carriage return is dropped.
		assertEquals("a%20b&c=d%7e%2b", P4LBrowser.encodeURL("a b&c=d~+\r"));
		P4LBrowser b = new P4LBrowser(false, false);
		// A category query translates to its capitalized name and a text query to a Search for:
		// title with each word capitalized, while an image URL gives null.
		assertEquals("Animals", b.translateURL(new URL(P4LBrowser.categoryQueryBase + "animals"), false));
		assertEquals("Search for: Red Fox", b.translateURL(new URL(P4LBrowser.queryBase + "red fox"), false));
		assertNull(b.translateURL(new URL(P4LBrowser.imageBase + "oak.png"), false));
	}
}
