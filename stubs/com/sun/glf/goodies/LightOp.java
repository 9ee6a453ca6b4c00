/*
 * Stand-in for the com.sun.glf.goodies lighting library, which no registry serves: a small
 * working replacement with only the members this library calls.
 */
package com.sun.glf.goodies;

import java.awt.image.BufferedImage;

/**
 * Shades an image by the light its surface receives: the normal of each point comes from the
 * elevation's central differences, and each light adds a diffuse and a specular part (seen from
 * straight above). Alpha is kept.
 */
public class LightOp {
	LitSurface surface;

	public LightOp(LitSurface surface) {
		this.surface = surface;
	}

	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		ElevationMap map = surface.map;
		LitSurfaceType t = surface.type;
		for (int y = 0; y < src.getHeight(); y++) {
			for (int x = 0; x < src.getWidth(); x++) {
				double nx = -(map.get(x + 1, y) - map.get(x - 1, y)) / 2, ny = -(map.get(x, y + 1) - map.get(x, y - 1)) / 2;
				double n = Math.sqrt(nx * nx + ny * ny + 1);
				nx /= n;
				ny /= n;
				double nz = 1 / n;
				double r = surface.ambient, g = surface.ambient, b = surface.ambient;
				for (int i = 0; i < surface.lights.size(); i++) {
					DirectionalLight l = (DirectionalLight) surface.lights.get(i);
					double[] d = l.direction;
					double diffuse = Math.max(0, nx * d[0] + ny * d[1] + nz * d[2]);
					double hx = d[0], hy = d[1], hz = d[2] + 1, h = Math.sqrt(hx * hx + hy * hy + hz * hz);
					double specular = Math.pow(Math.max(0, (nx * hx + ny * hy + nz * hz) / h), t.exponent);
					double light = l.intensity * (t.kd * diffuse + t.ks * specular);
					r += light * l.color.getRed() / 255;
					g += light * l.color.getGreen() / 255;
					b += light * l.color.getBlue() / 255;
				}
				int argb = src.getRGB(x, y);
				dest.setRGB(x, y, argb & 0xff000000 | shade(argb >> 16, r) << 16 | shade(argb >> 8, g) << 8 | shade(argb, b));
			}
		}
		return dest;
	}

	private static int shade(int c, double light) {
		return (int) Math.min(255, (c & 0xff) * light);
	}
}
