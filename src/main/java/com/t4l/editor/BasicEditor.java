package com.t4l.editor;

import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.UIManager;

import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.doc.swing.EditingPanel;

/**
 * An editor whose panel, simplePanel, the subclass fills; it may show more panels in the frame's
 * editing panel.
 */
public abstract class BasicEditor extends Editor {
    protected ApplicationFrame frame;
    protected EditingPanel editingPanel;
    protected JPanel simplePanel = new JPanel();
    /** A small label font. */
    protected Font preferedFont = UIManager.getFont("Label.font").deriveFont(11f);

    public BasicEditor(ApplicationFrame frame, EditingPanel ep) {
        super(frame.getSelectionModel());
        this.frame = frame;
        editingPanel = ep;
    }

    public JPanel getPanel() {
        return simplePanel;
    }
}
