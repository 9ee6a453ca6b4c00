/*
 * Checks ByteArrayTransferable and CombinedTransferable. ByteArrayTransferable offers its bytes as
 * a stream for its MIME type and as the array for its other flavor. CombinedTransferable merges
 * the flavors of the parts added to it and answers from the first part that supports a flavor.
 */
package com.t4l.datatransfer;

import static org.junit.Assert.*;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.InputStream;

import org.junit.Test;

public class TransferablesTest {
	@Test
	public void byteArrayTransferableGivesStreamsAndTheArray() throws Exception {
		byte[] bytes = { 1, 2, 3 };
		ByteArrayTransferable t = new ByteArrayTransferable(bytes, "image/png");
		DataFlavor png = new DataFlavor("image/png");
		assertTrue(t.isDataFlavorSupported(png));
		assertEquals(2, t.getTransferDataFlavors().length);
		// Each request gives a new stream that starts at the first byte, so reading one does not
		// use up another.
		for (int i = 0; i < 2; i++) {
			InputStream in = (InputStream) t.getTransferData(png);
			assertEquals(1, in.read());
		}
		DataFlavor[] flavors = t.getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			// The other flavor gives back the same array that was passed in.
			if (!flavors[i].equals(png)) assertSame(bytes, t.getTransferData(flavors[i]));
		}
		try {
			t.getTransferData(DataFlavor.stringFlavor);
			fail();
		} catch (UnsupportedFlavorException e) {
		}
	}

	static class Owner extends StringSelection implements ClipboardOwner {
		Transferable lost;
		Owner(String s) { super(s); }
		public void lostOwnership(Clipboard c, Transferable t) { lost = t; }
	}

	@Test
	public void combinedTransferableAsksItsPartsInOrder() throws Exception {
		CombinedTransferable t = new CombinedTransferable();
		assertEquals("No objects in this CombinedTransferable", t.toString());
		Owner first = new Owner("first");
		// A null part is accepted without error.
		t.addTransferable(null);
		t.addTransferable(first);
		t.addTransferable(new StringSelection("second"));
		t.addTransferable(new ByteArrayTransferable(new byte[1], "image/png"));
		// The first part that supports stringFlavor answers.
		assertEquals("first", t.getTransferData(DataFlavor.stringFlavor));
		// Each StringSelection offers 2 flavors and the byte transferable 2; the second
		// selection's flavors are counted again, giving 6.
		assertEquals(6, t.getDataFlavorCount());
		assertTrue(t.isDataFlavorSupported(new DataFlavor("image/png")));
		// The part that is an owner gets the loss notice with itself as the transferable.
		t.lostOwnership(new Clipboard("test"), t);
		assertSame(first, first.lost);
	}
}
