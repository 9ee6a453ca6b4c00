/*
 * A text area whose contents are set either from a Strings key, with an optional key+"Tip"
 * tooltip, or from a LocalizedString, and replaced on each locale change.
 */
package com.t4l.i18n;

import com.t4l.util.Strings;

import java.util.Locale;

import javax.swing.JTextArea;

public class LocalizedTextArea extends JTextArea implements Localizable {
    Strings strings;
    String key;
    LocalizedString localizedString;

    /**
     * The key-based constructors set the initial text but do not call updateLocale, so no tooltip
     * is applied until the first locale change.
     */
    public LocalizedTextArea(Strings s,String t) {
        super(s.get(t));
        strings = s;
        key = t;
    }
    public LocalizedTextArea(Strings s,String t,int row,int col) {
        super(s.get(t),row,col);
        strings = s;
        key = t;
    }
    /**
     * The area built here has no strings and no key, so updateLocale only refreshes it through the
     * LocalizedString.
     */
    public LocalizedTextArea(LocalizedString ls) {
        super(ls.getLocalizedText());
        localizedString = ls;
    }
    public void updateLocale(Locale l) {
        if(localizedString != null) {
            localizedString.updateLocale(l);
            this.setText(localizedString.getLocalizedText());
        }
    	// The method returns only when both strings and key are null, which is the LocalizedString
    	// case.
    	if ((strings == null) && (key == null))
    		return;
        strings.setLocale(l);
        // This replaces whatever text the area holds, including anything the user typed.
        this.setText(strings.get(key));
        String s = strings.get(key+"Tip");
        if(s != null) {
            this.setToolTipText(s);
        }
    }
}
