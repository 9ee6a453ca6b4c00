package com.t4l.awt;

import java.awt.Color;

/**
 * Something with a background colour that can be switched on and off.
 */
public interface BackgroundFillable {
	public Color getBackgroundFill();

	public void setBackgroundFill(Color c);

	public boolean isBackgroundFillActive();

	public void setBackgroundFillActive(boolean active);
}
