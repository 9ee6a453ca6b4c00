/*
 * Builds and reuses the theme frame for one page of a slide show: an underlay image drawn beneath
 * the slide, an overlay drawn above it, and the rectangle the slide fills. `initializeView` gets
 * these from values stored in the theme's master group, or else from preferences and temp files
 * kept from an earlier session, or else by painting the theme page once through `generate`.
 * Between uses the two images are written to files by `cache` and read back by `uncache`. A single
 * static slot keeps the last pair of images read back, so views using the same files can share
 * them. Instance methods lock the view and then `SlideShowTheme.class`, and the static slot is
 * changed only under that class lock.
 */
package com.t4l.slideshow;

import com.t4l.SystemConfiguration;
import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.MiscAWT;
import com.t4l.debug.Debugger;
import com.t4l.error.ErrorManager;
import com.t4l.image.ImageUtilities;
import com.t4l.io.MiscFile;
import com.t4l.io.MiscIO;
import com.t4l.net.URLResource;
import com.t4l.prefs.PreferenceManager;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualCanvasGroup;
import com.t4l.visual.VisualImage;
import com.t4l.xml.XMLUtils;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import java.util.zip.CRC32;

public class SlideShowThemeView {

	final SlideShowTheme slideShowTheme;

	final String page;
	final int pageType;

	/**
	 * Not final because `generate` replaces the width and height with those the dummy visual image
	 * reports.
	 */
	int inputImageWidth;
	int inputImageHeight;

	final int outputImageWidth;
	final int outputImageHeight;

	/**
	 * Set before loading starts, so a repeated call does nothing; a failed load or cache step
	 * clears it so the next `initializeView` tries again.
	 */
	boolean initialized = false;

	BufferedImage workImage;
	BufferedImage underlayImage;
	BufferedImage overlayImage;

	/**
	 * Transform the theme canvas used when it painted the slide member, in output-image pixels.
	 */
	AffineTransform mainImageTransform;
	/**
	 * Where the slide thumbnail is drawn in the output image: the input-size rectangle mapped
	 * through `mainImageTransform`.
	 */
	Rectangle2D mainImageRectangle;

	/**
	 * Files holding the overlay and underlay while the images themselves are released.
	 */
	File overlayImageFile = null;
	File underlayImageFile = null;

	// one slot cache each for the last uncached underlay/overlay image
	static Object lastUncachedImageLock = new Object();
	static BufferedImage lastUncachedOverlayImage;
	static BufferedImage lastUncachedUnderlayImage;
	static File lastUncachedOverlayImageFile;
	static File lastUncachedUnderlayImageFile;

	public SlideShowThemeView(
			SlideShowTheme slideShowTheme,
			String page,
			int inputImageWidth,
			int inputImageHeight,
			int outputImageWidth,
			int outputImageHeight,
			int pageType) {
		this.slideShowTheme = slideShowTheme;
		this.page = page;
		this.inputImageWidth = inputImageWidth;
		this.inputImageHeight = inputImageHeight;
		this.outputImageWidth = outputImageWidth;
		this.outputImageHeight = outputImageHeight;
		this.pageType = pageType;
	}

	/**
	 * Returns early unless both images are in memory, so it only runs right after `generate`. The
	 * images are written to files before `dispose` clears them, and the files are then copied into
	 * the previous-session cache.
	 */
	protected synchronized void cache() {
		synchronized (SlideShowTheme.class) {
			try {
				if (overlayImage == null || underlayImage == null)
					return;
				overlayImageFile = (MiscAWT.cache(overlayImage));
				underlayImageFile = (MiscAWT.cache(underlayImage));
				dispose();
				saveToPreviousSessionCache();
			} catch (Exception e) {
				ErrorManager.println(e);
				initialized = false;
			}
		}
	}

	/**
	 * Releases the in-memory images after a render; the cache files set earlier are kept so
	 * `uncache` can load them again.
	 */
	protected synchronized void recache() {
		synchronized (SlideShowTheme.class) {
			dispose();
		}
	}

