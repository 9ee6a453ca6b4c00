/*
 * Moves pixels between QuickTime graphics worlds and Java INT_ARGB BufferedImages. A QTImage wraps
 * one QDGraphics, which it creates from a Pict frame or a size or takes from the caller.
 * initialize caches the pixmap layout, and updateImage then reads the pixmap bytes, reorders each
 * pixel's channels by format and writes packed ARGB ints into a destination image. The other
 * direction goes through paintImageInGWorld, which hands QuickTime a JPEG to draw, or
 * copyImageToPixMap, which writes channels directly. Scratch arrays and the byte stream are
 * borrowed from Closet and returned to it.
 */
package com.t4l.qt;

import com.t4l.Closet;
import com.t4l.debug.Debugger;
import com.t4l.error.ErrorManager;
import com.t4l.image.ImageUtilities;
import com.t4l.io.SessionManager;
import com.t4l.reflect.Reflection;

import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.swing.JPanel;

import quicktime.QTException;
import quicktime.qd.Pict;
import quicktime.qd.PixMap;
import quicktime.qd.QDConstants;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.StdQTConstants;
import quicktime.std.image.GraphicsExporter;
import quicktime.std.image.GraphicsImporter;
import quicktime.std.movies.media.DataRef;
import quicktime.util.QTHandle;

/**Copies a QuickTime QDGraphics pixmap to a java.awt BufferedImage. Alpha channel preserved.
*/
public class QTImage {
  // **************** keys into closet ****************
  
  /**The ByteArrayOutputStream used to convert from java images to qt ones.  Used in
  * <code>paintImageInGWorld</code>.
  */
  private static String BOS_CACHE_KEY="qtimage.bos.cache";
  
    QDGraphics g;
    Dimension d;
    QDRect rect;

    /**
     * Reuses a ByteArrayOutputStream kept in Closet under BOS_CACHE_KEY, resetting it so earlier
     * bytes are dropped, or else allocates one with a 1 MB starting buffer. The image is encoded
     * as JPEG in memory and wrapped in a QTHandle and DataRef for a GraphicsImporter. The exporter
     * draws it into gWorld over a rect of the image's width and height, and the stream is stored
     * back in Closet. Returns the same gWorld it was given.
     */
    static public QDGraphics paintImageInGWorld(BufferedImage image, QDGraphics gWorld) throws Exception {

		ByteArrayOutputStream os = null;
		Object closeted = Closet.get(BOS_CACHE_KEY);
		if (closeted != null) {
			os = (ByteArrayOutputStream) closeted;
			os.reset();
		}

		if (os == null) {
			int init_array = 1024 * 1024;
			os = new ByteArrayOutputStream(init_array);
		}

		ImageUtilities.writeJPEG(image, os);
		os.close();

		GraphicsExporter grex;
		grex = new GraphicsExporter(StdQTConstants.kQTFileTypeJPEG);

		QTHandle handle = new QTHandle(os.toByteArray());
		DataRef dataRef = new DataRef(handle);

		GraphicsImporter importer = new GraphicsImporter(dataRef);

		grex.setInputGraphicsImporter(importer);

		QDRect rect = new QDRect(image.getWidth(), image.getHeight());
		grex.drawInputImage(gWorld, rect, rect);

		handle.disposeQTObject();
		dataRef.disposeQTObject();
		importer.disposeQTObject();
		grex.disposeQTObject();

		os.flush();
		
		Closet.put(BOS_CACHE_KEY, os);

		return gWorld;
	}
    
    

    /**
     * Builds a temporary QTImage that draws the Pict, at the Pict frame size when d is null, and
     * copies its pixels into a new INT_ARGB image. Anything over 4,000,000 pixels, such as
     * 2001x2000, is rejected before allocation. An OutOfMemoryError is logged with the size and
     * rethrown.
     */
    static public BufferedImage getImageFromPict(Pict pict, Dimension d) throws Exception {
      QTImage image = new QTImage(pict, null, d);
	  if (d==null) d = image.d;
    	long area = d.width * d.height;
    	if (area > 2000 * 2000) {
    		throw new RuntimeException("This image is too large (" + image.d.width + "x" + image.d.height + ").  Please use a smaller image.");
    	}
    	
     	try {
      		BufferedImage bi = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
      		image.updateImage(bi);
     		return bi; 
    	} catch (OutOfMemoryError e) {
			System.err.println("dimensions: " + d);
			throw e;
		}
    }

