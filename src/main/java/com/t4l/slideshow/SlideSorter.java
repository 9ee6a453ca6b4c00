package com.t4l.slideshow;

/**
 * The slides of a show and the show's settings; its class anchors the show's pictures under
 * resources/.
 */
public class SlideSorter {
	private VisualCanvasSlideShowSettings settings = new VisualCanvasSlideShowSettings();

	public VisualCanvasSlideShowSettings getSlideShowSettings() {
		return settings;
	}
}
