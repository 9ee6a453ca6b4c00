/*
 * A spinner whose only localized part is the tooltip stored under key+"Tip".
 */
package com.t4l.i18n;

import com.t4l.util.Strings;

import java.util.Locale;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class LocalizedSpinner extends JSpinner implements Localizable {
	Strings strings;
	String key;
	public LocalizedSpinner(Strings s,String t) {
		super();
		strings = s;
		key = t;
		updateLocale(s.getLocale());
	}
	public LocalizedSpinner(SpinnerModel model,Strings s,String t) {
		super(model);
		strings = s;
		key = t;
		updateLocale(s.getLocale());
	}
	public void updateLocale(Locale l) {
    	if ((strings == null) || (key == null))
    		return;
        // Strings.setLocale is not called here, so the tooltip comes from whatever locale the
        // shared Strings object already holds.
        setToolTipText(strings.get(key+"Tip"));
    }
}
