package com.t4l.swing;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import com.t4l.awt.EmptyIcon;
import com.t4l.error.ErrorManager;

/**
 * A toggle button for one library image: its name under its thumbnail. The thumbnail loads in
 * the background; until then a blank of the given size stands in its place.
 */
public class ImageButton extends JToggleButton {
	/**
	 * @param thumbUrl the thumbnail's address; a relative one is read against P4LBrowser.imageBase.
	 * @param loaders the group the loading thread runs in.
	 */
	public ImageButton(final String thumbUrl, String name, int w, int h, ThreadGroup loaders) {
		super(name, new EmptyIcon(w, h));
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		new Thread(loaders, "Loading thumbnail " + name) {
			public void run() {
				try {
					final BufferedImage image = ImageIO.read(new URL(new URL(P4LBrowser.imageBase), thumbUrl));
					if (image != null) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setIcon(new ImageIcon(image));
							}
						});
					}
				} catch (Exception e) {
					ErrorManager.println(e);
				}
			}
		}.start();
	}
}
