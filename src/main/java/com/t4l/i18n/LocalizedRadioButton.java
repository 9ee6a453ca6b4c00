/*
 * A radio button whose label comes from the key. Its tooltip is kept as a LocalizedString so that
 * each locale change can re-resolve it.
 */
package com.t4l.i18n;

import com.t4l.util.Strings;

import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JRadioButton;

public class LocalizedRadioButton extends JRadioButton implements Localizable {
    Strings strings;
    String key;
    LocalizedString localizedTooltip;

    public LocalizedRadioButton(Strings s,String t) {
        this(s, t, null, false);
    }
    public LocalizedRadioButton(Strings s,String t,Icon icon) {
        this(s, t, icon, false);
    }
    public LocalizedRadioButton(Strings s,String t,Icon icon,boolean selected) {
        super(s.get(t),icon,selected);
        strings = s;
        key = t;
        String tip = strings.get(key+"Tip");
        if(tip != null && tip.length() > 0) {
            // A tooltip is attached only when key+"Tip" is non-empty at construction; otherwise
            // later locale updates never add one.
            setToolTipText(new LocalizedString.Basic(strings, key+"Tip"));
        }
        updateLocale(strings.getLocale());
    }
    public void updateLocale(Locale l) {
    	if ((strings == null) || (key == null))
    		return;
        strings.setLocale(l);
        setText(strings.get(key));
        if(localizedTooltip != null) {
            localizedTooltip.updateLocale(l);
            setToolTipText(localizedTooltip.getLocalizedText());
        }
    }
    /**
     * Stores the LocalizedString so that updateLocale can re-resolve it. Passing null drops the
     * stored string but leaves the current tooltip text in place.
     */
    public void setToolTipText(LocalizedString tooltip) {
        localizedTooltip = tooltip;
        if(tooltip != null) {
            super.setToolTipText(tooltip.getLocalizedText());
        }
    }
    public LocalizedString getToolTipLocalizedText() {
        return localizedTooltip;
    }
}
