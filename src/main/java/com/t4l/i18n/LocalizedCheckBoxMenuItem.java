/*
 * A checkbox menu item whose text, shortcut, mnemonic and tooltip come from the shared menu
 * helpers in LocalizedMenuItem.
 */
package com.t4l.i18n;

import com.t4l.swing.BetterCheckBoxMenuItem;
import com.t4l.util.Strings;

import java.util.Locale;

public class LocalizedCheckBoxMenuItem extends BetterCheckBoxMenuItem implements Localizable {
	protected Strings strings = null;
	protected String key = null;
    protected Locale locale = null;
	
	public LocalizedCheckBoxMenuItem(Strings s,String k) {
		super();
		strings = s;
		key = k;
		updateLocale(s.getLocale());
	}
	public void updateLocale(Locale l) {
		// locale starts out null, so the first call always applies; later calls with the same
		// locale do nothing.
		if ((strings == null) || (key == null) || l.equals(locale))
			return;
        locale = l;
		strings.setLocale(l);
		LocalizedMenuItem.updateMenuItem(this,strings,key,"");
	}
	public Object clone() throws CloneNotSupportedException {
		// The copy is rebuilt from the same Strings and key, so the selected state is not carried
		// over.
		return new LocalizedCheckBoxMenuItem(strings,key);
	}
}
