/*
 * Base for inspector panels tied to one document's SelectionModel. Subclasses supply the panel,
 * refresh it, and decide when it is shown and which objects it accepts; the menu and locale hooks
 * do nothing by default.
 */
package com.t4l.editor;

import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.Locale;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import com.t4l.doc.SelectionModel;
import com.t4l.tree.DocumentNode;

/**
 * An inspector panel for the selected objects of a document.
 */
public abstract class Editor {
    /** The standard GridBag spacing. */
    protected static Insets normalInsets = new Insets(4, 6, 4, 6);

    protected SelectionModel selectionModel;

    public Editor(SelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    public SelectionModel getSelectionModel() {
        return selectionModel;
    }

    /** Scrolls the pane's list to its selected cell; nothing when none is selected. */
    public void scrollListSelectionToVisible(JScrollPane pane) {
        // Only a JList view is handled; any other view leaves the pane as it is.
        if (!(pane.getViewport().getView() instanceof JList)) return;
        JList list = (JList) pane.getViewport().getView();
        int i = list.getSelectedIndex();
        // getCellBounds gives null for an index outside the list's model, so the list scrolls only
        // to a valid selected cell.
        if (i != -1 && list.getCellBounds(i, i) != null) list.scrollRectToVisible(list.getCellBounds(i, i));
    }

    public Object getLeadingSelection() {
        // Gives null when the selection is empty, otherwise the first selected node.
        return selectionModel.getLeadingSelection();
    }

    public abstract JPanel getPanel();

    public abstract void updatePanel();

    public abstract boolean shouldShow();

    public abstract boolean acceptsObject(Object obj);

    public void updateObjectMenu(JMenu objectMenu) {
    }

    public void updateContextualMenu(JPopupMenu menu, DocumentNode clickedObject, Point2D p) {
    }

    public void updateEditorLocale(Locale l) {
    }
}
