package com.t4l.awt;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.t4l.io.FileManager;

/**
 * A TexturePaint that can be stored in the preferences.
 */
public class CachingTexturePaint extends TexturePaint implements IsTexturePaint {
	private File file;

	public CachingTexturePaint(BufferedImage image, Rectangle2D anchor) {
		super(image, anchor);
	}

	/** The image file behind the texture: the PNG the image is cached to. */
	public synchronized File getFile() {
		if (file == null) {
			try {
				file = FileManager.createTempFile(null, "texture", "png", true);
				ImageIO.write(getImage(), "png", file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return file;
	}

	/** The file's name. */
	public String getName() {
		return getFile().getName();
	}
}
