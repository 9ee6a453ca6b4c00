package com.t4l.ib.painttools;

/**
 * The clone tool's settings, as roaming preference keys.
 */
public class Clone {
    public static String clone_size = "clone_size";
    public static String clone_softness = "clone_softness";
}
