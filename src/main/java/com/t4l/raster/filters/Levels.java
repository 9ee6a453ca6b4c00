package com.t4l.raster.filters;

import java.awt.image.BufferedImage;

/**
 * Input levels: values below the low point become black and above the high point white, the
 * rest are stretched between them, bent by the midtone point (0.5 is linear). Points are 0..1.
 */
public class Levels extends ImageFilter {
    public static final int MODE_ALL = 0;

    float low = 0, mid = .5f, high = 1;

    public void setLow(int mode, float f) {
        low = f;
    }

    public void setMid(int mode, float f) {
        mid = f;
    }

    public void setHigh(int mode, float f) {
        high = f;
    }

    public void filter(BufferedImage bi) {
        int[] table = new int[256];
        double gamma = Math.log(.5) / Math.log(Math.max(.001, Math.min(.999, mid)));
        for (int i = 0; i < 256; i++) {
            double v = (i / 255.0 - low) / Math.max(.001, high - low);
            v = Math.max(0, Math.min(1, v));
            table[i] = (int) Math.round(Math.pow(v, 1 / gamma) * 255);
        }
        for (int y = 0; y < bi.getHeight(); y++) {
            for (int x = 0; x < bi.getWidth(); x++) {
                int p = bi.getRGB(x, y);
                bi.setRGB(x, y, p & 0xff000000 | table[p >> 16 & 0xff] << 16 | table[p >> 8 & 0xff] << 8 | table[p & 0xff]);
            }
        }
    }
}
