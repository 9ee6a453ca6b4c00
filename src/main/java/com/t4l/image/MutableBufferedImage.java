package com.t4l.image;

import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * A BufferedImage whose properties can be changed.
 */
public class MutableBufferedImage extends BufferedImage {
    private Hashtable properties = new Hashtable();

    public MutableBufferedImage(int w, int h, int type) {
        super(w, h, type);
    }

    /** A null value removes the property. */
    public void setProperty(String key, Object value) {
        if (value == null) properties.remove(key);
        else properties.put(key, value);
    }

    /** Null for a missing property. */
    public Object getProperty(String key) {
        return properties.get(key);
    }
}
