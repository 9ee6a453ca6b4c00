package com.t4l.awt;

/**
 * Something with a background colour that can be switched on and off.
 */
public interface BackgroundFillable {
}