	/**
	 * Returns early only when both images are already loaded. If the files match the ones in the
	 * shared static slot, those images are reused with no file reading. Otherwise new images are
	 * checked out, filled from the files, and placed in the slot.
	 */
	protected synchronized void uncache() {
		synchronized (SlideShowTheme.class) {
			try {
				if (overlayImage != null && underlayImage != null)
					return;
				if (overlayImageFile.equals(lastUncachedOverlayImageFile)
						&& underlayImageFile.equals(lastUncachedUnderlayImageFile)) {
					overlayImage = lastUncachedOverlayImage;
					underlayImage = lastUncachedUnderlayImage;
				} else {
					overlayImage = ImageUtilities.checkoutImage(
							outputImageWidth, outputImageHeight);
					underlayImage = ImageUtilities.checkoutImage(
							outputImageWidth, outputImageHeight);
					overlayImage = MiscAWT.uncache(overlayImage,
							overlayImageFile, null);
					underlayImage = MiscAWT.uncache(underlayImage,
							underlayImageFile, null);
					updateLastUncachedImage(overlayImage, underlayImage,
							overlayImageFile, underlayImageFile);
				}
			} catch (Exception e) {
				ErrorManager.println(e);
				initialized = false;
			}
		}
	}

	/**
	 * Each static image that is replaced is checked back in before the new one takes its slot. An
	 * image that is still in the slot is never checked in, so views sharing it keep a valid image.
	 */
	protected static void updateLastUncachedImage(BufferedImage overlay,
			BufferedImage underlay, File overlayFile, File underlayFile) {
		synchronized (SlideShowTheme.class) {
			if (overlay == lastUncachedOverlayImage
					&& underlay == lastUncachedUnderlayImage
					&& overlayFile.equals(lastUncachedOverlayImageFile)
					&& underlayFile.equals(lastUncachedUnderlayImageFile)) {
				if (Debugger.isDebugging()) {
					System.out.println("SSTV: last cached up to date");
				}
				// already up to date, nothing to change
			} else {
				if (Debugger.isDebugging()) {
					System.out.println("SSTV: changed cached");
				}
				if (overlay != lastUncachedOverlayImage) {
					ImageUtilities.checkinImage(lastUncachedOverlayImage);
					lastUncachedOverlayImage = overlay;
				}
				if (underlay != lastUncachedUnderlayImage) {
					ImageUtilities.checkinImage(lastUncachedUnderlayImage);
					lastUncachedUnderlayImage = underlay;
				}
				lastUncachedOverlayImageFile = overlayFile;
				lastUncachedUnderlayImageFile = underlayFile;
			}
		}
	}

	/**
	 * Hands the current images to the static slot before clearing the fields, so they stay checked
	 * out for reuse and are not lost.
	 */
	protected synchronized void dispose() {
		synchronized (SlideShowTheme.class) {
			updateLastUncachedImage(overlayImage, underlayImage,
					overlayImageFile, underlayImageFile);
			workImage = null;
			overlayImage = null;
			underlayImage = null;
		}
	}

	/**
	 * Tries the three sources in order of cost. Each successful load leaves the image fields null,
	 * so `uncache` must run before drawing. On failure the exception is logged and thrown again.
	 */
	protected synchronized void initializeView() throws Exception {
		if (initialized)
			return;
		initialized = true;
		synchronized (SlideShowTheme.class) {
			try {
				if (loadFromDocument()) {
					return;
				}
				if (loadFromPreviousSessionCache()) {
					return;
				}
				generate();
			} catch (Exception e) {
				initialized = false;
				ErrorManager.println(e);
				throw (e);
			}
		}
	}

	/**
	 * Lower-casing the theme source before the CRC makes sources that differ only in case share a
	 * key. For a CRC c, page "cover" and page type 1, the prefix is "themeview-c-cover-1-".
	 */
	private String getCachingPrefix() {
		CRC32 crc = new CRC32();
		crc.update(slideShowTheme.themeReader.getThemeSource().toString()
				.toLowerCase().getBytes());
		String key = "themeview-" + crc.getValue() + "-" + page + "-"
				+ pageType + "-";
		return key;
	}

