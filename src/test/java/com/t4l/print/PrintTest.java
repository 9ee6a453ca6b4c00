/*
 * Renders Print output into a white 612 x 792 image in points (US Letter) and samples pixel
 * colours to check where each print mode places its pages, whether it turns them, and how canvas
 * resolution sets their size. page builds a 100 x 100 canvas with two coloured halves, so a
 * sampled colour shows which page and which side landed there, and therefore whether the page was
 * turned 180 degrees. The last two tests check resetPrefs and a full run through the print dialog
 * to the default printer, whose PDF is rasterised with pdftoppm and searched for the page's
 * colours.
 */
package com.t4l.print;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.Application;
import com.t4l.awt.Paintable;
import com.t4l.prefs.PreferenceManager;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualBox;
import com.t4l.visual.VisualCanvas;

public class PrintTest {
	@BeforeClass
	public static void start() {
		// An application instance is created before any Print use, and roaming preferences are
		// cleared so stored print settings start empty.
		new Application.StubApplication("PrintTest");
		PreferenceManager.roaming.clear();
	}

	/** A 100 x 100 page: its left half in one colour, its right half in another. */
	static VisualCanvas page(Color left, Color right, int resolution) {
		// Width and height are in canvas units and resolution is in units per inch; the right half
		// is a child box starting at x = 50.
		VisualCanvas c = new VisualCanvas();
		c.setValue("width", new Integer(100));
		c.setValue("height", new Integer(100));
		c.setValue("resolution", new Integer(resolution));
		c.setFill(left);
		VisualBox half = new VisualBox(new Rectangle2D.Double(50, 0, 50, 100));
		half.setFill(right);
		c.addAll(0, Arrays.asList(new DocumentNode[] { half }));
		return c;
	}

