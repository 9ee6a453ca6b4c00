/*
 * A menu whose text, tooltip and mnemonic are refreshed from Strings through
 * LocalizedMenuItem.updateMenuItem. clone deep-copies the menu, recursing through nested localized
 * menus and rebuilding localized items and separators.
 */
package com.t4l.i18n;

import com.t4l.util.Strings;

import java.awt.Component;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JSeparator;

public class LocalizedMenu extends JMenu implements Localizable {
	/**
	 * The platform's menu shortcut modifier, read once when the class loads.
	 */
	public static int shortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	Strings strings;
	String key;
	Action action;
	/**
	 * Kept so that clone can pass the same tear-off flag to the copy.
	 */
	boolean tearoff = false;
    public LocalizedMenu(Strings s, String t) {
        super(s.get(t));
        strings = s;
        key = t;
        updateLocale(s.getLocale());
    }
    public LocalizedMenu(Action a,Strings s,String t) {
        super(a);
        action = a;
        strings = s;
        key = t;
        updateLocale(s.getLocale());
    }
    /**
     * The text s is only initial; updateLocale replaces it with the looked-up name straight away.
     */
    public LocalizedMenu(String s,boolean b,Strings str,String k) {
        super(s,b);
        strings = str;
        key = k;
        tearoff = b;
        updateLocale(strings.getLocale());
    }
    public String getKey() {
    	return key;
    }
    public void setKey(String k) {
    	this.key = k;
    }
    public Strings getStrings() {
		return strings;
	}
	public void setStrings(Strings strings) {
		this.strings = strings;
	}
	public void updateLocale(Locale l) {
    	if ((strings == null) || (key == null))
    		return;
        strings.setLocale(l);
        // A null suffix appends nothing. For a JMenu the helper sets no accelerator, only the
        // tooltip and, on Windows or Linux, the mnemonic.
        LocalizedMenuItem.updateMenuItem(this,strings,key,null);
    }
	/**
	 * The copy is built the same way as the original, from the Action or from the text and
	 * tear-off flag. Its children are then cloned one by one.
	 */
	public Object clone() throws CloneNotSupportedException {
		LocalizedMenu m;
		if(action != null)
			m = new LocalizedMenu(action,strings,key);
		else
			m = new LocalizedMenu(getText(),tearoff,strings,key);
        // The count includes separators and any other components in the popup; types not handled
        // below are logged and left out of the copy.
        int c = getMenuComponentCount();
        for(int i=0;i<c;i++) {
            Component comp = getMenuComponent(i);
            if(comp instanceof LocalizedMenu) {
                LocalizedMenu m0 = (LocalizedMenu)comp;
                m.add((LocalizedMenu)m0.clone());
            } else if(comp instanceof LocalizedMenuItem) {
                LocalizedMenuItem m1 = (LocalizedMenuItem)comp;
                m.add((LocalizedMenuItem)m1.clone());
            } else if(comp instanceof LocalizedCheckBoxMenuItem) {
                LocalizedCheckBoxMenuItem m2 = (LocalizedCheckBoxMenuItem)comp;
                m.add((LocalizedCheckBoxMenuItem)m2.clone());
            } else if(comp instanceof JSeparator) {
                JSeparator separator = (JSeparator)comp;
                m.add(new JSeparator(separator.getOrientation()));
            } else {
                System.err.println("Unable to clone type: " + comp);
            }
        }
        return m;
	}
}
