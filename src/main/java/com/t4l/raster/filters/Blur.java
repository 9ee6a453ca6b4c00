/*
 * Blurs an image in place by running a sliding-window box average along every row and then every
 * column, three times over, on all four ARGB channels. filter copies the pixels out and runs both
 * directions through the same blur routine by swapping the step between neighbours and the step
 * between lines. It then writes the result back.
 */
package com.t4l.raster.filters;

import java.awt.image.BufferedImage;

/**
 * A box blur of all four channels, three passes each way, of radius amount x 47 pixels.
 */
public class Blur extends ImageFilter {
    float amount;

    public Blur(float amount) {
        this.amount = amount;
    }

    public void filter(BufferedImage bi) {
        // Per-pass radius, never below 1: amount 0.5 gives round(23.5 / 3) = 8, a 17-pixel window.
        int r = Math.max(1, Math.round(amount * 47 / 3));
        int w = bi.getWidth(), h = bi.getHeight();
        int[] p = bi.getRGB(0, 0, w, h, null, 0, w);
        for (int pass = 0; pass < 3; pass++) {
            // Rows: w pixels one apart, h lines w apart; the next call swaps these for columns.
            p = blur(p, w, h, r, 1, w);
            p = blur(p, h, w, r, w, 1);
        }
        bi.setRGB(0, 0, w, h, p, 0, w);
    }

    /** Averages each line of n pixels (step apart; lines are lineStep apart) over 2r+1 pixels. */
    private static int[] blur(int[] src, int n, int lines, int r, int step, int lineStep) {
        int[] dst = new int[src.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long[] sum = new long[4];
            // Primes the window for pixel 0; positions outside the line are clamped, so the edge
            // pixel is repeated.
            for (int i = -r; i <= r; i++) add(sum, src[base + Math.max(0, Math.min(n - 1, i)) * step], 1);
            for (int i = 0; i < n; i++) {
                int d = 2 * r + 1;
                // Integer division truncates each channel average.
                dst[base + i * step] = (int) (sum[0] / d) << 24 | (int) (sum[1] / d) << 16 | (int) (sum[2] / d) << 8 | (int) (sum[3] / d);
                // Slides the window one pixel: adds the pixel entering at i+r+1 and removes the
                // one leaving at i-r, both clamped to the line.
                add(sum, src[base + Math.min(n - 1, i + r + 1) * step], 1);
                add(sum, src[base + Math.max(0, i - r) * step], -1);
            }
        }
        return dst;
    }

    private static void add(long[] sum, int p, int sign) {
        // Alpha uses an unsigned shift so its value stays in 0..255.
        sum[0] += sign * (p >>> 24);
        sum[1] += sign * (p >> 16 & 0xff);
        sum[2] += sign * (p >> 8 & 0xff);
        sum[3] += sign * (p & 0xff);
    }
}