	/**
	 * Returns true only if every value is present, the four stored sizes equal this view's sizes,
	 * and both image files exist. The fields it sets stay set even when it returns false, and
	 * `generate` then replaces them.
	 */
	protected boolean loadFromDocument() {
		try {
			String key = getCachingPrefix();
			VisualCanvasGroup document = slideShowTheme.themeReader
					.getMasterGroup();
			underlayImageFile = loadImageFromDocument(key + "underlay",
					document);
			overlayImageFile = loadImageFromDocument(key + "overlay", document);
			mainImageRectangle = (Rectangle2D) document.getValue(key
					+ "mainImageRectangle");
			mainImageTransform = (AffineTransform) document.getValue(key
					+ "mainImageTransform");
			Integer savedInputImageHeight = (Integer) document.getValue(key
					+ "inputImageHeight");
			Integer savedInputImageWidth = (Integer) document.getValue(key
					+ "inputImageWidth");
			Integer savedOutputImageHeight = (Integer) document.getValue(key
					+ "outputImageHeight");
			Integer savedOutputImageWidth = (Integer) document.getValue(key
					+ "outputImageWidth");
			if (savedInputImageHeight == null
					|| savedInputImageHeight.intValue() != inputImageHeight
					|| savedInputImageWidth == null
					|| savedInputImageWidth.intValue() != inputImageWidth
					|| savedOutputImageHeight == null
					|| savedOutputImageHeight.intValue() != outputImageHeight
					|| savedOutputImageWidth == null
					|| savedOutputImageWidth.intValue() != outputImageWidth
					|| underlayImageFile == null
					|| !underlayImageFile.exists()
					|| overlayImageFile == null
					|| !overlayImageFile.exists()
					|| mainImageRectangle == null
					|| mainImageTransform == null) {
				return false;
			}
			return true;
		} catch (Exception e) {
			ErrorManager.println(e);
		}
		return false;
	}

	/**
	 * Writes the same keys `loadFromDocument` reads, with the files stored as URL resources.
	 */
	protected void saveToDocument() throws Exception {
		String key = getCachingPrefix();
		VisualCanvasGroup document = slideShowTheme.themeReader
				.getMasterGroup();
		saveImageToDocument(key + "underlay", underlayImageFile, document);
		saveImageToDocument(key + "overlay", overlayImageFile, document);
		document.setValue(key + "mainImageRectangle", mainImageRectangle);
		document.setValue(key + "mainImageTransform", mainImageTransform);
		document.setValue(key + "inputImageHeight", new Integer(
				inputImageHeight));
		document.setValue(key + "inputImageWidth", new Integer(inputImageWidth));
		document.setValue(key + "outputImageHeight", new Integer(
				outputImageHeight));
		document.setValue(key + "outputImageWidth", new Integer(
				outputImageWidth));
	}

	/**
	 * A missing size reads as -1 and so fails the size comparison. Both files must also be
	 * readable, and the theme's transient "checksum" must equal the saved "crc". A missing
	 * checksum or missing saved value (read as 0) never counts as a match here.
	 */
	protected boolean loadFromPreviousSessionCache() {
		try {
			String key = getCachingPrefix();
			overlayImageFile = PreferenceManager.protectedManager.getFile(key
					+ "overlay.img", null);
			underlayImageFile = PreferenceManager.protectedManager.getFile(key
					+ "underlay.img", null);
			mainImageRectangle = PreferenceManager.protectedManager
					.getRectangle2D(key + "mainImageRectangle", null);
			String transform = PreferenceManager.protectedManager.getString(
					key + "mainImageTransform", null);
			if (transform != null) {
				// The transform is stored as a number array written from the six matrix values by
				// `saveToPreviousSessionCache`.
				float[] transformMatrix = (float[]) XMLUtils
						.decodeNumberArray(transform);
				mainImageTransform = new AffineTransform(transformMatrix);
			} else {
				mainImageTransform = null;
			}
			int savedInputImageHeight = PreferenceManager.protectedManager
					.getInt(key + "inputImageHeight", -1);
			int savedInputImageWidth = PreferenceManager.protectedManager
					.getInt(key + "inputImageWidth", -1);
			int savedOutputImageHeight = PreferenceManager.protectedManager
					.getInt(key + "outputImageHeight", -1);
			int savedOutputImageWidth = PreferenceManager.protectedManager
					.getInt(key + "outputImageWidth", -1);
			if (savedInputImageHeight != inputImageHeight
					|| savedInputImageWidth != inputImageWidth
					|| savedOutputImageHeight != outputImageHeight
					|| savedOutputImageWidth != outputImageWidth
					|| underlayImageFile == null
					|| !underlayImageFile.exists()
					|| !underlayImageFile.canRead()
					|| overlayImageFile == null
					|| !overlayImageFile.exists()
					|| !overlayImageFile.canRead()
					|| mainImageRectangle == null
					|| mainImageTransform == null) {
				return false;
			}
			Long checksum = (Long) slideShowTheme.themeReader.getMasterGroup()
					.getTransientValue("checksum");
			long savedCRC = PreferenceManager.protectedManager.getLong(key
					+ "crc", 0L);
			if (checksum == null || !(checksum.longValue() == savedCRC))
				return false;
			return true;
		} catch (Exception e) {
			ErrorManager.println(e);
		}
		return false;
	}

