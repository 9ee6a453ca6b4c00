/*
 * Writes single frames to image files. addDigits builds zero-padded numbered names. exportJPG
 * encodes a frame with the JPEG codec at a chosen quality. exportGIF reduces the image to a
 * 256-colour palette, diffuses it into an indexed image and writes that as a one-frame GIF.
 */
package com.t4l.animation;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.t4l.awt.ColorReducer;
import com.t4l.awt.DiffusionFilter;
import com.t4l.gif.Gif;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FrameAnimationExport {

	/**
	 * Pads x with leading zeros up to digits characters; addDigits("frame", 7, 3) gives
	 * "frame007", while a number with more digits, such as 1234, is kept whole as "frame1234".
	 */
	public static String addDigits(String original, int x, int digits){
		String text = Integer.toString(x); 
		while (text.length() < digits){ text = "0" + text;}
		return original + text;
	}
	
	
	/**
	 * Saves a JPG version of the given image.
	 * 
	 * @param bi the image to save
	 * @param os the stream to write to
	 * @param quality A <code>float</code> ranging from 0f to 1f.
	 */
	public static void exportJPG(BufferedImage bi, OutputStream os, float quality) throws IOException {
		// Only TYPE_INT_ARGB is converted: it is drawn onto an RGB image of the same size, which
		// drops the alpha channel before encoding.
		if (bi.getType() == BufferedImage.TYPE_INT_ARGB) {
			BufferedImage uhoh = new BufferedImage(
				bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB
			);
			uhoh.getGraphics().drawImage(bi, 0, 0, null);
			bi = uhoh;
		}
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
	    JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
	    param.setQuality(quality, false);
	    encoder.setJPEGEncodeParam(param);
	    encoder.encode(bi);
	}
    public static void exportJPG(BufferedImage bi, File file, float quality) throws Exception {
        // createNewFile leaves an existing file alone, and the stream then overwrites its
        // contents.
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
		exportJPG(bi, fos, quality);
        fos.close();
    }
	public static void exportGIF(BufferedImage bi, File file, boolean applyDiffusion) throws Exception {
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);

		ColorReducer reducer = new ColorReducer();
		reducer.addImage(bi);
		// 256 is the most colours a GIF palette can hold, so the indexed image below uses this
		// reduced palette.
		reducer.reduceTo(256);
		
		// Create an indexed color image
		BufferedImage indexed = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, reducer.getIndexColorModel(false));
		DiffusionFilter filter = new DiffusionFilter(reducer.getIndexColorModel(false), 2d, applyDiffusion);
		filter.diffuse(bi, indexed);
		Gif gif = new Gif((IndexColorModel)indexed.getColorModel(), -1);
		gif.addFrame(indexed, true);

		indexed.flush();
		gif.encode(fos);
		
		fos.close();
		
	}
	
}
