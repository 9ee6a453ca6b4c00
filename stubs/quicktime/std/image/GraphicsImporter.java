package quicktime.std.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.std.movies.media.DataRef;

/** Stand-in for QuickTime for Java's GraphicsImporter: decodes a picture file's bytes. */
public class GraphicsImporter extends QTObject {
	BufferedImage image;

	public GraphicsImporter(DataRef data) throws QTException {
		try {
			// Only ImageIO's formats decode here; QuickTime's importers also read others, such as
			// PICT.
			image = ImageIO.read(new ByteArrayInputStream(data.getBytes()));
		} catch (Exception e) {
			throw new QTException(-8960);
		}
		if (image == null)
			throw new QTException(-8960);
	}
}