    /**
     * Releases the native graphics and pixmap on collection, including a QDGraphics the caller
     * passed to a constructor. Each dispose is tried separately, so one failure does not skip the
     * other.
     */
    protected void finalize() {
        try {
            g.disposeQTObject();
        }
        catch (QTException e) {
            e.printStackTrace();
        }
        try {
            pixMap.disposeQTObject();
        }
        catch (QTException e) {
            e.printStackTrace();
        }
    }

    public QTImage(Pict pict) throws QTException {
        this(pict, (QDGraphics)null,null);
        initialize();
    }
    
    /**
     * With no corrected dimension, the rect is the Pict frame itself, which need not start at the
     * origin; otherwise it is anchored at 0,0. The Pict is drawn before initialize reads the
     * pixmap layout.
     */
    private QTImage(Pict pict, QDGraphics g, Dimension correctedDimension) throws QTException {
    	if (correctedDimension==null) {
        rect = pict.getPictFrame();
        d = new Dimension(rect.getWidth(), rect.getHeight());
      } else {
      	d = new Dimension(correctedDimension.width, correctedDimension.height);
      	rect = new QDRect(0, 0, d.width, d.height);
      }
      
        if (g == null) {
            try {
                // The layout that updateImage reads as alpha, red, green, blue.
                this.g = new QDGraphics(QDConstants.k32ARGBPixelFormat, rect);
            }
            catch (QTException e) {
                System.err.println("QTImage: Could not create a QDGraphics with the dimensions " + rect);
                throw e;
            }
        } else {
            this.g = g;
        }
        
        drawPict(pict);
        
        initialize();
    }

    /**
     * Floor on alpha for the 32-bit formats in updateImage: with 128, a stored alpha of 0 becomes
     * 128. Any value above 0 also means no pixel is left at alpha 0, so the all-transparent fix-up
     * in updateImage never runs.
     */
    private int minAlpha = 0;
    
    public void setMinimumAlpha(int minimumAlpha) {
      minAlpha = minimumAlpha;
    }
    
    public void drawPict(Pict pict) throws QTException {
    	pict.draw(g,rect);
    }

    public QTImage(Dimension size) throws QTException {
    	// Only this constructor rejects zero or negative sizes, and here the graphics is always
    	// 32-bit ARGB.
    	if (size.width<=0 || size.height<=0)
        	throw new RuntimeException("The dimensions of a QTImage must be positive integers.");
        d = new Dimension(size);
        rect = new QDRect(0, 0, size.width, size.height);
        g = new QDGraphics(QDConstants.k32ARGBPixelFormat, rect);
        
        initialize();
    }
    
    /**
     * Wraps the given QDGraphics without checking it against size. updateImage then indexes the
     * pixmap as size.height rows of rowBytes each.
     */
    public QTImage(Dimension size, QDGraphics g) throws QTException {
    	d = new Dimension(size);
        rect = new QDRect(0, 0, size.width, size.height);
        if (g==null) {
        	this.g = new QDGraphics(0, rect);
        } else {
        	this.g = g;
        }
        
        initialize();
    }
    
    /**
     * Caches the pixmap layout for the copy loop and must run after g is assigned. bpp is bits per
     * pixel divided by 8, so a 32-bit format gives 4 and a 24-bit one gives 3.
     */
    private void initialize() {
    	pixMap = g.getPixMap();
        pixelFormat = pixMap.getPixelFormat();
        bpp = pixMap.getPixelSize() / 8;
        rl = pixMap.getRowBytes();
    }

    public QDGraphics getQDGraphics() {
        return g;
    }

    Random r = new Random();
 
   	BufferedImage internalImage;

	/**
	 * Lazily creates one INT_ARGB image and refreshes it from the pixmap on every call, so callers
	 * share the same object and see it change. If the copy throws, the error is reported once and
	 * null is returned, and the next call allocates a fresh image.
	 */
	public BufferedImage getImage() {
        if (internalImage == null) {
                internalImage = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
                }
        try {
            updateImage(internalImage);
        }
        catch (Exception e) {
            // QTImages should be good.  If we have a problem here, we should let them know.
            ErrorManager.printOnce(e);
            internalImage = null;
        }

        return internalImage;
    }
    
    /**
     * When set, updateImage mirrors each row left to right as it writes into the Java image.
     */
    boolean flipHorizontal = false;
    public void setFlipHorizontal(boolean flip) {
    	flipHorizontal = flip;
    }
    
