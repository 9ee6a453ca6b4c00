package com.t4l.swing;

import javax.swing.JPanel;

/**
 * A page of settings that loads and saves its own preferences under a name prefix.
 */
public abstract class SettingsPanel extends JPanel {
}
