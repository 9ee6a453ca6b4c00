package com.t4l.ib;

import java.awt.Color;

/**
 * The paint application's shared colours; its class anchors the paint panels' pictures under
 * resources/.
 */
public class ImageBlender {
	public static Color LIGHT_ORANGE = new Color(255, 222, 173);
	public static Color MID_BLUE = new Color(120, 160, 220);
}
