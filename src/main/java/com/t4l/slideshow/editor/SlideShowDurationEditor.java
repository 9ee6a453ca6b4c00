/*
 * Provides the slide show duration editor: a slider whose position sets how long each picture
 * stays on screen, plus a repeat checkbox. The slider and the checkbox both route their events to
 * update, which writes the new values into the settings of the shared SlideSorter and refreshes
 * the duration label. updatePanel does the reverse, reading those settings back into the slider,
 * label and checkbox. The top slider position stands for manual changing, except under file
 * output, where the code turns it into the longest automatic duration instead.
 */
package com.t4l.slideshow.editor;

import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.doc.swing.EditingPanel;
import com.t4l.editor.BasicEditor;
import com.t4l.i18n.LocalizedCheckBox;
import com.t4l.i18n.LocalizedLabel;
import com.t4l.i18n.LocalizedString;
import com.t4l.slideshow.SlideSorter;
import com.t4l.slideshow.VisualCanvasSlideShowSettings;
import com.t4l.swing.BetterSlider;
import com.t4l.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A control for setting the SlideShow Duration
 */
public class SlideShowDurationEditor extends BasicEditor {
    /**
     * The slider runs from 250 to 11000. Every position below the maximum is a duration in
     * milliseconds; the maximum itself stands for manual mode. 10000 is the longest automatic
     * duration, used wherever manual mode is not allowed.
     */
    private static final int MAX_SLIDER_VALUE = 11000;
    private static final int MAX_AUTOMATIC_SLIDER_VALUE = 10000;
    private static final int MIN_SLIDER_VALUE = 250;
    /**
     * Negative marker for manual mode, kept apart from any real slider position. durationToString
     * shows any value of zero or less as the manual text.
     */
    private static final int MANUAL_DURATION_MARKER = -1000;

    SlideSorter slideSorter;

    // The label in front of the slider.
    LocalizedLabel changePicturesLabel = new LocalizedLabel(Strings.getDefaultStrings(),
            "SlideShow.ChangePictures");
    // The label that shows how long each picture lasts.
    LocalizedLabel durationLabel = new LocalizedLabel();
    // Whether to repeat at the end.
    LocalizedCheckBox repeatCheckBox = new LocalizedCheckBox(Strings.getDefaultStrings(),
            "SlideShow.Repeat");
    // The slider that sets the duration.
    BetterSlider durationSlider = new BetterSlider(MIN_SLIDER_VALUE, MAX_SLIDER_VALUE);

    /**
     * Converts a slider position to a stored duration. 11000 becomes -1000, the manual marker; any
     * other value, such as 3000, passes through as 3000 ms.
     */
    private int sliderValueToDuration(int value) {
        if (value == MAX_SLIDER_VALUE)
            return MANUAL_DURATION_MARKER;
        else
            return value;
    }

    /**
     * Inverse of sliderValueToDuration. -1000 moves the slider to 11000; any other duration is
     * used as the position unchanged.
     */
    private int durationToSliderValue(int value) {
        if (value == MANUAL_DURATION_MARKER) {
            return MAX_SLIDER_VALUE;
        } else {
            return value;
        }
    }

    /**
     * Shared handler for all three listeners below, choosing what to do by comparing the event
     * source with each control. A checkbox event only writes the looping flag. A slider event
     * writes either manual mode or automatic mode with the duration, then relabels.
     */
    protected void update(Object source) {
        if (source == repeatCheckBox) {
            slideSorter.getSlideShowSettings().setLooping(repeatCheckBox.isSelected());
        }
        if (source == durationSlider) {
            int value = sliderValueToDuration(durationSlider.getValue());
            // File output has no manual mode, so dragging to the manual end stores the 10000 ms
            // automatic duration instead.
            if (slideSorter.getSlideShowSettings().getOutputFormat() == VisualCanvasSlideShowSettings.FILE_OUTPUT_FORMAT &&
                    value == MANUAL_DURATION_MARKER) {
                value = sliderValueToDuration(MAX_AUTOMATIC_SLIDER_VALUE);
            }
            if (value == MANUAL_DURATION_MARKER) {
                // Change to manual mode.
                slideSorter.getSlideShowSettings().setChangingManually(true);
            } else {
                slideSorter.getSlideShowSettings().setChangingManually(false);
                // Changed time and to automatic mode.
                slideSorter.getSlideShowSettings().setDefaultSlideDurationInMillis(value);
            }
            // The label is built from the value after the file-output adjustment, so it reads, for
            // example, "10 seconds" rather than the manual text.
            durationLabel.setText(durationToString(value).getLocalizedText());
        }
    }

