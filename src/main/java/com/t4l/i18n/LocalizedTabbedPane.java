/*
 * A tabbed pane that shows translated tab titles and maps them back to their keys. addTab(String,
 * Component) stores the translated title and records a display-text-to-key entry in tabsHash. The
 * title and tooltip getters run the stored value through Strings again, treating an unmapped value
 * as a key. Titles added through other addTab or insertTab overloads are stored as given and get
 * no map entry.
 */
package com.t4l.i18n;

import com.t4l.util.Strings;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JTabbedPane;
import javax.swing.plaf.TabbedPaneUI;

public class LocalizedTabbedPane extends JTabbedPane implements Localizable {
	Strings strings;
	public LocalizedTabbedPane(Strings s) {
		super();
		this.strings = s;
	}
	/**
	 * Example: after addTab("general", p) with "general" translating to "General", the stored
	 * title is "General". That maps back to "general", so this returns strings.get("general") in
	 * the current locale.
	 */
	public String getTitleAt(int index) {
		String key = super.getTitleAt(index);
        if(key != null) { 
            if (tabsHash.containsKey(key)) {
                return strings.get(tabsHash.get(key));
            }
            return strings.get(key);
        }
        return null;
    }
    /**
     * The stored tooltip is treated as a key.
     */
    public String getToolTipText(MouseEvent event) {
        String s = super.getToolTipText(event);
        if(s != null) {
            return strings.get(s);
        }
        return null;
    }
    public String getToolTipTextAt(int index) {
        String key = super.getToolTipTextAt(index);
        if(key != null) {
            return strings.get(key);
        }
        return null;
    }
    /**
     * For each mapped tab, the new translation is mapped back to the key, and the stored title
     * becomes the key itself; getTitleAt then translates it. Tabs whose stored title has no entry,
     * or whose new text is null or empty, are left alone.
     */
    public void updateLocale(Locale l) {
        strings.setLocale(l);
        int c = getTabCount();
        for(int i = 0; i < c; i++) {
            String previousName = super.getTitleAt(i);
            if (tabsHash.containsKey(previousName)) {
                String originalName = tabsHash.get(previousName);
                String newName = strings.get(originalName);
                if((newName != null) && (newName.length() > 0)) {
                    tabsHash.put(newName, originalName);
                    super.setTitleAt(i, originalName);
                }
            }
        }
    }
    /**
     * Maps each displayed title to the key it came from. Entries are added but never removed.
     */
    Hashtable<String, String> tabsHash = new Hashtable<String,String>();
    public void addTab(String title, Component component)
    {
        // Create a tab title from the key
        if(title != null) {
            String newName = strings.get(title);
            if((newName != null) && (newName.length() > 0)) {
                tabsHash.put(newName, title);
                title = newName;
            }
        }
        // Call inherited addTab() with NEW title
        super.addTab(title,component);
    }
	@Override
	public void setUI(TabbedPaneUI ui) {
		TabbedPaneUI currentUI = this.getUI();
		if (currentUI != null && currentUI.getClass().getName().startsWith("com.t4l")) { // our TabbedPaneUI
			if (ui == null || (!ui.getClass().getName().startsWith("com.t4l"))) {
				// another UI than ours
				// don't update
				System.out.println("Not switching LocalizedTabbedPane UI to "+ui);
				return;
			}
		}
		super.setUI(ui);
	}
}
