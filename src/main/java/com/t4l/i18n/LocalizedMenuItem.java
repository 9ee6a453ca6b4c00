/*
 * A menu item whose visible text, accelerator, mnemonic and tooltip are looked up under the keys
 * k+"Menu" (or plain k), k+"Shortcut", k+"Mnemonic" and k+"Tip". The static update helpers are
 * shared with LocalizedMenu and LocalizedCheckBoxMenuItem. updateLocale records the locale it
 * applied and skips repeat calls for that same locale.
 */
package com.t4l.i18n;

import com.t4l.OSTricks;
import com.t4l.util.Strings;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class LocalizedMenuItem extends JMenuItem implements Localizable {
	public static int shortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    /**
     * Holds the last locale applied, or null before the first update. getLocale returns this
     * rather than the component's own locale, so it can be null.
     */
    Locale myLocale = null;
    Strings strings;
    @Override
	public Locale getLocale() {
		return myLocale;
	}
	String key;
    /**
     * Appended to the looked-up name each time the text is set.
     */
    String suffix = "";
    Action action;
    Icon icon;

    public LocalizedMenuItem(Strings s, String t) {
        super(s.get(t));
        strings = s;
        key = t;
        updateLocale(s.getLocale());
    }
    public LocalizedMenuItem(Icon icon,Strings s, String t) {
        super(s.get(t),icon);
        strings = s;
        key = t;
        updateLocale(s.getLocale());
    }
    public LocalizedMenuItem(Strings s, String t,String sf) {
        super(s.get(t));
        strings = s;
        key = t;
        suffix = sf;
        updateLocale(s.getLocale());
    }
    public LocalizedMenuItem(Action a,Strings s,String t) {
        super(a);
        action = a;
        strings = s;
        key = t;
        updateLocale(s.getLocale());
    }
    public LocalizedMenuItem(String s,Icon i,Strings str,String k) {
        super(s,i);
        strings = str;
        key = k;
        icon = i;
        updateLocale(strings.getLocale());
    }
    public LocalizedMenuItem(String s,int mnemonic,Strings str,String k) {
        super(s,mnemonic);
        strings = str;
        key = k;
        updateLocale(strings.getLocale());
    }
    public String getKey() {
    	return key;
    }
    /**
     * Unlike LocalizedMenu.setKey, this re-applies the text, shortcut and tooltip at once, using
     * the Strings object's current locale.
     */
    public void setKey(String k) {
    	this.key = k;
    	updateMenuItem(this,strings,k,suffix);
    }
    public Strings getStrings() {
		return strings;
	}
	public void setStrings(Strings strings) {
		this.strings = strings;
	}
	/**
	 * The name is set first because the mnemonic fallback in updateMenuShortcut reads the first
	 * character of the new text.
	 */
	public static void updateMenuItem(JMenuItem m, Strings s,String k,String suffix) {
		updateMenuName(m, s, k, suffix);
		updateMenuShortcut(m,s,k);
		updateMenuTooltip(m,s,k);
	}

	public static void updateMenuTooltip(JMenuItem m, Strings s, String k) {
		// An existing non-empty tooltip is replaced; an item that has no tooltip does not get one
		// here.
		if (m.getToolTipText() != null && m.getToolTipText().length() > 0) {
			String t = s.get(k+"Tip");
			if (t != null)
				m.setToolTipText(t);
		}
	}

	/**
	 * Format: an optional '*', then the key character; any further character adds Shift. "S" and
	 * "*S" give menu mask + S; "Sx" and "*Sx" add Shift. An empty value, or a lone '*', sets no
	 * shortcut.
	 */
	public static void updateMenuShortcut(JMenuItem m, Strings s, String k) {
		String shortcut = s.get(k+"Shortcut");
		// Skips null, "" and a lone "*", since a string starting with "*" must be longer than 1
		// character.
		if ((shortcut != null) && (shortcut.length() > (shortcut.startsWith("*") ? 1 : 0))) {
			int j = 0;
			// skip a leading asterisk '*'
			if (shortcut.charAt(0) == '*') {
				j++;
			}
			char shortCutKey = shortcut.charAt(j);
			// This yields null when the character is not a recognised key name, and then no
			// mnemonic is set from it.
			KeyStroke ks = KeyStroke.getKeyStroke(shortCutKey+"");
			if ((OSTricks.usingWindows || OSTricks.usingLinux) && ks!=null) {
				int kk = ks.getKeyCode();
				m.setMnemonic(kk);
			}
			// Trace for "*Sx": j becomes 1, the key is 'S', and the length 3 is greater than 2, so
			// Shift is added. The accelerator is then the menu mask plus Shift plus S.
			int ksmask = 0;
			if (shortcut.length() > (j+1)) {
				ksmask = InputEvent.SHIFT_MASK;
			}
			// JMenu does not support accelerators. In the call below the char widens to an int key
			// code, so an uppercase letter or digit matches its VK_ code.
			if (m instanceof JMenuItem && (!(m instanceof JMenu))) {
				m.setAccelerator(KeyStroke.getKeyStroke(shortCutKey,shortcutKeyMask + ksmask));
			}
		}
		// A k+"Mnemonic" entry, or failing that the first letter of the text (as in "Open" giving
		// O), overrides any mnemonic set from the shortcut above.
		if (OSTricks.usingWindows || OSTricks.usingLinux) {
			// special KeyStroke for Mnemonic
			String mnemonic = s.get(k+"Mnemonic");
			KeyStroke ks = null;
			if (mnemonic != null) {
				ks = KeyStroke.getKeyStroke(mnemonic);
			} else if (m.getText() != null && (!"".equals(m.getText()))) {
				ks = KeyStroke.getKeyStroke(m.getText().substring(0,1));
			}
			if (ks != null) {
				int kk = ks.getKeyCode();
				m.setMnemonic(kk);
			}
		}
	}

	public static void updateMenuName(JMenuItem m, Strings s, String k,
			String suffix) {
		// A k+"Menu" entry takes priority over k. When neither resolves, the key itself is shown
		// and the miss is logged.
		String name = s.get(k+"Menu");
		if (name == null) {
			name = s.get(k);
		}
		if (name != null) {
			if (suffix != null) {
				m.setText(name+suffix);
			} else {
				m.setText(name);
			}
			m.setName(name);
		} else {
			System.out.println("Missing resource key: " + k);
			if (suffix != null) {
				m.setText(k+suffix);
			} else {
				m.setText(k);
			}
			m.setName(k);
		}
		Action a = m.getAction();
		// The endsWith check stops the dialog suffix from being appended a second time when the
		// text already carries it.
		if (a != null && a.getValue("opensDialog") != null && ((Boolean) a.getValue("opensDialog")).booleanValue()) {
			String temp = m.getText();
			String opensDialogSuffix = s.get("openDialogSuffix");
			if (!temp.endsWith(opensDialogSuffix)) {
				temp = temp + opensDialogSuffix;
				m.setText(temp);
			}
		}
	}
	public void updateLocale(Locale l) {
		if ((strings == null) || (key == null))
			return;
        // myLocale stores whatever Strings reports after setLocale, and that stored value is what
        // this comparison uses.
        if(l.equals(myLocale))
            return;
		strings.setLocale(l);
        myLocale = strings.getLocale();
        updateMenuItem(this,strings,key,suffix);
	}
	/**
	 * The copy is rebuilt from the Action or from the key, then given this item's icon and
	 * mnemonic.
	 */
	public Object clone() throws CloneNotSupportedException {
		LocalizedMenuItem m;
		if(action != null)
			m = new LocalizedMenuItem(action,strings,key);
		else
			m = new LocalizedMenuItem(strings,key);
		if (this.getIcon() != null)
			m.setIcon(this.getIcon());
		if (this.getMnemonic() != -1)
			m.setMnemonic(this.getMnemonic());
		return m;
	}
}