	/**
	 * The imageable area covers the whole sheet and margins are trusted; result[0] receives
	 * PAGE_EXISTS or NO_SUCH_PAGE from print.
	 */
	static BufferedImage sheet(Print print, int index, int[] result) throws Exception {
		PageFormat format = new PageFormat();
		Paper paper = new Paper();
		paper.setSize(612, 792);
		paper.setImageableArea(0, 0, 612, 792);
		format.setPaper(paper);
		format.setOrientation(PageFormat.PORTRAIT);
		print.setTrustingMargins(true);
		BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 612, 792);
		result[0] = print.print(g, format, index);
		return image;
	}

	static Color at(BufferedImage image, int x, int y) {
		return new Color(image.getRGB(x, y));
	}

	@Test
	public void eachModeLaysItsPagesOnTheSheetTurnedAsItFolds() throws Exception {
		VisualCanvas a = page(Color.red, Color.blue, 72), b = page(Color.green, Color.yellow, 72);
		int[] result = new int[1];
		Print print = new Print(new Paintable[] { a, b });
		print.setPrintMode(Print.PRINT_TABLETENT, PageFormat.PORTRAIT);
		// Table-tent mode reorders the pages so that b comes first.
		assertSame(b, print.getPaintable()[0]);
		BufferedImage tent = sheet(print, 0, result);
		assertEquals(Printable.PAGE_EXISTS, result[0]);
		// Yellow at the upper left means b's right half lies on the left, so b is turned; the
		// lower cell holds a upright, and a second sheet does not exist.
		assertEquals(Color.yellow, at(tent, 10, 50)); // b, turned: its right half on the left
		assertEquals(Color.red, at(tent, 10, 410)); // a, upright, in the lower cell
		sheet(print, 1, result);
		assertEquals(Printable.NO_SUCH_PAGE, result[0]);

		print = new Print(new Paintable[] { a, b });
		// Greeting-card mode uses a 2 x 2 grid: a turned at the top left, the top right empty, and
		// b upright at the bottom right.
		print.setPrintMode(Print.PRINT_GREETINGCARD, PageFormat.PORTRAIT);
		BufferedImage card = sheet(print, 0, result);
		assertEquals(Color.blue, at(card, 10, 50)); // a, turned, top left
		assertEquals(Color.white, at(card, 320, 50)); // an empty cell, top right
		assertEquals(Color.green, at(card, 320, 410)); // b, upright, bottom right

		VisualCanvas c = page(Color.cyan, Color.magenta, 72), d = page(Color.orange, Color.pink, 72);
		print = new Print(new Paintable[] { a, b, c, d });
		print.setPrintMode(Print.PRINT_BOOKLET, PageFormat.PORTRAIT);
		// Booklet mode orders four pages a, d, b, c; the first sheet carries d turned at the top
		// right and c upright at the bottom right.
		assertEquals(Arrays.asList(new Paintable[] { a, d, b, c }), Arrays.asList(print.getPaintable()));
		BufferedImage booklet = sheet(print, 0, result);
		assertEquals(Color.pink, at(booklet, 320, 50)); // d, turned, top right
		assertEquals(Color.cyan, at(booklet, 320, 410)); // c, upright, bottom right

		print = new Print(new Paintable[] { a, b, c, d });
		print.setPrintMode(Print.PRINT_COMICBOOK4, PageFormat.PORTRAIT);
		// With scaling off, each page is fitted into its quarter cell, and black frame lines
		// separate the panels.
		print.setScaling(false);
		BufferedImage comic = sheet(print, 0, result);
		assertEquals(Color.red, at(comic, 10, 200)); // a, fitted into its cell
		assertEquals(Color.black, at(comic, 305, 100)); // the frame between the panels
		assertEquals(Color.pink, at(comic, 600, 600)); // d, bottom right

		print = new Print(new Paintable[] { a, b, c, d, a, b, c });
		print.setPrintMode(Print.PRINT_THUMBNAILS, PageFormat.PORTRAIT);
		// Seven thumbnails are laid out in 4 rows of 3 columns, which fit on one sheet.
		assertEquals(4, print.getRows());
		assertEquals(3, print.getColumns());
		sheet(print, 0, result);
		assertEquals(Printable.PAGE_EXISTS, result[0]);
	}

	@Test
	public void everyCellIsScaledFromTheCanvasResolution() throws Exception {
		int[] result = new int[1];
		Print print = new Print(new Paintable[] { page(Color.red, Color.red, 144), page(Color.red, Color.red, 144), page(Color.red, Color.red, 144) });
		print.setPrintMode(Print.PRINT_TRADINGCARDS, PageFormat.PORTRAIT);
		BufferedImage image = sheet(print, 0, result);
		// at 144 units per inch a 100-unit page is 50 points wide, in every cell
		for (int cell = 0; cell < 3; cell++) {
			// (612 - 25) / 3 is about 195.67, so the cells start at x = 0, 196 and 391.
			int x = (int) Math.round((612 - 2 * 5 * 2 - 5) / 3.0 * cell);
			assertEquals(Color.red, at(image, x + 45, 45));
			assertEquals(Color.white, at(image, x + 55, 45));
		}
	}

	@Test
	public void resetPrefsDropsThePageSetupButNotTheModeOrTheDialogKeys() {
		PreferenceManager.roaming.setFloat(Print.MARGIN_TOP, 40);
		PreferenceManager.roaming.setBoolean("print.pageformat.show.dialog", true);
		PreferenceManager.roaming.setInt(Print.PRINT_MODE, Print.PRINT_BOOKLET);
		Print.resetPrefs();
		// resetPrefs removes the margin, so the default -1 comes back, but keeps the dialog flag
		// and the print mode; the mode is then set back to normal for the other tests.
		assertEquals(-1, PreferenceManager.roaming.getFloat(Print.MARGIN_TOP, -1), 0);
		assertTrue(PreferenceManager.roaming.getBoolean("print.pageformat.show.dialog", false));
		assertEquals(Print.PRINT_BOOKLET, PreferenceManager.roaming.getInt(Print.PRINT_MODE, -1));
		PreferenceManager.roaming.setInt(Print.PRINT_MODE, Print.PRINT_NORMAL);
	}

	/**
	 * Prints through the print dialog, with the progress panel of the owner, to the machine's
	 * default printer: a CUPS PDF printer that writes into ~/PDF.
	 */
	@Test
	public void pagesPrintOnTheDefaultPrinter() throws Exception {
		File dir = new File(System.getProperty("user.home"), "PDF");
		File[] before = dir.listFiles();
		// Counts the files already in ~/PDF so that a new file can be recognised.
		int count = before == null ? 0 : before.length;
		com.t4l.doc.swing.ApplicationFrame owner = example.Example.createFrame();
		Print.printPaintable(owner, new Paintable[] { page(Color.red, Color.blue, 72) }, false, true);
		// Waits for the dialog titled "Print" and clicks its Print button on the event thread.
		final javax.swing.AbstractButton ok = com.t4l.Dialogs.button(com.t4l.Dialogs.showing("Print"), "Print");
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ok.doClick();
			}
		});
		File pdf = null;
		// Polls up to 200 times at 100 ms for a new file and takes the newest by modification
		// time.
		for (int i = 0; i < 200 && pdf == null; i++) {
			Thread.sleep(100);
			File[] now = dir.listFiles();
			if (now != null && now.length > count) {
				Arrays.sort(now, new java.util.Comparator() {
					public int compare(Object x, Object y) {
						return Long.compare(((File) x).lastModified(), ((File) y).lastModified());
					}
				});
				pdf = now[now.length - 1];
			}
		}
		assertNotNull("no PDF was printed", pdf);
		// Waits up to 5 seconds for the closing %%EOF, so the PDF is read only once it is
		// complete.
		for (int i = 0; i < 100 && !com.t4l.io.MiscIO.readFile(pdf).toString().trim().endsWith("%%EOF"); i++)
			Thread.sleep(50); // written to its end
		File png = File.createTempFile("printed", "");
		// pdftoppm with -singlefile renders the first page at 36 dpi and adds ".png" to the given
		// name, which is why the read below appends it.
		Process p = new ProcessBuilder(new String[] { "pdftoppm", "-png", "-r", "36", "-singlefile", pdf.getPath(), png.getPath() }).start();
		assertEquals(0, p.waitFor());
		BufferedImage printed = ImageIO.read(new File(png.getPath() + ".png"));
		boolean red = false, blue = false;
		for (int y = 0; y < printed.getHeight(); y++) {
			for (int x = 0; x < printed.getWidth(); x++) {
				Color c = new Color(printed.getRGB(x, y));
				// A pixel counts as red or blue when that channel is above 200 and the other two
				// are below 60; both colours must appear.
				red |= c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60;
				blue |= c.getBlue() > 200 && c.getRed() < 60 && c.getGreen() < 60;
			}
		}
		assertTrue(red && blue);
	}
}
