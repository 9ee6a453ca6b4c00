package com.t4l.awt;

/**
 * A source of vector outlines; a shape built from one starts with an empty path.
 */
public interface Vectorizer {
}
