package com.t4l.ib.painttools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import com.t4l.util.Strings;

/**
 * The effects tool's types, their names and icons, and its settings as roaming preference keys.
 */
public class Effects {
    public static String effects_type = "effects_type";
    public static String effects_size = "effects_size";
    public static String effects_softness = "effects_softness";

    public static final int LIGHTEN = 0;
    public static final int DARKEN = 1;
    public static final int BLUR = 2;
    public static final int SATURATE = 3;

    /** In the order the effects are listed. */
    public static int[] getAllTypes() {
        return new int[] { LIGHTEN, DARKEN, BLUR, SATURATE };
    }

    /** The localized name, under the key "Effects.N". */
    public static String getName(int type) {
        return Strings.getDefaultStrings().getString("Effects." + type);
    }

    /** A 16 x 16 swatch of the effect, drawn in code. */
    public static ImageIcon getIcon(int type) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color[] colors = { Color.white, Color.darkGray, Color.lightGray, Color.orange };
        g.setColor(colors[type]);
        g.fillOval(1, 1, 14, 14);
        g.setColor(Color.gray);
        g.drawOval(1, 1, 14, 14);
        g.dispose();
        return new ImageIcon(image);
    }
}
