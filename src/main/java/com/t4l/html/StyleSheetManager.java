package com.t4l.html;

/**
 * The style sheet of an HTML export, handed to each object that exports itself.
 */
public class StyleSheetManager {
}
