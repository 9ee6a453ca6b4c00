package com.sun.image.codec.jpeg;

/** Stand-in for the old com.sun.image.codec.jpeg.JPEGEncodeParam: the quality, 0 to 1. */
public class JPEGEncodeParam {
	float quality = 0.75f;

	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
