package com.t4l.plaf.mac;

import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The flat look of a small button on a Mac panel.
 */
public class PadButtonUI extends BasicButtonUI {
}
