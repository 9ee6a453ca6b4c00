/*
 * Stand-in for the com.sun.glf.goodies lighting library, which no registry serves: a small
 * working replacement with only the members this library calls.
 */
package com.sun.glf.goodies;

import java.util.Vector;

/**
 * A surface of some elevation, lit by directional lights over an ambient light.
 */
public class LitSurface {
	double ambient;
	LitSurfaceType type;
	ElevationMap map;
	Vector lights = new Vector();

	public LitSurface(double ambient, LitSurfaceType type, ElevationMap map) {
		this.ambient = ambient;
		this.type = type;
		this.map = map;
	}

	public void addLight(DirectionalLight light) {
		lights.add(light);
	}
}
