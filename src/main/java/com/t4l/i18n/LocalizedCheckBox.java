/*
 * A check box whose label comes from the key and whose tooltip comes from key+"Tip", both read
 * again from the shared Strings on every locale change.
 */
package com.t4l.i18n;

import com.t4l.util.Strings;

import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class LocalizedCheckBox extends JCheckBox implements Localizable {
    Strings strings;
    String key;

    public LocalizedCheckBox(Strings s, String t) {
        this(s, t, null, false);
    }
    public LocalizedCheckBox(Strings s, String t, boolean selected) {
        this(s, t, null, selected);
    }
    public LocalizedCheckBox(Strings s, String t, Icon icon) {
        this(s, t, icon, false);
    }
    public LocalizedCheckBox(Strings s, String t, Icon icon, boolean selected) {
        super(s.get(t), icon, selected);
        strings = s;
        key = t;
        updateLocale(s.getLocale());
    }
    /**
     * setLocale changes the Strings object itself, so every component sharing it sees the new
     * locale.
     */
    public void updateLocale(Locale l) {
    	if ((strings == null) || (key == null))
    		return;
        strings.setLocale(l);
        setText(strings.get(key));
        // When key+"Tip" resolves to null, the tooltip is cleared.
        setToolTipText(strings.get(key+"Tip"));
    }
}
