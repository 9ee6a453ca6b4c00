/*
 * Writes an animation to a file as an animated GIF. exportMovie first picks a palette from the
 * preferences: one built by sampling frames through a color reducer, an evenly spaced gray ramp,
 * or a fixed 216-entry color cube followed by 40 grays. It then paints each frame into one shared
 * ARGB image and passes that image to the Gif encoder. Finally it sets the loop count and the
 * frame delays and encodes to the file. The settings dialog, the description and the export all
 * read keys under the "default" prefix. An optional monitor receives progress, and cancelling it
 * aborts the export with UserCancelledException.
 */
package com.t4l.animation.export;

import com.t4l.UserCancelledException;
import com.t4l.animation.Animation;
import com.t4l.awt.ColorReducer;
import com.t4l.error.ErrorManager;
import com.t4l.gif.Gif;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackMonitor;
import com.t4l.util.Strings;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFrame;

/**
 * Exports an animation as an animated GIF. The palette, dithering and loop
 * settings are read from the preferences under
 * "default.gifAnimationExport.*".
 */
public class GifAnimationExporter implements AnimationExporter {

	@Override
	public boolean isMovieTypeEditable(String movieType) {
		return true;
	}

	@Override
	public boolean editMovieType(String movieType, JFrame parent,
			Animation animation, final PreferenceManager prefs) {
		GifAnimationPanel animationPanel = new GifAnimationPanel(prefs);
		int result = animationPanel.showDialog(parent, Strings
				.getDefaultStrings().get("SettingsDialogName"), true, false);
		// Only a dialog result of 1 counts as accepted; any other result returns false.
		if (result == 1) {
			return true;
		}
		return false;
	}

	@Override
	public Object[] getMovieTypeDescription(String movieType, PreferenceManager prefs) {
		// only the default settings are described
		String settingsName = "default";

		String colorDescription = "";
		int colors = prefs.getInt(
				settingsName + ".gifAnimationExport.colors", 256);
		// Grays is checked before basic, so when both flags are set the description names the gray
		// palette.
		if (prefs.getBoolean(
				settingsName + ".gifAnimationExport.grays", false)) {
			colorDescription = Strings.getDefaultStrings().get("Grays",
					colors)
					+ Strings.getDefaultStrings().get("ListSeparator");
		} else if (prefs.getBoolean(
				settingsName + ".gifAnimationExport.basic", false)) {
			colorDescription = Strings.getDefaultStrings().get(
					"BasicPalete")
					+ Strings.getDefaultStrings().get("ListSeparator");
		} else {
			colorDescription = Strings.getDefaultStrings().get("Colors",
					colors)
					+ Strings.getDefaultStrings().get("ListSeparator");
		}
		int loopCount = prefs.getInt(settingsName
				+ ".gifAnimationExport.loop", 65535);
		// 65535 stands for looping forever and 1 for a single pass; any other value is shown as a
		// count.
		if (loopCount == 65535) {
			colorDescription = colorDescription
					+ Strings.getDefaultStrings().get("LoopForever");
		} else if (loopCount == 1) {
			colorDescription = colorDescription
					+ Strings.getDefaultStrings().get("LoopOnce");
		} else {
			colorDescription = colorDescription
					+ Strings.getDefaultStrings().get("LoopXTimes",
							loopCount);
		}
		return new Object[] {
				colorDescription,
				Strings.getDefaultStrings().get("UnsupportedAudio"),
				null };
	}

	@Override
	public String[] getMovieTypes() {
		return new String[] { "gif" };
	}

	@Override
	public File exportMovie(Animation animation, String movieType,
			FeedbackMonitor monitor, File exportTo, final PreferenceManager prefs) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(exportTo);
			IndexColorModel colorModel = null;
			int currentProgress = 0;
			// Progress is addMore + factor * (i + 1) * 100 / frameCount, rounded. Without an
			// optimized palette the writing pass alone covers 0 to 100. With one, collecting fills
			// 0 to 50 and writing fills 50 to 100. For example, with 10 frames, writing frame i =
			// 9 gives 50 + 0.5 * 10 * 100 / 10 + 0.5 = 100.5, which truncates to 100.
			float factor = 1.0f;
			int addMore = 0;
			// only the default settings are kept, as the description and the settings panel use
			movieType = "default";

