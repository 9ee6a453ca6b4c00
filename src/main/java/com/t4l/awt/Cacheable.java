package com.t4l.awt;

/**
 * Something that may keep a prepared raster of itself, dropped to print at full quality.
 */
public interface Cacheable {
	public boolean isCached();

	public void uncache();

	public void cache();
}