	protected void saveToPreviousSessionCache() {
		try {
			String key = getCachingPrefix();
			File cachedOverlayFile, cachedUnderlayFile;
			int uniqueID;
			// Draws random IDs until neither temp file name is taken, so the overlay and underlay
			// copies share one ID and overwrite no existing file.
			do {
				uniqueID = Math.abs((new Random()).nextInt());
				cachedOverlayFile = new File(
						SystemConfiguration.getTempDirectoryPath(), "overlay"
								+ uniqueID + ".img");
				cachedUnderlayFile = new File(
						SystemConfiguration.getTempDirectoryPath(), "underlay"
								+ uniqueID + ".img");
			} while (cachedOverlayFile.exists() || cachedUnderlayFile.exists());
			MiscIO.copyFile(overlayImageFile, cachedOverlayFile);
			MiscIO.copyFile(underlayImageFile, cachedUnderlayFile);
			PreferenceManager.protectedManager.setFile(key + "overlay.img",
					cachedOverlayFile);
			PreferenceManager.protectedManager.setFile(key + "underlay.img",
					cachedUnderlayFile);
			PreferenceManager.protectedManager.setRectangle2D(key
					+ "mainImageRectangle", mainImageRectangle);
			double[] transformMatrix = new double[6];
			mainImageTransform.getMatrix(transformMatrix);
			PreferenceManager.protectedManager.setString(key
					+ "mainImageTransform", XMLUtils.encodeNumberArray(
					transformMatrix, false));
			PreferenceManager.protectedManager.setInt(key + "inputImageHeight",
					inputImageHeight);
			PreferenceManager.protectedManager.setInt(key + "inputImageWidth",
					inputImageWidth);
			PreferenceManager.protectedManager.setInt(key + "outputImageHeight",
					outputImageHeight);
			PreferenceManager.protectedManager.setInt(key + "outputImageWidth",
					outputImageWidth);
			Long checksum = (Long) slideShowTheme.themeReader.getMasterGroup()
					.getTransientValue("checksum");
			// The crc is written only when the theme has a checksum. Without one,
			// `loadFromPreviousSessionCache` rejects the entry anyway.
			if (checksum != null)
				PreferenceManager.protectedManager.setLong(key + "crc",
						checksum.longValue());
		} catch (Exception e) {
			ErrorManager.println(e);
		}
	}

	/**
	 * Paints the theme page once with a placeholder image in the slide position. `GeneratorImage`
	 * splits the painting into layers: everything painted before the placeholder becomes the
	 * underlay, and everything painted after it stays in `workImage` and becomes the overlay.
	 */
	protected void generate() {
		System.out.println("generating");
		workImage = ImageUtilities.checkoutImage(outputImageWidth,
				outputImageHeight);
		underlayImage = ImageUtilities.checkoutImage(outputImageWidth,
				outputImageHeight);

		BufferedImage dummyImage = ImageUtilities.checkoutImage(inputImageWidth,
				inputImageHeight);
		final VisualImage dummyVisualImage = new GeneratorImage(dummyImage);
		// The visual image's own size is used from here on, so the stored sizes and the rectangle
		// match what the theme actually laid out.
		inputImageWidth = dummyVisualImage.getWidth();
		inputImageHeight = dummyVisualImage.getHeight();
		MiscAWT.runInEventDispatchThread(true, new Runnable() {

			public void run() {
				VisualCanvas themedCanvas = slideShowTheme.themeReader
						.getPageCanvas(dummyVisualImage, page, "Dummy");
				// Buttons for this page type are removed before painting, so they don't appear in
				// the frame images.
				SlideShowTheme.removeButtons(themedCanvas, pageType);
				themedCanvas.paint(workImage);
			}

		});
		// After painting, `workImage` holds only the layers above the placeholder, because
		// `paintMember` cleared it partway through.
		overlayImage = workImage;
		mainImageRectangle = AffineTransformUtils.transform(
				mainImageTransform, new Rectangle2D.Double(0, 0,
						inputImageWidth, inputImageHeight));
		ImageUtilities.checkinImage(dummyImage);
		// Writes both images to files, releases them, and saves the previous-session copies.
		cache();
	}

