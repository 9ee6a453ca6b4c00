/*
 * Reads the stored locale choice, turns it into a Locale, and pushes it into the JVM default, the
 * shared string tables and several static dialogs before walking the window tree of each frame.
 * The walk in update recurses through child components, JMenu items, popup menu elements and owned
 * windows, and calls updateLocale on each Localizable it meets. The order matters: string tables
 * change first so that components read the new text when they refresh. UpdateAllMembers covers
 * objects that are not in a window tree by reflecting over their fields.
 */
package com.t4l.i18n;

import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.io.MiscFileDialog;
import com.t4l.prefs.PreferenceManager;
import com.t4l.spell.SpellCheck;
import com.t4l.swing.FontAttributeSetChooser;
import com.t4l.swing.MessageDialog;
import com.t4l.swing.SaveablePanel;
import com.t4l.swing.TextContextualMenu;
import com.t4l.util.Strings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class Localization {
	
	public static void reset() {
		// Falls back to LOCALE_DEFAULT when nothing is stored, and that choice maps to the locale
		// the JVM started with.
		String pref = PreferenceManager.roaming.getString(Strings.LOCALE_KEY,Strings.LOCALE_DEFAULT);
		Locale l;
		if (pref.equals(Strings.LOCALE_DEFAULT)) {
			l = Strings.DEFAULT_JVM_LOCALE;
		} else if (pref.equals(Strings.LOCALE_ENGLISH_UK)) {
			l = Locale.UK;
		} else if (pref.equals(Strings.LOCALE_FRENCH)) {
			l = Locale.FRENCH;
		} else {
			// Any other stored value is parsed as "language" or "language_country".
			l = createLocale(pref);
		}
		updateAll(l);
	}
	public static Locale createLocale(String s) {
        // Only the first underscore splits: "de_CH" gives language "de" and country "CH", "de"
        // gives a language-only locale, and "de_CH_x" gives country "CH_x".
        int i = s.indexOf('_');
        if(i != -1) {
            return new Locale(s.substring(0, i), s.substring(i + 1));
        }
        return new Locale(s);
    }
	public static void updateAll(Locale l) {
		Locale.setDefault(l);
		Strings.updateLocale(l);
		Strings.getDefaultStrings().setLocale(l);
		// JOptionPane reads its OK label from UIManager, so the translated text has to be put
		// there explicitly.
		UIManager.put("OptionPane.okButtonText", Strings.Get("okButton"));
		MessageDialog.updateLocale(l);
		SpellCheck.updateLocale(l);
		SaveablePanel.updateStaticLocale(l);
		FontAttributeSetChooser.updateStaticLocale(l);
		MiscFileDialog.updateLocale(l);
        Frame frames[] = Frame.getFrames();
        for(int i = 0; i < frames.length;i++ ) {
            update(frames[i], l);
            if(frames[i] instanceof JFrame) {
                // The menu bar is passed in directly as well; a frame without one yields null,
                // which update ignores.
                update(((JFrame)frames[i]).getJMenuBar(), l);
            }
        }
	}
	
	public static void update(Component c, Locale l) {
		update(c,l,"");
	}
	
	public static void update(Component c, Locale l, String t) {
		if (c == null) return;
        // t grows by three spaces at each level of recursion and is only passed down.
        t = t + "   ";
        if(c instanceof JTextComponent){
            // The context menu is kept as a client property and is not a child component, so the
            // tree walk would not reach it otherwise.
            TextContextualMenu m  = (TextContextualMenu) ((JTextComponent) c).getClientProperty("com.t4l.swing.TextContextualMenu");
            if(m != null){
                m.updateLocale(l);
            }
        }
        if(c instanceof Localizable) {
            ((Localizable) c).updateLocale(l);
            // New text can change preferred sizes, so the layout is marked for recomputation.
            c.invalidate();
        }
        if(c instanceof Container) {
            Container container = (Container)c;
            for(int i = 0; i < container.getComponentCount(); i++) {
                update(container.getComponent(i), l, t);
            }
        }
        // JMenu items live in its popup rather than among its own children. getItem yields null
        // for entries that are not JMenuItems, and the null check at the top skips those.
        if(c instanceof JMenu) {
            JMenu m = (JMenu)c;
            for(int i = 0; i < m.getItemCount(); i++) {
                update(m.getItem(i), l, t);
            }
        }
        if(c instanceof JPopupMenu) {
            JPopupMenu m = (JPopupMenu)c;
            MenuElement me[] = m.getSubElements();
            for(int i = 0; i < me.length; i++) {
                // The cast assumes that every popup sub-element is a Component.
                update((Component)me[i], l,t);
            }
        }
        // The window size is saved before pack, because pack resizes the window to its new
        // preferred size.
        if(c instanceof Window) {
            Window w = (Window)c;
            w.setLocale(l);
            Window[] windows = w.getOwnedWindows();
            for(int i = 0; i < windows.length;i++ ) {
                update(windows[i], l,t);
            }
            if (w instanceof ApplicationFrame) {
            	((ApplicationFrame)w).saveWindowSize();
            }
            // A disposed window is not packed, which would make it displayable again.
            if (w.isDisplayable()) w.pack();
        }
    }
	/**
	 * Visits the fields declared on the object's class and on each superclass, stopping before
	 * Object. A Component value goes through the full tree walk, and any other Localizable value
	 * is updated directly. A failure on one field is printed and the loop moves on to the next
	 * field. A null object throws at getClass.
	 */
	public static void UpdateAllMembers(Object genericObject, Locale l) {
		Class<? extends Object> myClass = genericObject.getClass();
		while (myClass != null && !myClass.equals(Object.class)) {
			Field[] fields = myClass.getDeclaredFields();
			int i=0;
	        while (i<fields.length) {
	            try {
	                // This is needed to read private and protected fields; any access failure
	                // lands in the catch below.
	                fields[i].setAccessible(true);
	                Object fieldInstance = fields[i].get(genericObject);
	                if(fieldInstance instanceof Component) {
	                	update((Component)fieldInstance,l);
	                } else if(fieldInstance instanceof Localizable) {
	                	((Localizable)fieldInstance).updateLocale(l);
	                }
	            } catch (Exception e) {
	                System.err.println("Unable to localize: "+myClass+": "+e);
	            }
	            i++;
	        }
	        myClass = myClass.getSuperclass();
		}
	}
}
