/*
 * Shows a GifFramePanel and turns its controls into a settings map with the keys GifImageToolkit
 * reads. Each control change fires a "settings" property change that carries a fresh map. Slider
 * changes are held back until dragging ends. Saving and restoring are delegated to the panel under
 * the settings name given.
 */
package com.t4l.image;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.t4l.image.editors.ImageToolkitEditor;

/**
 * The GIF format's editor: the palette options panel, its settings stored under a name.
 */
public class GifImageToolkitEditor extends ImageToolkitEditor {
    private GifFramePanel panel = new GifFramePanel();

    public GifImageToolkitEditor(String settingsName) {
        panel.setSettings(settingsName);
        add(panel);
        ActionListener changed = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The old value is null, so the event is never suppressed as unchanged.
                firePropertyChange("settings", null, getSettings());
            }
        };
        panel.grays.addActionListener(changed);
        panel.basic.addActionListener(changed);
        panel.optimized.addActionListener(changed);
        panel.diffusion.addActionListener(changed);
        panel.colorSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // While the slider is dragged the value is adjusting, so one drag fires one event.
                if (!panel.colorSlider.getValueIsAdjusting()) firePropertyChange("settings", null, getSettings());
            }
        });
    }

    public String getFileSuffix() {
        return "gif";
    }

    public Map getSettings() {
        Map m = new TreeMap();
        m.put("grays", Boolean.valueOf(panel.grays.isSelected()));
        m.put("basic", Boolean.valueOf(panel.basic.isSelected()));
        // GifImageToolkit uses the optimized palette whenever neither grays nor basic is true, and
        // does not read this flag.
        m.put("optimized", Boolean.valueOf(panel.optimized.isSelected()));
        m.put("colors", new Integer(panel.colorSlider.getValue()));
        m.put("diffusion", Boolean.valueOf(panel.diffusion.isSelected()));
        return m;
    }

    public void restoreSavedSettings() {
        panel.load();
    }

    public void saveSettings() {
        panel.save();
    }
}
