/*
 * Stand-in for the com.sun.glf.goodies lighting library, which no registry serves: a small
 * working replacement with only the members this library calls.
 */
package com.sun.glf.goodies;

import java.awt.Color;

/**
 * A light from one direction, of an intensity and a colour.
 */
public class DirectionalLight {
	double[] direction;
	double intensity;
	Color color;

	/** direction is {x, y, z}; it need not be normalized. */
	public DirectionalLight(double[] direction, double intensity, Color color) {
		double n = Math.sqrt(direction[0] * direction[0] + direction[1] * direction[1] + direction[2] * direction[2]);
		this.direction = new double[] { direction[0] / n, direction[1] / n, direction[2] / n };
		this.intensity = intensity;
		this.color = color;
	}
}