    public boolean isFlipHorizontal() {
    	return flipHorizontal;
    }

    // **************** Copying code ****************
    private int pixelFormat, x = 0, y = 0, bpp, offset, rl, qtOffset, javaOffset, pixel, qtEnd;
    private boolean reportedOpaquePixel, copiedQTPixMap;
    private PixMap pixMap;
    private byte[] qtData;
    
    int bit8,bit7,bit6,bit5;

    /**
     * Debug round trip: shows the image, writes it into a fresh pixmap with copyImageToPixMap,
     * reads it back through a QTImage and shows the result. Exceptions are only printed.
     */
    public static void testImage(BufferedImage image) {
    	try {
		Dimension d = new Dimension(image.getWidth(), image.getHeight());
		QDGraphics g = new QDGraphics(new QDRect(d));
		Debugger.showImage(image, "tocopy");
		copyImageToPixMap(image, g.getPixMap());
		QTImage newI = new QTImage(d, g);
		BufferedImage copied = newI.getImage();
		Debugger.showImage(copied, "copied");
				
		g.disposeQTObject();
		} catch (Exception e) {
			System.out.println(e);
		}
    }
    
    MediaTracker tracker = new MediaTracker(new JPanel());

    
    /**
     * Fills dest, which must be INT_ARGB, from the current pixmap, holding dest's lock for the
     * whole copy.
     */
    public void updateImage(BufferedImage dest) {
        if (dest == null) {
            throw new NullPointerException();
        }
        if (dest.getType() != BufferedImage.TYPE_INT_ARGB) {
            throw new IllegalArgumentException("This method is only designed to work with BufferedImages of type INT_ARGB.  Illegal type " + Reflection.nameStaticField(BufferedImage.class, new Integer(dest.getType())));
        }
        
        synchronized(dest) {
			        	
	        copiedQTPixMap=false;

	        try {
	            // Once qtData exists, pixels are copied into it in place. If that copy fails, or
	            // on the first call, a new array comes from getBytes.
	            if (qtData != null) {
	                pixMap.getPixelData().copyToArray(0, qtData, 0, qtData.length);
	                copiedQTPixMap = true;
	            }
	        }
	        catch (Exception e) {
	            // If qtData was not null, we tried to copy the data and couldn't.
	            System.err.println("QTImage: The following error occurred while trying to gather the QT image...");
	            e.printStackTrace();
	        }
	        
	        if (!copiedQTPixMap) {
	        	// If qtData was null, we have to grab the pixel data by hookin QTObjects.
	            qtData = pixMap.getPixelData().getBytes();
	        }
	
	        int red = 0;
	        int green = 0;
	        int blue = 0;
	        int alpha = 0;

				x = 0;
	       		y = 0;

	        reportedOpaquePixel = false;
	        offset = qtData.length - d.width*d.height*bpp;
	
	        int[] newArray = Closet.getIntArray(d.width*d.height);
	        boolean debug = Debugger.getMask(Debugger.IMAGE_OUTPUT_MASK);
	        if (debug) {
	            System.out.println("Pixel format: " + Reflection.nameStaticField(QDConstants.class, new Integer(pixelFormat)));
	        }
	        // One loop over all pixels: x advances each step, and at the end of each row it wraps
	        // to 0 while y increments.
	        while (y < d.height) {
	            if (flipHorizontal) {
	                // Mirrored column: with width 10, x=0 on row 2 lands at 2*10+10-0-1 = 29, the
	                // last slot of that row.
	                javaOffset = d.width*y + d.width-x-1;
	            } else {
	                javaOffset = d.width*y + x;
	            }
	            // Rows are addressed by rowBytes, not width*bpp, because a QuickTime row may be
	            // padded. With rl 48 and bpp 4, x=3 on row 2 starts at 2*48+3*4 = 108.
	            qtOffset = y*rl + x*bpp;
	            if (pixelFormat == QDConstants.k32ARGBPixelFormat) {
	                alpha = Math.max(minAlpha, qtData[qtOffset+0]&0xff);
	                red   =               qtData[qtOffset+1]&0xff; 
	                green =               qtData[qtOffset+2]&0xff;	
	                blue  =               qtData[qtOffset+3]&0xff;
	            } else if (pixelFormat == QDConstants.k32ABGRPixelFormat) {
	                alpha = Math.max(minAlpha, qtData[qtOffset+0]&0xff);
	                blue  =               qtData[qtOffset+1]&0xff;
	                green =               qtData[qtOffset+2]&0xff;
	                red   =               qtData[qtOffset+3]&0xff;
	            } else if (pixelFormat == QDConstants.k32BGRAPixelFormat) {
	                blue  =               qtData[qtOffset+0]&0xff;
	                green =               qtData[qtOffset+1]&0xff;
	                red   =               qtData[qtOffset+2]&0xff;
	                alpha = Math.max(minAlpha, qtData[qtOffset+3]&0xff);
	            } else if (pixelFormat == QDConstants.k32RGBAPixelFormat) {
	                red   =               qtData[qtOffset+0]&0xff;
	                green =               qtData[qtOffset+1]&0xff;
	                blue  =               qtData[qtOffset+2]&0xff;
	                alpha = Math.max(minAlpha, qtData[qtOffset+3]&0xff);
                } else if (pixelFormat == QDConstants.k24BGRPixelFormat) {
	                blue  =               qtData[qtOffset+0]&0xff;
	                green =               qtData[qtOffset+1]&0xff;
	                red   =               qtData[qtOffset+2]&0xff;
	                alpha = 255;
	            } else if (pixelFormat == QDConstants.k24RGBPixelFormat) {
	            	red   =               qtData[qtOffset+0]&0xff; 
	                green =               qtData[qtOffset+1]&0xff;	
	                blue  =               qtData[qtOffset+2]&0xff;
	                alpha = 255;
				} else {
	                String s = Reflection.nameStaticField(QDConstants.class, new Integer(pixelFormat));
	                SessionManager.printOnce("Unrecognized pixel format: " + s + " (" + pixelFormat + ")");
	            }
	
	            newArray[javaOffset] = (alpha << 24) + (red << 16) + (green << 8) + blue;
	            x++;
	          
	          	if (alpha>0) reportedOpaquePixel = true;	            
	                
	            if (x == d.width) {
	            	x = 0;
	            	y++;
	            }

	        }
	
	        // If every pixel came out with alpha 0, the alphas are all replaced. For example,
	        // 0x00112233 masked stays 0x00112233, and subtracting 0x01000000 wraps to 0xFF112233:
	        // alpha 255 with the colour unchanged.
	        if (!reportedOpaquePixel) {
	            if (debug) {
	                System.out.println("QTImage: no opaque pixels found, so I'm making them all opaque");
	            }
	            for (int index = 0; index < newArray.length; index++) {
	                newArray[index] = (newArray[index] & 0x00ffffff) - 0x01000000; // Insert completely opaque alphas throughout.
	            }
	        }
	
	        // Writes the whole block at once, then returns the scratch array to the Closet pool;
	        // it must not be touched after that.
	        dest.getRaster().setDataElements(0, 0, d.width, d.height, newArray);
	
	        Closet.putIntArray(newArray);
	        
        // Waits on the instance tracker for dest, then removes dest so the tracker stops tracking
        // it.
        tracker.addImage(dest, 0);
        try {
            tracker.waitForAll();
        }
        catch (Exception e) {
            System.err.println("An exception occurred while waiting for an image to load.");
            e.printStackTrace();
        }
        tracker.removeImage(dest);
	        
       }
    }

    
    /**
     * Writes an INT_ARGB image into a pixmap in the pixmap's own channel order, dropping alpha for
     * 24-bit formats. The pixmap buffer must hold exactly width*height*bytesPerPixel bytes, such
     * as 20,000 for a 100x50 image at 4 bytes, or a RuntimeException is thrown. Rows are still
     * addressed by rowBytes.
     */
    private static void copyImageToPixMap(BufferedImage source, PixMap destination) throws Exception {
        if (source == null || destination == null) {
            throw new NullPointerException();
        }
        if (source.getType() != BufferedImage.TYPE_INT_ARGB) {
            throw new IllegalArgumentException("This method is only designed to work with BufferedImages of type INT_ARGB.  Illegal type " + Reflection.nameStaticField(BufferedImage.class, new Integer(source.getType())));
        }

        MediaTracker tracker = new MediaTracker(new JPanel());

        tracker.addImage(source, 0);
        try {
            tracker.waitForAll();
        }
        catch (Exception e) {
            System.err.println("An exception occurred while waiting for an image to load.");
            e.printStackTrace();
        }
        
        tracker.removeImage(source);
		synchronized(source) {
	
        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 0;

        int destinationPixelFormat = destination.getPixelFormat();
        int destinationBytesPerRow = destination.getRowBytes();
        int destinationBytesPerPixel = destination.getPixelSize() / 8;
        int destinationSize = destination.getPixelData().getSize();
        
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        if (destinationSize != sourceHeight * sourceWidth * destinationBytesPerPixel) {
            throw new RuntimeException("Sizes do not match to copy to QDGraphics: " + sourceWidth + "x" + sourceHeight + " " + destinationSize + " " + destinationBytesPerPixel + " " + destinationBytesPerRow + " " + destinationPixelFormat);
        }

        int[] sourceArray = Closet.getIntArray(source.getWidth() * source.getHeight());
        byte[] destinationArray = Closet.getByteArray(destinationSize);
        
        source.getRaster().getDataElements(0,0,sourceWidth, sourceHeight, sourceArray);

        int sourceOffset, destinationOffset;
        
        boolean debug = Debugger.getMask(Debugger.IMAGE_OUTPUT_MASK);
        if (debug) {
            System.out.println("Pixel format: " + Reflection.nameStaticField(QDConstants.class, new Integer(destination.getPixelFormat())));
        }

        for (int y = 0; y < sourceHeight; y++) {
            for (int x = 0; x < sourceWidth; x++) {
                sourceOffset = sourceWidth*y + x;
                destinationOffset = y*destinationBytesPerRow + x*destinationBytesPerPixel;

                int sourceData = sourceArray[sourceOffset];
                // Unpacks the ARGB int, from blue in the low byte up to alpha in the top byte.
                blue = sourceData & 0xff;
                green = (sourceData >> 8) & 0xff;
                red = (sourceData >> 16) & 0xff;
                alpha = (sourceData >> 24) & 0xff;

				if (destinationPixelFormat == QDConstants.k32ARGBPixelFormat) {
					destinationArray[destinationOffset+0] = (byte)alpha;					
					destinationArray[destinationOffset+1] = (byte)red;
					destinationArray[destinationOffset+2] = (byte)green;
					destinationArray[destinationOffset+3] = (byte)blue;
				} else if (destinationPixelFormat == QDConstants.k32ABGRPixelFormat) {
					destinationArray[destinationOffset+0] = (byte)alpha;
					destinationArray[destinationOffset+1] = (byte)blue;
					destinationArray[destinationOffset+2] = (byte)green;
					destinationArray[destinationOffset+3] = (byte)red;
				} else if (destinationPixelFormat == QDConstants.k32RGBAPixelFormat) {
					destinationArray[destinationOffset+0] = (byte)red;
					destinationArray[destinationOffset+1] = (byte)green;
					destinationArray[destinationOffset+2] = (byte)blue;
					destinationArray[destinationOffset+3] = (byte)alpha;
				} else if (destinationPixelFormat == QDConstants.k32BGRAPixelFormat) {
					destinationArray[destinationOffset+0] = (byte)blue;
					destinationArray[destinationOffset+1] = (byte)green;
					destinationArray[destinationOffset+2] = (byte)red;
					destinationArray[destinationOffset+3] = (byte)alpha;
				} else if (destinationPixelFormat == QDConstants.k24BGRPixelFormat) {
					destinationArray[destinationOffset+0] = (byte)blue;
					destinationArray[destinationOffset+1] = (byte)green;
					destinationArray[destinationOffset+2] = (byte)red;
				} else if (destinationPixelFormat == QDConstants.k24RGBPixelFormat) {
					destinationArray[destinationOffset+0] = (byte)red;
					destinationArray[destinationOffset+1] = (byte)green;
					destinationArray[destinationOffset+2] = (byte)blue;
				} else {
	                String s = Reflection.nameStaticField(QDConstants.class, new Integer(destinationPixelFormat));
	                SessionManager.printOnce("Unrecognized pixel format: " + s + " (" + destinationPixelFormat + ")");
				}
				
            }
        }
        // The bytes are built in a pooled array and copied into QuickTime memory in one call. Both
        // pooled arrays go back to Closet only after that copy.
        destination.getPixelData().copyFromArray(0, destinationArray, 0, destinationSize);

        Closet.putIntArray(sourceArray);
        Closet.putByteArray(destinationArray);

	    }
    }

}
