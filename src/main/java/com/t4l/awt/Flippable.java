package com.t4l.awt;

/**
 * Something that can be mirrored within a rectangle.
 */
public interface Flippable {
}
