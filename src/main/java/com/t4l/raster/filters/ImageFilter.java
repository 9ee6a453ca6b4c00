package com.t4l.raster.filters;

import java.io.Serializable;

/**
 * A filter that changes an image in place, with an optional settings editor.
 */
public abstract class ImageFilter implements Cloneable, Serializable {
    /** Guards settings that a preview changes for a moment. */
    protected Object syncLock = new Object[0];

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
