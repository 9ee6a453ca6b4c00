/*
 * Stand-in for the com.sun.glf.goodies lighting library, which no registry serves: a small
 * working replacement with only the members this library calls.
 */
package com.sun.glf.goodies;

/**
 * How a surface reflects light: a diffuse part, a specular part and the specular exponent.
 */
public class LitSurfaceType {
	public static LitSurfaceType NORMAL = new LitSurfaceType(.5, .5, 2);

	double kd, ks, exponent;

	LitSurfaceType(double kd, double ks, double exponent) {
		this.kd = kd;
		this.ks = ks;
		this.exponent = exponent;
	}
}
