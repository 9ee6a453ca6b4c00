/*
 * Supplies the side-panel controls for the clone painting tool: two sliders, for brush size and
 * softness, that read from and write to roaming preferences under the Clone tool's keys. The panel
 * is built once, when the editor is created. getPanel and updatePanel copy the stored preferences
 * back into the sliders, with adjustingControls set so the sliders' listeners don't store those
 * values again. The editor offers itself only when the canvas is in clone mode and the leading
 * selection is an image.
 */
package com.t4l.ib.editors;

import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.editor.Editor;
import com.t4l.ib.ImageBlenderPreview;
import com.t4l.ib.painttools.Clone;
import com.t4l.prefs.PreferenceManager;
import com.t4l.raster.paint.Brushes;
import com.t4l.swing.FloatSlider;
import com.t4l.util.Strings;
import com.t4l.visual.VisualImage;
import com.t4l.visual.swing.VisualCanvasPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides controls for the Clone Painter
 */
public class IBCloneEditor extends Editor {

    /** The size label. */
    String SIZE = Strings.getDefaultStrings().getString("IBCloneEditor.Size");

    /** The softness label. */
    String SOFTNESS = Strings.getDefaultStrings().getString("IBCloneEditor.Softness");

    /** The simple panel. */
    SimplePanel simplePanel = new SimplePanel();

    /** The size slider. */
    FloatSlider size;

    /** The softness slider. */
    FloatSlider softness;

    /** true while control panel is updating. */
    private boolean adjustingControls = false;

    /** The app frame. */
    ApplicationFrame appFrame;

    /**
     * Creates the ibclone editor.
     */
    public IBCloneEditor(ApplicationFrame appFrame) {
        super(appFrame.getSelectionModel());
        this.appFrame = appFrame;
    }

    /**
     * Inner class that holds the control panel.
     */
    class SimplePanel extends JPanel {

        /**
         * Creates a new SimplePanel.
         */
        public SimplePanel() {
            super(new GridBagLayout());

            // Size runs from 1 to 200 and is stored unchanged.
            size = new FloatSlider(1f, 200.0f);
            size.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    if (adjustingControls) return; // a refresh from the preferences
                    float v = size.getFloatValue();
                    PreferenceManager.roaming.setFloat(Clone.clone_size, v);

                }
            });

            // Softness is shown as 1 to 100 but stored as a fraction: a slider at 40 stores 0.4,
            // and updateSettings shows a stored 0.4 as 40 again.
            softness = new FloatSlider(1f, 100.0f);
            softness.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    if (adjustingControls) return; // a refresh from the preferences
                    float v = softness.getFloatValue() / 100f;
                    PreferenceManager.roaming.setFloat(Clone.clone_softness, v);
                }
            });

            setOpaque(false);

            //	Attach the components
            GridBagConstraints c = new GridBagConstraints();
            // Labels keep their natural size; only the slider cells below get horizontal fill and
            // weight, so the sliders take up any extra width.
            c.fill = c.NONE;
            c.gridx = 0;
            c.gridy = 0;
            c.weighty = 0;
            c.gridwidth = 1;
            c.insets = normalInsets;
            c.anchor = c.WEST;

            // Top line 1
            c.gridx = 0;
            c.weightx = 0;
            // Row 0 holds only an empty panel in column 0, so the size row is row 1 and the
            // softness row is row 2.
            add(new JPanel(), c);

            c.gridy++;
            add(new JLabel(SIZE), c);

            c.gridx++;
            c.fill = c.HORIZONTAL;
            c.weightx = 1;
            add(size, c);

            // Top line 2
            c.gridx = 0;
            c.weightx = 0;
            c.gridy++;
            c.fill = c.NONE;
            add(new JLabel(SOFTNESS), c);

            c.gridx++;
            c.fill = c.HORIZONTAL;
            c.weightx = 1;
            add(softness, c);

        }
    }

    /**
     * Should panel show up given the selection.
     */
    public boolean shouldShow() {

        Object obj = getLeadingSelection();

        return acceptsObject(obj);
    }

    /**
     * True only when a canvas panel exists, it is in clone mode and the object is a VisualImage; a
     * null object fails the instanceof test and returns false.
     */
    public boolean acceptsObject(Object obj) {

        VisualCanvasPanel vcp = appFrame.getVisualCanvasPanel();
        if (vcp == null) {
            return false;
        }

        int mode = vcp.getMode();

        if (mode == ImageBlenderPreview.CLONE_MODE) {
            if (obj instanceof VisualImage) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets slider values to reflect preferences.
     */
    private void updateSettings() {

        try {

            // Set before the slider values change so the change listeners return early instead of
            // writing the same values back to preferences.
            adjustingControls = true;

            // Each preference is read in its own try block, so a failed size read still lets the
            // softness slider update.
            try {
                // 100 is the size shown when no preference has been stored.
                float f = PreferenceManager.roaming.getFloat(Clone.clone_size, 100);
                size.setFloatValue(f);
            }
            catch (Exception e) {
            }

            try {
                float f = PreferenceManager.roaming.getFloat(Clone.clone_softness,
                        Brushes.DEFAULT_SOFTNESS);
                softness.setFloatValue(f * 100f);
            }
            catch (Exception e) {
            }

        }
        catch (Exception e) {
        }
        finally {
            // Cleared in finally so that later user changes are stored even if a read threw.
            adjustingControls = false;
        }
    }

    /**
     * Gets the panel.
     */
    public JPanel getPanel() {

        // Refreshing here means the sliders show the current preferences each time the panel is
        // fetched.
        updateSettings();

        return simplePanel;
    }

    /**
     * Updates the panel to reflect changes.
     */
    public void updatePanel() {

        updateSettings();
    }
}
