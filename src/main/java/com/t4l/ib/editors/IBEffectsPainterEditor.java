/*
 * Supplies the side-panel controls for the effects painting tool: a scrolling list of effects with
 * icons, plus size and softness sliders, all kept in roaming preferences under the Effects tool's
 * keys. The panel is built during field initialization by createPanel, which first fills parallel
 * arrays of effect type ids, icons and names from Effects, so a list position maps to a type id
 * through effectTypes. getPanel copies the stored preferences back into the widgets before
 * returning the panel. The editor offers itself only in effects mode with an image as the leading
 * selection.
 */
package com.t4l.ib.editors;

import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.editor.Editor;
import com.t4l.editor.widgets.ScrollingListWidget;
import com.t4l.editor.widgets.SliderWidget;
import com.t4l.ib.ImageBlender;
import com.t4l.ib.ImageBlenderPreview;
import com.t4l.ib.painttools.Effects;
import com.t4l.prefs.PreferenceManager;
import com.t4l.util.Strings;
import com.t4l.visual.VisualImage;
import com.t4l.visual.swing.VisualCanvasPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Provides controls for the Effects Painter.
 */
public class IBEffectsPainterEditor extends Editor {

    /** The effect label. */
    String BRUSH = Strings.getDefaultStrings().getString("IBEffectsPainterEditor.Effect");

    /** The size label. */
    String BRUSHSIZE = Strings.getDefaultStrings().getString("IBEffectsPainterEditor.Size");

    /** The softness label. */
    String BRUSHSOFTNESS = Strings.getDefaultStrings().getString("IBEffectsPainterEditor.Softness");

    /** Simple int array. */
    Integer[] intArray;

    /** Types of Effects. */
    int[] effectTypes;

    /** Effects images. */
    ImageIcon[] effectImages;

    /** Effects names. */
    String[] effectNames;

    /** Effects items. */
    ScrollingListWidget effectList;

    /** The size slider. */
    SliderWidget size;

    /** The softness slider. */
    SliderWidget softness;

    /** The simple panel. */
    JPanel panel = createPanel();

    /** true while control panel is updating. */
    private boolean adjustingControls = false;

    /** The mode. */
    int mode;

    /** The app frame. */
    ApplicationFrame appFrame;

    /**
     * Creates the Effects Painter editor.
     */
    public IBEffectsPainterEditor(ApplicationFrame appFrame) {
        // The panel field's initializer has already run createPanel by this point, before appFrame
        // is assigned here.
        super(appFrame.getSelectionModel());
        this.appFrame = appFrame;
    }

