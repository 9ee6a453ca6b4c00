/*
 * Reduces the colours of one or more images to a palette. addImage counts pixels in a 32x32x32
 * histogram, reduceTo splits the set of used cells into boxes by median cut and takes each box's
 * weighted mean, and getIndexColorModel packs that palette into an 8-bit model. Counts add up over
 * every addImage call, so images must be added before reduceTo.
 */
package com.t4l.awt;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Vector;

/**
 * Builds a palette for the pixels of the images added, by median cut over a 15-bit histogram.
 * Fully transparent pixels are left out.
 */
public class ColorReducer {
	private int[] counts = new int[1 << 15];
	private int[] palette = new int[0];

	public void addImage(BufferedImage image) {
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				if ((argb >>> 24) == 0) continue;
				// Keeps the top five bits of each channel, with red at bits 10-14, green at 5-9
				// and blue at 0-4: 0xFFFF8000 (red 255, green 128) gives 31<<10 | 16<<5 = 32256.
				counts[(argb >> 9 & 0x7c00) | (argb >> 6 & 0x3e0) | (argb >> 3 & 0x1f)]++;
			}
		}
	}

	/** A box of histogram cells. */
	private class Box {
		Vector cells = new Vector();
		int[] lo = new int[3], hi = new int[3];

		void bounds() {
			lo = new int[] { 31, 31, 31 };
			hi = new int[3];
			for (int i = 0; i < cells.size(); i++) {
				int c = ((Integer) cells.get(i)).intValue();
				for (int k = 0; k < 3; k++) {
					int v = channel(c, k);
					lo[k] = Math.min(lo[k], v);
					hi[k] = Math.max(hi[k], v);
				}
			}
		}

		int longest() {
			int best = 0;
			for (int k = 1; k < 3; k++) {
				if (hi[k] - lo[k] > hi[best] - lo[best]) best = k;
			}
			return best;
		}

		int range() {
			return hi[longest()] - lo[longest()];
		}

		/** The count-weighted mean colour. */
		int mean() {
			long[] sum = new long[3];
			long n = 0;
			for (int i = 0; i < cells.size(); i++) {
				int c = ((Integer) cells.get(i)).intValue();
				// Widens a 5-bit channel to 8 bits: 31 becomes 255, and 16 becomes 131.
				for (int k = 0; k < 3; k++) sum[k] += (long) counts[c] * (channel(c, k) * 255 / 31);
				n += counts[c];
			}
			return (int) (sum[0] / n) << 16 | (int) (sum[1] / n) << 8 | (int) (sum[2] / n);
		}
	}

	private static int channel(int cell, int k) {
		return cell >> (10 - 5 * k) & 31;
	}

	/** Computes a palette of at most n colours. */
	public void reduceTo(int n) {
		Box all = new Box();
		for (int c = 0; c < counts.length; c++) {
			if (counts[c] > 0) all.cells.add(new Integer(c));
		}
		Vector boxes = new Vector();
		if (!all.cells.isEmpty()) {
			all.bounds();
			boxes.add(all);
		}
		// Stops at n boxes, or when no box has two cells left to split; with no counted pixels the
		// palette stays empty.
		while (boxes.size() < n) {
			Box split = null;
			for (int i = 0; i < boxes.size(); i++) {
				Box b = (Box) boxes.get(i);
				if (b.cells.size() > 1 && (split == null || b.range() > split.range())) split = b;
			}
			if (split == null) break;
			final int k = split.longest();
			java.util.Collections.sort(split.cells, new java.util.Comparator() {
				public int compare(Object a, Object b) {
					return channel(((Integer) a).intValue(), k) - channel(((Integer) b).intValue(), k);
				}
			});
			long total = 0, half = 0;
			for (int i = 0; i < split.cells.size(); i++) total += counts[((Integer) split.cells.get(i)).intValue()];
			int cut = 1;
			// The cut stays between 1 and size-1, so both halves keep a cell. Counts 1, 1, 8
			// (total 10) never reach half early, so the cut lands at 2 and splits off the 8.
			for (; cut < split.cells.size() - 1; cut++) {
				half += counts[((Integer) split.cells.get(cut - 1)).intValue()];
				if (half * 2 >= total) break;
			}
			Box other = new Box();
			other.cells.addAll(split.cells.subList(cut, split.cells.size()));
			split.cells.setSize(cut);
			// Both boxes need fresh bounds, since range and longest read lo and hi.
			split.bounds();
			other.bounds();
			boxes.add(other);
		}
		palette = new int[boxes.size()];
		for (int i = 0; i < palette.length; i++) palette[i] = ((Box) boxes.get(i)).mean();
	}

	/** An 8-bit palette model; with transparent, its last entry is fully transparent. */
	public IndexColorModel getIndexColorModel(boolean transparent) {
		int n = Math.min(palette.length, transparent ? 255 : 256);
		// With transparent, index n is the extra, fully transparent entry, e.g. 10 colours give
		// size 11 with index 10 transparent. The size never drops below 2, padded with black.
		int size = Math.max(2, n + (transparent ? 1 : 0));
		byte[] r = new byte[size], g = new byte[size], b = new byte[size];
		for (int i = 0; i < n; i++) {
			r[i] = (byte) (palette[i] >> 16);
			g[i] = (byte) (palette[i] >> 8);
			b[i] = (byte) palette[i];
		}
		return transparent ? new IndexColorModel(8, size, r, g, b, n) : new IndexColorModel(8, size, r, g, b);
	}
}
