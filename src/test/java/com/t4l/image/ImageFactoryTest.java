/*
 * Tests image reuse in ImageFactory. A checked-in image is handed out again for the same size, and
 * a repeated check-in counts once. Suspending the factory, or pausing checkout globally, changes
 * what is reused, and a cleaner drops images after LIFETIME milliseconds.
 */
package com.t4l.image;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageFactoryTest {
	@Test
	public void imagesAreRecycledUntilTheyExpire() throws Exception {
		ImageUtilities.initialize(true);
		ImageFactory factory = new ImageFactory();
		BufferedImage a = factory.checkoutImage(10, 20);
		assertEquals(BufferedImage.TYPE_INT_ARGB, a.getType());
		a.setRGB(0, 0, 0xffffffff);
		factory.checkinImage(a);
		factory.checkinImage(a); // a repeated check-in is stored once
		// The true argument clears the reused image, so the white pixel reads back as 0.
		BufferedImage b = factory.checkoutImage(10, 20, BufferedImage.TYPE_INT_ARGB, true);
		assertSame(a, b);
		assertEquals(0, b.getRGB(0, 0));
		assertNotSame(a, factory.checkoutImage(10, 20));

		factory.suspend();
		factory.checkinImage(a);
		assertTrue(factory.isSuspended());
		// While suspended, checkout makes a new image, yet the check-in is kept and reused after
		// resume.
		assertNotSame(a, factory.checkoutImage(10, 20));
		factory.resume();
		assertSame(a, factory.checkoutImage(10, 20));

		ImageFactory.suspendImageCheckout();
		// A check-in made while checkout is paused globally is not kept.
		factory.checkinImage(a);
		ImageFactory.resumeImageCheckout();
		assertNotSame(a, factory.checkoutImage(10, 20));

		// Images now expire after 100 ms; the loop below polls for up to five seconds.
		ImageFactory.LIFETIME = 100;
		factory.checkinImage(a);
		for (int i = 0; i < 100 && !factory.imageTable.isEmpty(); i++) Thread.sleep(50); // the cleaner drops it
		assertNotSame(a, factory.checkoutImage(10, 20));
	}
}
