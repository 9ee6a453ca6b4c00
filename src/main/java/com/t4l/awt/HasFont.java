package com.t4l.awt;

/**
 * Something whose text has a font and an underline.
 */
public interface HasFont {
}