    /**
     * Each listener only forwards the event source to update, which decides what changed.
     */
    ActionListener durationListener = new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
            update(ev.getSource());
        }
    };

    ChangeListener durationChangeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            update(e.getSource());
        }

    };

    ItemListener durationItemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent ev) {
            update(ev.getSource());
        }
    };

    LocalizedString manuallyString = new LocalizedString.Basic(
            Strings.getDefaultStrings(), "SlideShowDurationEditor.Manually");
    LocalizedString afterString = new LocalizedString.Basic(
            Strings.getDefaultStrings(), "SlideShowDurationEditor.After");
    LocalizedString secondString = new LocalizedString.Basic(
            Strings.getDefaultStrings(), "SlideShowDurationEditor.Second");
    LocalizedString secondsString = new LocalizedString.Basic(
            Strings.getDefaultStrings(), "SlideShowDurationEditor.Seconds");

    /**
     * Builds the label text. Zero or below gives the manual string. Under 500 ms gives "0.25" and
     * under 1000 gives "0.5". Anything else gives whole seconds by integer division, so 2500 shows
     * "2".
     */
    private LocalizedString durationToString(int millis) {
        if (millis > 0) {
            String durString = "";
            if (millis < 500)
                durString = "0.25";
            else if (millis < 1000)
                durString = "0.5";
            else
                durString = Integer.toString(millis / 1000);

            // The singular word is used only when the whole seconds equal 1. For example, 1500
            // shows "1" with the singular word, while 250 gives 0 whole seconds and takes the
            // plural word.
            return new LocalizedString.Complex().append(afterString).append(" ")
                    .append(durString).append(" ").append(
                            ((millis / 1000) == 1) ? secondString : secondsString);
        } else {
            return manuallyString;
        }
    }

    public SlideShowDurationEditor(ApplicationFrame frame, EditingPanel ep,
            SlideSorter slideSorter) {
        super(frame, ep);

        this.slideSorter = slideSorter;
        Dimension d = durationSlider.getPreferredSize();
        // The preferred width is cut to 10 while the natural height is kept, so the slider's width
        // comes from the horizontal fill of its grid cell rather than from its own preferred size.
        durationSlider.setPreferredSize(new Dimension(10, d.height));

        simplePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = normalInsets;

        // Label Panel
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.;
        gbc.anchor = GridBagConstraints.LINE_START;
        changePicturesLabel.setFont(preferedFont);
        simplePanel.add(changePicturesLabel, gbc);

        // The slider.
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        simplePanel.add(durationSlider, gbc);

        // The duration label
        gbc.insets = normalInsets;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        durationLabel.setFont(preferedFont);
        simplePanel.add(durationLabel, gbc);

        // The repeat panel.
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.weightx = 0.;
        gbc.anchor = GridBagConstraints.LINE_START;
        repeatCheckBox.setFont(preferedFont);
        simplePanel.add(repeatCheckBox, gbc);

        // The spacer -- grab leftovers
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 1.;
        gbc.weighty = 1.;
        gbc.anchor = GridBagConstraints.LINE_START;
        // This is invisible, but keeps the others positioned correctly.
        JPanel spacer = new JPanel();
        spacer.setPreferredSize(new Dimension(1, repeatCheckBox.getPreferredSize().height));
        simplePanel.add(spacer, gbc);

        // The slider reports through a ChangeListener and the checkbox through an ActionListener.
        // Both lead to update.
        durationSlider.addChangeListener(durationChangeListener);
        repeatCheckBox.addActionListener(durationListener);
        repeatCheckBox.setFont(preferedFont);

        // Run once here so the slider tooltip is set when the editor is built, not only after a
        // locale change.
        updateEditorLocale(null);
    }

    /**
     * Shown only in slide mode, and only when the output format is not the web.
     */
    public boolean shouldShow() {
        // A null mode returns false before equals is called.
        return (frame.getMode() != null && frame.getMode().equals(
                "MDI_APPLICATION_FRAME_SLIDE_MODE") && slideSorter
                .getSlideShowSettings().getOutputFormat() != VisualCanvasSlideShowSettings.WEB_OUTPUT_FORMAT);
    }

    public boolean acceptsObject(Object obj) {
        return true;
    }

    public void updatePanel() {
        // A float holding the manual marker unless the settings say the slides change
        // automatically, in which case it holds the stored default duration.
        float dur = MANUAL_DURATION_MARKER; // Cause to show as Manually
        if (slideSorter.getSlideShowSettings().isChangingAutomatically()) {
            dur = slideSorter.getSlideShowSettings().getDefaultSlideDurationInMillis();
        }
        // The label is set before the slider, and from the stored value itself.
        durationLabel.setText(durationToString((int) dur).getLocalizedText());
        durationSlider.setValue(durationToSliderValue((int) dur));

        // File output hides the repeat option. Having no manual mode, it also moves the slider to
        // the 10000 position, while the label set above keeps its text.
        if (slideSorter.getSlideShowSettings().getOutputFormat() == VisualCanvasSlideShowSettings.FILE_OUTPUT_FORMAT) {
            repeatCheckBox.setEnabled(false);
            repeatCheckBox.setVisible(false);

            // No manual mode allowed!
            if (dur == MANUAL_DURATION_MARKER) {
                durationSlider.setValue(MAX_AUTOMATIC_SLIDER_VALUE);
            }
        } else {
            repeatCheckBox.setEnabled(true);
            repeatCheckBox.setVisible(true);
        }

        // The checkbox state is refreshed from the settings whether or not the checkbox is
        // visible.
        repeatCheckBox.setSelected(slideSorter.getSlideShowSettings().isLooping());
    }

    public void updateEditorLocale(Locale l) {
        super.updateEditorLocale(l);

        durationSlider.setToolTipText(Strings.getDefaultStrings().get("SlideShow.DurationSliderTip"));
    }

}
