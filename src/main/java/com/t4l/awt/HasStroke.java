package com.t4l.awt;

/**
 * Something drawn with a stroke in a paint, which can be switched off.
 */
public interface HasStroke {
}
