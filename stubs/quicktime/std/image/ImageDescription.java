package quicktime.std.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import quicktime.QTObject;
import quicktime.util.QTUtils;

/**
 * Stand-in for QuickTime for Java's ImageDescription: the compressor and size of video samples.
 * 'jpeg' samples are JPEG files; the others are the frame's ARGB pixels, 4 bytes each.
 */
public class ImageDescription extends QTObject {
	int cType, width, height;

	public ImageDescription(int cType, int width, int height) {
		this.cType = cType;
		this.width = width;
		this.height = height;
	}

	public String getName() {
		return CodecNameList.nameOf(cType);
	}

	public int getCType() {
		return cType;
	}

	public BufferedImage decode(byte[] sample) throws IOException {
		if (cType == QTUtils.toOSType("jpeg"))
			return ImageIO.read(new ByteArrayInputStream(sample));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < width * height; i++) {
			int o = i * 4;
			image.setRGB(i % width, i / width, ((sample[o] & 0xff) << 24) | ((sample[o + 1] & 0xff) << 16)
					| ((sample[o + 2] & 0xff) << 8) | (sample[o + 3] & 0xff));
		}
		return image;
	}

	public byte[] encode(BufferedImage image) throws IOException {
		if (cType == QTUtils.toOSType("jpeg")) {
			BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(image, 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(rgb, "jpeg", out);
			return out.toByteArray();
		}
		// Every codec but 'jpeg' stores raw ARGB bytes here, so 'rle ' frames stay uncompressed,
		// unlike QuickTime's Animation codec, which run-length encodes them.
		byte[] b = new byte[width * height * 4];
		for (int i = 0; i < width * height; i++) {
			int p = image.getRGB(i % width, i / width);
			b[i * 4] = (byte) (p >>> 24);
			b[i * 4 + 1] = (byte) (p >> 16);
			b[i * 4 + 2] = (byte) (p >> 8);
			b[i * 4 + 3] = (byte) p;
		}
		return b;
	}
}
