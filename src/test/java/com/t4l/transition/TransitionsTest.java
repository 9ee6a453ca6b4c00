/*
 * Checks the transitions by painting them over 40 by 20 solid pictures and reading single pixels
 * back. solid builds a red or blue source, and at paints one transition at a given fraction with
 * an option looked up by its short key. The first test compares colours at chosen points, and the
 * second checks that stored names map back to the same shared transition and option objects.
 */
package com.t4l.transition;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.t4l.util.Strings;

public class TransitionsTest {
	static BufferedImage solid(Color c) {
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 20; y++) for (int x = 0; x < 40; x++) image.setRGB(x, y, c.getRGB());
		return image;
	}

	static Color at(Transition t, String option, float f, int x, int y) {
		BufferedImage out = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
		// Red is always the first picture and blue the second, so fraction 0 should read red and
		// fraction 1 blue. A null option picks NoOption; any other option has the short key
		// appended to the options prefix.
		t.paint(out.createGraphics(), solid(Color.red), solid(Color.blue), f,
				option == null ? DefaultTransitions.NoOption : new TransitionOption(Strings.getDefaultStrings(), "bricTransitions.options." + option));
		return new Color(out.getRGB(x, y));
	}

	@Test
	public void eachTransitionGoesFromTheFirstPictureToTheSecond() {
		Transition[] all = TransitionManager.getTransitions(true, false, new int[1]);
		for (int i = 0; i < all.length; i++) {
			// The 24 characters stripped here are the length of "bricTransitions.options.", the
			// prefix that at adds back.
			String option = all[i].getOptions()[0] == DefaultTransitions.NoOption ? null : all[i].getOptions()[0].getKey().substring(24);
			assertEquals(all[i].getName(), Color.red, at(all[i], option, 0, 20, 10));
			assertEquals(all[i].getName(), Color.blue, at(all[i], option, 1, 20, 10));
		}
		Color half = at(BricTransitionRenderer.BLEND, null, .5f, 20, 10);
		assertTrue(half.getRed() > 100 && half.getBlue() > 100);
		// At fraction .5 the leftward push still shows red at x 5 and already shows blue at x 35.
		assertEquals(Color.red, at(BricTransitionRenderer.PUSH, "left", .5f, 5, 10));
		assertEquals(Color.blue, at(BricTransitionRenderer.PUSH, "left", .5f, 35, 10));
		assertEquals(Color.blue, at(BricTransitionRenderer.CIRCLE, "out", .5f, 20, 10));
		assertEquals(Color.red, at(BricTransitionRenderer.CIRCLE, "out", .5f, 1, 1));
		assertEquals(Color.blue, at(BricTransitionRenderer.SPLIT, "horizontalIn", .5f, 20, 10));
		assertEquals(Color.red, at(BricTransitionRenderer.SPLIT, "horizontalIn", .5f, 20, 1));
	}

	@Test
	public void storedNamesReadBackAsTheSameTransitionAndOption() {
		assertSame(BricTransitionRenderer.SPLIT, TransitionManager.Legacy.getTransitionByName("split"));
		assertNull(TransitionManager.Legacy.getTransitionByName("wobble"));
		assertNull(TransitionManager.Legacy.getTransitionByName(null));
		// An option name that split does not know yields NoOption rather than null.
		assertSame(DefaultTransitions.NoOption, TransitionManager.Legacy.getTransitionOptionByNames("split", "sideways"));
	}
}
