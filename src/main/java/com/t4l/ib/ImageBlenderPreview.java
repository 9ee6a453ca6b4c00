package com.t4l.ib;

import com.t4l.visual.swing.VisualCanvasPanel;

/**
 * The paint application's canvas modes: a VisualCanvasPanel in one of them passes the mouse to
 * the brush, clone or effects tool.
 */
public class ImageBlenderPreview {
	public static final int BRUSH_MODE = VisualCanvasPanel.CROPPING_MODE + 1;
	public static final int CLONE_MODE = BRUSH_MODE + 1;
	public static final int EFFECTS_MODE = CLONE_MODE + 1;
}
