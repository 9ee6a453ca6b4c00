package com.t4l.util;

import java.awt.Color;
import java.awt.Paint;
import java.util.Observable;

/**
 * The application's current colour, black until the application's colour control changes it.
 * immediate tells of every change; delayed once a change has settled.
 */
public class ColorObservable extends Observable {
	public static ColorObservable immediate = new ColorObservable();
	public static ColorObservable delayed = new ColorObservable();

	protected Paint color = Color.black;

	/** Never null. */
	public Paint getColor() {
		return color;
	}
}
