package com.t4l.awt;

/**
 * A Fillable with more fills than its main one.
 */
public interface HasMultipleFills {
}
