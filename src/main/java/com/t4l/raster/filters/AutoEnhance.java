/*
 * Stretches an image's brightness range. filter finds the darkest and lightest per-pixel average
 * of red, green and blue, then sets a lazily created, reused Levels filter from those two values
 * and applies it to the same image.
 */
package com.t4l.raster.filters;

import com.t4l.Closet;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class AutoEnhance extends ImageFilter {
    transient Levels levels;

    public String getName() {
        return "fxAutoEnhance";
    }

    public void filter(BufferedImage bi) {
        int darkest = 255;
        int lightest = 0;
        int width = bi.getWidth();
        int height = bi.getHeight();
        WritableRaster raster = bi.getRaster();
        int arraySize = width * height;
        int savePixels[] = Closet.getIntArray(arraySize);

        raster.getDataElements(0, 0, width, height, savePixels);
        // Alpha is ignored; each pixel counts as the integer mean of its three color bytes.
        for (int i = 0; i < savePixels.length; i++) {
            int pixel = savePixels[i];
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = (pixel >> 0) & 0xff;
            int a = (r + g + b) / 3;
            if (a < darkest) {
                darkest = a;
            }
            if (a > lightest) {
                lightest = a;
            }
        }
        Closet.putIntArray(savePixels);

        if (levels == null) {
            levels = new Levels();
        }
        
        // For example, darkest 40 and lightest 200 give mid 80. That sets low to about 0.207, mid
        // to about 0.686 and high to about 0.734, all on a 0–1 scale.
        float mid=(lightest-darkest)/2;
        
        levels.setLow(Levels.MODE_ALL,darkest / 255f+0.05f);
        levels.setMid(Levels.MODE_ALL,1f-mid/255f);
        levels.setHigh(Levels.MODE_ALL,lightest / 255f-0.05f);
        levels.filter(bi);
    }

    public Object clone() throws CloneNotSupportedException {
        return new AutoEnhance();
    }
}
