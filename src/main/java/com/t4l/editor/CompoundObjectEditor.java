/*
 * Combines several editors into one by stacking their panels in a single column and forwarding
 * update, menu, locale and visibility calls to each child in array order. The compound panel is
 * built lazily the first time getPanel or updatePanel runs, and it is shown whenever at least one
 * child should show. The child list is copied at construction, so later changes to the caller's
 * array have no effect here.
 */
package com.t4l.editor;

import com.t4l.tree.DocumentNode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.Locale;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class CompoundObjectEditor extends Editor {
	Editor[] list;

	protected JPanel myPanel;
    
    public CompoundObjectEditor (Editor[] array) {
    	// The compound shares the selection model of the first editor, so the array must hold at
    	// least one editor.
    	super (array[0].getSelectionModel());
    	list = new Editor[array.length];
    	System.arraycopy (array, 0, list, 0, array.length);
    }
    
    /**
     * Each non-null child panel goes into column 0 of a new row, filling the width and anchored to
     * the top; gridy grows only when a panel is added, so skipped children leave no empty row. For
     * three children where the second has no panel, rows 0 and 1 are used.
     */
    protected JPanel createPanel(Editor[] array) {
        JPanel p = new JPanel(new GridBagLayout());

         GridBagConstraints c = new GridBagConstraints();
         c.gridx = 0;
         c.gridy = 0;
         c.weightx = 1.0;
         c.weighty = 1.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.anchor = GridBagConstraints.NORTH;
         // Keeps the vertical spacing of normalInsets but drops the side insets so child panels
         // span the full width.
         c.insets = new Insets(normalInsets.top, 0, normalInsets.bottom, 0);
         for (int x = 0; x < array.length; x++) {
            JPanel p2 = array[x].getPanel();
            if (p2 != null) {
                p.add(p2, c);
                c.gridy++;
            }
         }
         return p;
    }
    
    
    public CompoundObjectEditor (Editor e1, Editor e2) {
		this (new Editor[] {e1, e2});
    }
    
    public CompoundObjectEditor (Editor e1, Editor e2, Editor e3) {
		this (new Editor[] {e1, e2, e3});
    }
    
    public CompoundObjectEditor (Editor e1, Editor e2, Editor e3, Editor e4) {
		this (new Editor[] {e1, e2, e3, e4});
    }
    
    public CompoundObjectEditor (Editor e1, Editor e2, Editor e3, Editor e4, Editor e5) {
		this (new Editor[] {e1, e2, e3, e4, e5});
    }
    
    public void updatePanel() {
        // The panel is built before forwarding, so child panels already exist and are placed when
        // each child refreshes.
        if (myPanel==null) {
            myPanel = createPanel(list);
        }
    	for (int a = 0; a < list.length; a++) {
    		list[a].updatePanel();
    	}
    }
    
    public JPanel getPanel() {
        if (myPanel==null) {
            myPanel = createPanel(list);
        }
       return myPanel;
    }
    
    public Editor[] getEditors() {
    	return list;
    }
    
    public void updateObjectMenu(JMenu objectMenu)
    {
    	for (int a = 0; a < list.length; a++) {
    		list[a].updateObjectMenu (objectMenu);
    	}
    }
    
    public void updateContextualMenu(JPopupMenu menu, DocumentNode clickedObject, Point2D p)
    {
    	for (int a = 0; a < list.length; a++) {
    		list[a].updateContextualMenu(menu, clickedObject, p);
    	}
    }
    
    public void updateEditorLocale(Locale l) {
    	for (int a = 0; a < list.length; a++) {
    		list[a].updateEditorLocale(l);
    	}
    }
    
    /**
     * Returns true when any child panel's visibility was toggled, letting the caller know the
     * layout changed; myPanel must already have been built through getPanel or updatePanel.
     */
    public boolean showForObject() {
        boolean hit = false;
        boolean returnValue = false;
    	for (int a = 0; a < list.length; a++) {
            JPanel p = list[a].getPanel();
            if (list[a].shouldShow()) {
                hit = true;
                if (p != null && !p.isVisible()) {
                    p.setVisible(true);
                    returnValue = true;
                }
            } else {
                if (p != null && p.isVisible()) {
                    p.setVisible(false);
                    returnValue = true;
                }
            }
    	}
        // The compound panel stays visible only while at least one child should show.
        myPanel.setVisible(hit);
        return returnValue;
    }

    
    /**
     * Every child is asked even after one answers true; the result is true if any child should
     * show.
     */
    public boolean shouldShow() {
        boolean returnVal = false;
    	for (int a = 0; a < list.length; a++) {
    		if (list[a].shouldShow()) {
                returnVal = true;
            }
    	}
        return returnVal;
    }
    
    /**
     * Like shouldShow, every child is consulted and a single accepting child is enough.
     */
    public boolean acceptsObject(Object obj) {
        boolean returnVal = false;
    	for (int a = 0; a < list.length; a++) {
    		if (list[a].acceptsObject(obj)) {
                returnVal = true;
            }
    	}
        return returnVal;
    }
}