	/**
	 * Stands in for the slide while the theme is painted and never draws its own pixels. Instead,
	 * its paint call marks the boundary between the underlay and overlay layers.
	 */
	private final class GeneratorImage extends VisualImage {
		private GeneratorImage(BufferedImage bi) {
			super(bi);
		}

		@Override
		public void paintMember(Graphics2D g, boolean destOver) {
			// save the transform used to render the dummy image
			mainImageTransform = (AffineTransform) g.getTransform().clone();
			// The copy must come before the clear; done the other way round, the underlay would be
			// empty.
			saveWorkImageAsUnderlayImage();
			clearWorkImage();
		}

		private void clearWorkImage() {
			Graphics2D workGraphics = workImage.createGraphics();
			workGraphics.setComposite(AlphaComposite.Clear);
			workGraphics.fillRect(0, 0, workImage.getWidth(), workImage
					.getHeight());
			workGraphics.dispose();
		}

		private void saveWorkImageAsUnderlayImage() {
			Graphics2D underlayGraphics = underlayImage.createGraphics();
			underlayGraphics.drawImage(workImage, 0, 0, underlayImage
					.getWidth(), underlayImage.getHeight(), 0, 0, workImage
					.getWidth(), workImage.getHeight(), null);
			underlayGraphics.dispose();
		}
	}

	/**
	 * Loads the frame images if needed, then draws the underlay, the slide thumbnail fitted into
	 * `mainImageRectangle`, and the overlay onto a newly checked-out image. The images are
	 * released again before returning; the returned image is not checked in here.
	 */
	protected synchronized BufferedImage getImageWithTheme(
			VisualCanvas inputImage) throws Exception {
		synchronized (SlideShowTheme.class) {
			if (Debugger.isDebugging()) {
				System.out.println("getImageWithTheme: " + inputImage + " "
						+ System.currentTimeMillis());
			}
			initializeView();
			uncache();
			BufferedImage thumbnail = inputImage.getThumbnail(null, new Dimension(
					inputImageWidth, inputImageHeight), true);
			BufferedImage themedPreview = ImageUtilities.checkoutImage(
					outputImageWidth, outputImageHeight);
			Graphics g = themedPreview.getGraphics();
			if (underlayImage != null) {
				g.drawImage(underlayImage, 0, 0, themedPreview.getWidth(),
						themedPreview.getHeight(), 0, 0,
						underlayImage.getWidth(), underlayImage.getHeight(),
						null);
			}
			// The rectangle's corners are cut to ints and the thumbnail is scaled to fill them.
			// For example, a rectangle from (10.7, 20.2) to (110.9, 95.5) becomes (10, 20) to
			// (110, 95).
			g
					.drawImage(thumbnail, (int) mainImageRectangle.getMinX(),
							(int) mainImageRectangle.getMinY(), (int) mainImageRectangle
									.getMaxX(), (int) mainImageRectangle
									.getMaxY(), 0, 0, thumbnail.getWidth(),
							thumbnail.getHeight(), null);
			if (overlayImage != null) {
				g.drawImage(overlayImage, 0, 0, themedPreview.getWidth(),
						themedPreview.getHeight(), 0, 0,
						overlayImage.getWidth(), overlayImage.getHeight(), null);
			}
			g.dispose();
			ImageUtilities.checkinImage(thumbnail);
			recache();
			return (themedPreview);
		}
	}

	/**
	 * Returns null when the key is absent or has no URL, which makes `loadFromDocument` return
	 * false.
	 */
	private static File loadImageFromDocument(String key, VisualCanvasGroup g) {
		URLResource r = (URLResource) g.getValue(key);
		return (r == null || r.getURL() == null) ? null
				: MiscFile.getFile(r.getURL());
	}

	private static void saveImageToDocument(String key, File imageFile,
			VisualCanvasGroup g) throws Exception {
		g.setValue(key, new URLResource(imageFile.toURI().toURL()));
	}
}