    /**
     * Creates the panel.
     */
    public JPanel createPanel() {

        JPanel panel = new JPanel(new GridBagLayout());

        // On the first build the arrays are still null, so they are filled before any label is
        // made.
        if (intArray == null || effectImages == null || effectNames == null) {
            initLists();
        }

        // One label per effect, in the same order as effectTypes, so list row i stands for effect
        // type effectTypes[i].
        JLabel[] labels = new JLabel[effectImages.length];
        for (int i = 0; i < effectImages.length; i++) {
            JLabel l = new JLabel();
            l.setIcon(effectImages[i]);
            l.setText(effectNames[i]);
            l.setToolTipText(effectNames[i]);

            labels[i] = l;
        }

        effectList = new ScrollingListWidget(BRUSH, labels);
        effectList.addListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                // Only a settled selection is stored; intermediate events while the user is still
                // dragging over the list are ignored.
                if (e.getValueIsAdjusting() == false) {
                    JList list = (JList) e.getSource();
                    // The selected row is translated back to the effect's type id, so the
                    // preference holds the id rather than the row number.
                    int b = effectTypes[list.getSelectedIndex()];
                    PreferenceManager.roaming.setInt(Effects.effects_type, b);
                }
            }
        });

        // Size ranges from 1 to 200 with an initial value of 100 and is stored unchanged.
        size = new SliderWidget(BRUSHSIZE, 1, 200, 100, SliderWidget.FLOAT_SLIDER);
        size.addListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                float v = size.getFloatValue();
                PreferenceManager.roaming.setFloat(Effects.effects_size, v);
            }
        });

        // Softness is shown from 0 to 100, initially 50, and stored divided by 100, so a slider at
        // 80 stores 0.8.
        softness = new SliderWidget(BRUSHSOFTNESS, 0, 100, 50, SliderWidget.FLOAT_SLIDER);
        softness.addListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                float v = softness.getFloatValue() / 100f;
                PreferenceManager.roaming.setFloat(Effects.effects_softness, v);
            }
        });

        new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                if (adjustingControls) {
                    return;
                }

            }
        };

        GridBagConstraints c = new GridBagConstraints();
        c.fill = c.HORIZONTAL;
        // A 12-pixel bottom inset separates the list and each slider from what follows; the same
        // constraints object is passed to all three widgets.
        c.insets = new Insets(0, 0, 12, 0);

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = c.NORTHWEST;

        effectList.addToPanel(panel, c, 1);
        size.addToPanel(panel, c, 1);
        softness.addToPanel(panel, c, 1);

        return panel;
    }

    /**
     * Initializes the array of effect names, effect icons, and the array
     * of ints.
     */
    private void initLists() {

        // The three arrays below are sized from this type list and filled in step, so index i in
        // each refers to the same effect.
        effectTypes = Effects.getAllTypes();

        intArray = new Integer[effectTypes.length];
        effectImages = new ImageIcon[effectTypes.length];
        effectNames = new String[effectTypes.length];

        for (int i = 0; i < effectTypes.length; i++) {
            // Holds the positions 0 to n-1, the form of value that ComboBoxRenderer expects.
            intArray[i] = new Integer(i);
            effectImages[i] = Effects.getIcon(effectTypes[i]);
            // The icon's description carries the effect's name as well as the label text.
            effectImages[i].setDescription(Effects.getName(effectTypes[i]));
            effectNames[i] = Effects.getName(effectTypes[i]);
        }
    }

    /**
     * Convenience renderer class.
     */
    class ComboBoxRenderer extends JLabel implements ListCellRenderer {

        /** The uh oh font. */
        private Font uhOhFont;

        /**
         * Creates a new ComboBoxRenderer.
         */
        public ComboBoxRenderer() {
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(CENTER);
        }

        /**
         * This method finds the image and text corresponding
         * to the selected value and returns the label, set up
         * to display the text and image.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {

            //	Get the selected index from the value.
            int selectedIndex = ((Integer) value).intValue();

            // Selected rows are drawn on the application's mid-blue rather than on the list's own
            // selection background.
            if (isSelected) {
                setBackground(ImageBlender.MID_BLUE);
                setForeground(list.getSelectionForeground());
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            //	Set the icon and text.
            ImageIcon icon = effectImages[selectedIndex];
            // The value is used as a position in the parallel arrays, not as an effect type id, so
            // the icon and the name come from the same index.
            String name = effectNames[selectedIndex];
            setIcon(icon);
            setText(name);
            setFont(list.getFont());

            return this;
        }
    }

    /**
     * True only when a canvas panel exists, it is in effects mode and the object is a VisualImage.
     */
    public boolean acceptsObject(Object obj) {

        VisualCanvasPanel vcp = appFrame.getVisualCanvasPanel();
        if (vcp == null) {
            return false;
        }

        int mode = vcp.getMode();

        if (mode == ImageBlenderPreview.EFFECTS_MODE) {
            if (obj instanceof VisualImage) {
                return true;
            }
        }
        return false;
    }

    /**
     * Should panel show up given the selection.
     */
    public boolean shouldShow() {

        Object obj = getLeadingSelection();

        return acceptsObject(obj);
    }

    /**
     * Update settings.
     */
    private void updateSettings() {

        // Without a canvas panel nothing is refreshed and the widgets keep their current values.
        VisualCanvasPanel vcp = appFrame.getVisualCanvasPanel();
        if (vcp == null) {
            return;
        }

        mode = vcp.getMode();

        try {
            // With no stored type the first effect is the default; the loop selects the row whose
            // id matches, and if the stored id is not among the current types the selection stays
            // as it was.
            int br = PreferenceManager.roaming.getInt(Effects.effects_type, effectTypes[0]);
            for (int i = 0; i < effectImages.length; i++) {
                if (br == effectTypes[i]) {
                    effectList.setSelectionInterval(i, i);
                }
            }
        }
        catch (Exception e) {
        }

        try {
            float f = PreferenceManager.roaming.getFloat(Effects.effects_size, 100);
            size.setFloatValue(f);
        }
        catch (Exception e) {
        }

        try {
            // When nothing is stored, softness defaults to 0.8, shown as 80 on the slider.
            float f = PreferenceManager.roaming.getFloat(Effects.effects_softness, 0.8f);
            softness.setFloatValue(f * 100f);
        }
        catch (Exception e) {
        }
    }

    /**
     * Gets the panel.
     */
    public JPanel getPanel() {

        // Refreshing before returning keeps the widgets in step with preferences changed
        // elsewhere.
        updateSettings();

        return panel;
    }

    /**
     * Updates the panel to reflect changes.
     */
    public void updatePanel() {

        // Only sets and clears the flag while holding the panel's monitor; the widget values are
        // refreshed by getPanel.
        synchronized (panel) {

            adjustingControls = true;

            adjustingControls = false;
        }
    }
}