			BufferedImage fullImage = new BufferedImage(animation.getWidth(),
					animation.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = fullImage.createGraphics();

			// setup a palette that is optimized for this animation
			if (prefs.getBoolean(
					movieType
							+ ".gifAnimationExport.optimized", true)) {
				ColorReducer reducer = null;
				// Only every step-th frame is sampled; a step of 3 over 10 frames samples frames
				// 0, 3, 6 and 9.
				int step = 1;
				reducer = new ColorReducer();
				step = prefs.getInt(
						movieType
								+ ".gifAnimationExport.colorFromFrames",
						1);
				factor = 0.5f;
				for (int i = 0; i < animation.getFrameCount(); i += step) {
					animation.paint(g, i);
					reducer.addImage(fullImage);

					if (monitor != null) {
						if (monitor.isDone()) {
							// Throwing here still runs the finally block, which closes the stream.
							throw new UserCancelledException();
						}
						currentProgress = (int) ((addMore) + factor
								* (i + 1) * 100.0f / animation.getFrameCount() + 0.5f);
						monitor.setProgress(currentProgress);
						monitor.setNote(Strings.getDefaultStrings().get("CollectingColors"));
					}
				}
				reducer.reduceTo(prefs.getInt(
						movieType + ".gifAnimationExport.colors", 256));
				colorModel = reducer.getIndexColorModel(true);
				addMore = 50;
			} else if (prefs.getBoolean(movieType
					+ ".gifAnimationExport.grays", false)) {
				// generate a gray palette
				int colors = prefs.getInt(
						movieType
								+ ".gifAnimationExport.colors", 256);
				byte[] grays = new byte[colors];
				for (int i = 0; i < grays.length; i++) {
					// The ramp spreads the grays evenly from 0 to 255. With 16 colors, entry 5 is
					// 5 * 255 / 15 = 85.
					grays[i] = (byte) (i * 255 / (grays.length - 1));
				}
				colorModel = new IndexColorModel(8, grays.length, grays, grays,
						grays);
			} else {
				int[] cmap = new int[256];
				// build normal color map
				for (int i = 0; i < 216; i++) {
					// i / 36, i / 6 % 6 and i % 6 give the red, green and blue levels 0 to 5, each
					// scaled by 51. For example, i = 7 gives 0x003333 and i = 215 gives white.
					cmap[i] = (51 * (i / 36)) << 16 | (51 * (i / 6 % 6)) << 8 | 51 * (i % 6);
				}
				for (int i = 216; i < 256; i++) {
					// The last 40 entries form a gray ramp, from 0 at i = 216 up to 255 at i =
					// 255.
					int v = (i - 216) * 255 / 39;
					cmap[i] = v << 16 | v << 8 | v;
				}
				// A transparent index of -1 means no entry of this palette is transparent.
				colorModel = new IndexColorModel(8, cmap.length, cmap, 0,
						false, -1, DataBuffer.TYPE_BYTE);
			}
			Gif gif = new Gif(colorModel, animation.getFrameCount());
			gif.setLogicalDisplay(new Dimension(animation.getWidth(), animation
					.getHeight()), -1);
			boolean diffusion = prefs.getBoolean(
					movieType
							+ ".gifAnimationExport.diffusion", false);

			for (int i = 0; i < animation.getFrameCount(); i++) {
				// The transform and the pixels are reset, so neither the previous frame nor the
				// palette sampling pass carries over. Clear writes fully transparent pixels, and
				// SrcOver is restored for normal painting.
				g.setTransform(new AffineTransform());
				g.setComposite(AlphaComposite.Clear);
				g.fillRect(0, 0, animation.getWidth(), animation.getHeight());
				g.setComposite(AlphaComposite.SrcOver);
				animation.paint(g, i);
				gif.addFrame(fullImage, diffusion);

				if (monitor != null) {
					if (monitor.isDone()) {
						throw new UserCancelledException();
					}
					currentProgress = (int) ((addMore) + factor * (i + 1)
							* 100.0f / animation.getFrameCount() + 0.5f);
					monitor.setProgress(currentProgress);
					monitor.setNote(Strings.getDefaultStrings().get("WritingImages"));
				}
			}

			int loopCount = prefs.getInt(
					movieType + ".gifAnimationExport.loop",
					65535);
			if (loopCount == 65535) {
				// a loop count of 0 means forever
				loopCount = 0;
			}
			gif.setLoopCount(loopCount);
			for (int i = 0; i < animation.getFrameCount(); i++) {
				// GIF frame delays are counted in hundredths of a second.
				gif.getFrameAt(i).setDelay(animation.getFrameLength(i, 100));
			}
			gif.encode(fos);

		} catch (UserCancelledException uce) {
			// just pass this one through
			throw uce;
		} catch (Exception e) {
			// Other failures are reported here and reach the caller as a RuntimeException.
			ErrorManager.println(e);
			throw new RuntimeException(e);
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exportTo;
	}

}
