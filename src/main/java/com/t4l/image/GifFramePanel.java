/*
 * A Swing settings panel for exporting frames as GIF. Three radio buttons pick a grayscale, basic
 * or optimized palette, a slider built with 4 and 256 sets the palette size, and a checkbox turns
 * on diffusion. The radio buttons drive buttonListener, which enables the size row and refreshes
 * its label through changeListener. save and load keep every control in the roaming preferences
 * under keys made from settingsName plus ".gifFrameExport.", so the prefix decides which stored
 * set the panel shows.
 */
package com.t4l.image;

import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FloatSlider;
import com.t4l.swing.SettingsPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class GifFramePanel extends SettingsPanel
{
    /**
     * Prefix for every preference key read or written here; it is replaced through setSettings,
     * which also reloads.
     */
    String settingsName;
    JRadioButton grays;
    JRadioButton basic;
    JRadioButton optimized;
    /**
     * Palette size; save stores its value as the colors count, and the label shows it in brackets.
     */
    FloatSlider colorSlider = new FloatSlider(4.0F, 256.0F);
    JCheckBox diffusion;
    JLabel colorLabel;
    /**
     * Row holding the label and slider. The row is enabled only for the optimized palette, while
     * the label and slider are also enabled for grayscale.
     */
    JPanel flow;
    ActionListener buttonListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            // With Basic Palette selected, both the label and the slider are disabled.
            colorLabel.setEnabled(optimized.isSelected() || grays.isSelected());
            colorSlider.setEnabled(optimized.isSelected() || grays.isSelected());
            // Passing null works because stateChanged never reads its event. The call refreshes
            // the label so its wording follows the selected button.
            changeListener.stateChanged(null);
            flow.setEnabled(optimized.isSelected());
        }
    };
    ChangeListener changeListener = new ChangeListener()
    {
        // Largest label size seen so far. It is kept across calls so the label's preferred size
        // only ever grows.
        int w = 0;
        int h = 0;

        public void stateChanged(ChangeEvent e)
        {
            // With grays selected and the slider at 64, the label reads "Grays: (64) "; otherwise
            // it reads "Colors: (64) ".
            if(grays.isSelected())
                colorLabel.setText("Grays: (" + colorSlider.getValue() + ") ");
            else
                colorLabel.setText("Colors: (" + colorSlider.getValue() + ") ");
            // Keep the label from shrinking so the slider beside it doesn't jump around
            w = Math.max(w, colorLabel.getWidth());
            w = Math.max(w, colorLabel.getPreferredSize().width);
            h = Math.max(h, colorLabel.getHeight());
            h = Math.max(h, colorLabel.getPreferredSize().height);
            // Before the label is laid out getWidth() is 0, so the preferred size supplies the
            // measure. A width that is still 0 leaves the preferred size untouched.
            if(w > 0)
                colorLabel.setPreferredSize(new Dimension(w, h));
        }
    };

    public GifFramePanel()
    {
        // Each control goes in column 0, one row below the last, left-aligned, with 2-pixel top
        // and bottom and 5-pixel left and right insets.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        Insets defaultInsets = new Insets(2, 5, 2, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.insets = defaultInsets;
        c.anchor = GridBagConstraints.WEST;

        // Putting the three buttons in one group keeps at most one selected. Optimized starts
        // selected.
        ButtonGroup group = new ButtonGroup();
        grays = new JRadioButton("Grayscale Palette", false);
        group.add(grays);
        c.gridy++;
        add(grays, c);

        basic = new JRadioButton("Basic Palette", false);
        group.add(basic);
        c.gridy++;
        add(basic, c);

        optimized = new JRadioButton("Optimized Palette", true);
        group.add(optimized);
        c.gridy++;
        add(optimized, c);

        flow = new JPanel(new FlowLayout());
        colorLabel = new JLabel(" ");
        colorSlider.setMinorTickSpacing(4);
        colorSlider.setSnapToTicks(true);
        // The listener is attached before setValue so the starting value can update the label if
        // the slider reports that change.
        colorSlider.addChangeListener(changeListener);
        colorSlider.setValue(256);
        flow.add(colorLabel);
        flow.add(colorSlider);
        c.gridy++;
        add(flow, c);

        c.gridy++;
        diffusion = new JCheckBox("Use Diffusion", false);
        add(diffusion, c);

        // Listeners are attached only once all controls exist, since buttonListener reads the
        // label, slider and row.
        grays.addActionListener(buttonListener);
        basic.addActionListener(buttonListener);
        optimized.addActionListener(buttonListener);

        load();
    }

    public boolean isDirty()
    {
        // Always reports unsaved changes, so any caller that checks it will save.
        return true;
    }

    public boolean save()
    {
        // Each control has its own key; for example, a prefix "gif" gives
        // "gif.gifFrameExport.colors" for the slider.
        PreferenceManager.roaming.setBoolean(settingsName + ".gifFrameExport.grays", grays.isSelected());
        PreferenceManager.roaming.setBoolean(settingsName + ".gifFrameExport.basic", basic.isSelected());
        PreferenceManager.roaming.setBoolean(settingsName + ".gifFrameExport.optimized", optimized.isSelected());
        PreferenceManager.roaming.setInt(settingsName + ".gifFrameExport.colors", colorSlider.getValue());
        PreferenceManager.roaming.setBoolean(settingsName + ".gifFrameExport.diffusion", diffusion.isSelected());
        return true;
    }

    public void load()
    {
        // Defaults match the constructor: Optimized, 256 colors, no diffusion. A stored true
        // selects that button, and the button group deselects the others.
        grays.setSelected(PreferenceManager.roaming.getBoolean(settingsName + ".gifFrameExport.grays", false));
        basic.setSelected(PreferenceManager.roaming.getBoolean(settingsName + ".gifFrameExport.basic", false));
        optimized.setSelected(PreferenceManager.roaming.getBoolean(settingsName + ".gifFrameExport.optimized", true));
        colorSlider.setValue(PreferenceManager.roaming.getInt(settingsName + ".gifFrameExport.colors", 256));
        diffusion.setSelected(PreferenceManager.roaming.getBoolean(settingsName + ".gifFrameExport.diffusion", false));
        // setSelected fires no ActionEvent, so the listener is called directly to bring the
        // enabled states and the label in line with the loaded values.
        buttonListener.actionPerformed(null);
    }

    public void setSettings(String settingsName)
    {
        // Changing the prefix reloads every control from the new keys, which discards edits that
        // were not saved.
        this.settingsName = settingsName;
        load();
    }

    public String getSettings()
    {
        return settingsName;
    }

}
