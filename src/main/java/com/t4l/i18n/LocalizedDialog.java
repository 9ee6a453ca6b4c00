/*
 * A dialog whose title is looked up by key, preferring an application-specific variant of that key
 * when one exists.
 */
package com.t4l.i18n;

import com.t4l.Application;
import com.t4l.util.Strings;

import java.awt.Frame;
import java.util.Locale;

import javax.swing.JDialog;

public class LocalizedDialog extends JDialog implements Localizable {
    Strings strings;
    String key;

    public LocalizedDialog(Frame f,Strings s, String t,boolean modal) {
        super(f,modal);
        System.out.println("localized dialog: " + t);
        strings = s;
        String appKey = (t+"."+Application.getApplicationName());
        // For key "prefs" and application name "App", the title key becomes "prefs.App" when that
        // entry resolves, and plain "prefs" otherwise.
        if (s.get(appKey) != null) {
        	System.out.println("Switching!");
        	key = (t+"."+Application.getApplicationName());
        } else {
        	key = t;
        }
        updateLocale(s.getLocale());
    }
    public void updateLocale(Locale l)
    {
    	if (strings == null)
    		return;
        strings.setLocale(l);
        // With a null key the title is left as it was.
        if(key != null) {
            setTitle(strings.get(key));
        }
    }
}
