/*
 * Holds a mutable width and height with an integer unit code; equals needs all three to match, so
 * the same numbers in different units are unequal, and setSize leaves the unit as it is.
 */
package com.t4l.awt;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * A size with a unit.
 */
public class MeasuredDimension2D extends Dimension2D implements Serializable {
	private double width, height;
	private int units;

	public MeasuredDimension2D(double width, double height, int units) {
		this.width = width;
		this.height = height;
		this.units = units;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public int getUnits() {
		return units;
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MeasuredDimension2D)) return false;
		MeasuredDimension2D d = (MeasuredDimension2D) obj;
		return d.width == width && d.height == height && d.units == units;
	}

	public int hashCode() {
		// Example: width 2.5 and height 1 give (int) 78.5 = 78, then 78 * 31 + units = 2418 +
		// units; fractions are cut off, so close sizes can share a hash.
		return (int) (width * 31 + height) * 31 + units;
	}
}
