/*
 * Provides the slide show transition editor with two views that write the same settings on the
 * shared SlideSorter. The simple panel offers four preset toolbar buttons and an edit button. The
 * edit button brings up the detailed panel, which was registered with the EditingPanel under
 * DETAILED_PANEL_KEY and holds combo boxes for the transition and its option. The constructor must
 * fill the combo boxes before building the panels, because both preview panels are constructed
 * from those boxes. A daemon thread keeps repainting both previews while the frame has focus.
 * updatePanel copies the stored transition back into the boxes and sets which preset button is
 * selected.
 */
package com.t4l.slideshow.editor;

import com.t4l.Application;
import com.t4l.OSTricks;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.doc.swing.EditingPanel;
import com.t4l.editor.BasicEditor;
import com.t4l.i18n.LocalizedButton;
import com.t4l.i18n.LocalizedComboBox;
import com.t4l.i18n.LocalizedLabel;
import com.t4l.i18n.LocalizedString;
import com.t4l.i18n.LocalizedToolbarButton;
import com.t4l.io.NaturalStringComparator;
import com.t4l.plaf.mac.PadButtonUI;
import com.t4l.slideshow.SlideShow;
import com.t4l.slideshow.SlideSorter;
import com.t4l.slideshow.VisualCanvasSlideShowSettings;
import com.t4l.swing.Toolbar;
import com.t4l.swing.ToolbarButton;
import com.t4l.transition.BricTransitionRenderer;
import com.t4l.transition.DefaultTransitions;
import com.t4l.transition.Transition;
import com.t4l.transition.TransitionManager;
import com.t4l.transition.TransitionOption;
import com.t4l.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * The SlideShowTransitionEditor sets the transition (such as Blend or Push) used by the slide show.
 */
public class SlideShowTransitionEditor extends BasicEditor {
    /**
     * Used three ways: as the key for registering the detailed panel, as the key for showing it,
     * and as its localization key.
     */
    private static final String DETAILED_PANEL_KEY = "SlideShow.TransitionEditor";

    private static final String MOTION_BLEND_KEY = "SlideShow.MotionBlendTransition";

    private static final String CIRCLE_KEY = "SlideShow.CircleTransition";

    private static final String SPLIT_KEY = "SlideShow.SplitTransition";

    private static final String PUSH_KEY = "SlideShow.PushTransition";

    SlideSorter sorter;

    // Holds the listeners for the simple and detailed panels...
    ActionListener simpleTransitionListener = new ActionListener() {

        // The edit button only switches to the detailed panel and returns, so the settings stay
        // unchanged. Each preset button writes a fixed transition paired with a fixed option key;
        // for example, Push pairs with "left".
        public void actionPerformed(ActionEvent ev) {
            if (ev.getSource() == editButton) {
                editingPanel.showPanel(detailedPanel, DETAILED_PANEL_KEY,
                        DETAILED_PANEL_KEY);
                return;
            }
            // If we choose, do it.
            Transition newTransition = null;
            // If the source matches none of the four preset buttons, newTransition stays null and
            // the check below skips writing. The default option never reaches the settings on its
            // own.
            TransitionOption newTransitionOption = DefaultTransitions.NoOption;
            if (ev.getSource() == motionBlendButton) {
                newTransition = BricTransitionRenderer.MOTION_BLEND;
                newTransitionOption = new TransitionOption(Strings.getDefaultStrings(),"bricTransitions.options.out");
            } else if (ev.getSource() == circleButton) {
                newTransition = BricTransitionRenderer.CIRCLE;
                newTransitionOption = new TransitionOption(Strings.getDefaultStrings(),"bricTransitions.options.out");
            } else if (ev.getSource() == pushButton) {
                newTransition = BricTransitionRenderer.PUSH;
                newTransitionOption = new TransitionOption(Strings.getDefaultStrings(),"bricTransitions.options.left");
            } else if (ev.getSource() == splitButton) {
                newTransition = BricTransitionRenderer.SPLIT;
                newTransitionOption = new TransitionOption(Strings.getDefaultStrings(),"bricTransitions.options.horizontalIn");
            }
            if(newTransition != null) {
                sorter.getSlideShowSettings().setTransitionName(newTransition);
                sorter.getSlideShowSettings().setTransitionOption(newTransitionOption);
            }
        }
    };

    /**
     * Used by both combo boxes. Every event writes both current selections to the settings, so the
     * name and option stored always come from the boxes as they stand after the event.
     */
    ActionListener detailedTransitionListener = new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
            // When the transition changes, the option box is refilled for the new transition
            // first. Without this step, the option written below could belong to the previously
            // selected transition.
            if(ev.getSource() == transitionNameBox) {
               SlideShow.updateTransitionOptions((Transition)transitionNameBox.getSelectedItem(),transitionOptionBox);
            }
            sorter.getSlideShowSettings().setTransitionName((Transition)transitionNameBox.getSelectedItem());
            sorter.getSlideShowSettings().setTransitionOption((TransitionOption) transitionOptionBox.getSelectedItem());
        }
    };

    // Handles the details
    LocalizedComboBox transitionNameBox = new LocalizedComboBox(Strings
            .getDefaultStrings(), "SlideShow.TransitionBox", true);

    LocalizedComboBox transitionOptionBox = new LocalizedComboBox(Strings
            .getDefaultStrings(), "SlideShow.TransitionOptionBox");

    // Paints the simple and detail panels.
    SlideShow.TransitionPreviewPanel simplePreviewPanel = new SlideShow.TransitionPreviewPanel(
            transitionNameBox, transitionOptionBox);

    // Handle the simple panel...
    ToolbarButton motionBlendButton;

    ToolbarButton circleButton;

    ToolbarButton pushButton;

    ToolbarButton splitButton;

    LocalizedButton editButton;


    JPanel detailedPanel = new JPanel();

    SlideShow.TransitionPreviewPanel detailedPreviewPanel = new SlideShow.TransitionPreviewPanel(
            transitionNameBox, transitionOptionBox);

    // Thread for computing the transition preview panels.
    Thread transitionPainter;

    /**
     * Repaints both previews every 50 ms while the frame is focused. Without focus it only wakes
     * every 500 ms to check again. The loop has no exit condition, so it runs for as long as its
     * thread lives.
     */
    Runnable transitionPainterRunnable = new Runnable() {
        public void run() {
            while (true) {
                if (frame.isFocused()) {
                    try {
                        // If the sleep is interrupted, the thread yields and carries on. The loop
                        // does not stop.
                        Thread.sleep(50);
                    } catch (Exception e) {
                        Thread.yield();
                    }
                    simplePreviewPanel.repaint();
                    detailedPreviewPanel.repaint();
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        Thread.yield();
                    }
                }
            }
        }

    };

    boolean showStopForSound = true;


    public SlideShowTransitionEditor(ApplicationFrame frame, EditingPanel editingPanel,
            SlideSorter sorter) {
        super(frame, editingPanel);
        this.sorter = sorter;
        loadTransitions();
        createSimplePanel();
        createDetailedPanel();
        startPreviewPanels();
    }

    /**
     * Marked as a daemon so the endless painter loop does not keep the application running after
     * other threads finish. Daemon status must be set before start.
     */
    private void startPreviewPanels() {
        transitionPainter = new Thread(transitionPainterRunnable,
                "TransitionPainter");
        transitionPainter.setDaemon(true);
        transitionPainter.start();
    }

    /**
     * Orders transitions by their localized names, using natural string order, so the list matches
     * the current language.
     */
    public static class TransitionComparator implements Comparator {
        NaturalStringComparator nsc = new NaturalStringComparator();

        public int compare(Object lhs, Object rhs) {
            return nsc.compare(((Transition) lhs).getLocalizedName(),
                    ((Transition) rhs).getLocalizedName());
        }

    }

    /**
     * Fills the transition box in sorted order, skipping null entries. Each transition's locale is
     * updated before it is added, because the comparator sorts on the localized name. Since the
     * TreeSet drops entries that compare equal, two transitions with the same localized name leave
     * only the first one in the list.
     */
    private void loadTransitions() {
        Transition[] transitions = TransitionManager.getTransitions(true,false,new int[1]);
        TreeSet set = new TreeSet(new TransitionComparator());
        for (int i = 0; i < transitions.length; i++) {
            if (transitions[i] != null) {
                transitions[i].updateLocale(Strings.getDefaultStrings()
                        .getLocale());
                set.add(transitions[i]);
            }
        }
        transitions = (Transition[]) set.toArray(new Transition[set.size()]);
        transitionNameBox.removeAllItems();
        for (int i = 0; i < transitions.length; i++) {
            transitionNameBox.addItem(transitions[i]);
        }

        // Fills the option box to match whatever transition is selected after the box is filled,
        // so both boxes start out consistent.
        SlideShow.updateTransitionOptions((Transition) transitionNameBox.getSelectedItem(),transitionOptionBox);

        // The listeners are attached only after the boxes are filled, so filling them does not
        // reach detailedTransitionListener and write to the settings.
        transitionNameBox.addActionListener(detailedTransitionListener);
        transitionOptionBox.addActionListener(detailedTransitionListener);
    }

    /**
     * Lays out a two-column grid with labels in column 0 at zero weight and controls in column 1
     * taking the extra width. The preview sits in row 2.
     */
    private void createDetailedPanel() {
        detailedPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = normalInsets;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        LocalizedLabel transitionNameLabel = new LocalizedLabel(Strings
                .getDefaultStrings(), "SlideShow.TransitionName");
        transitionNameLabel.setFont(preferedFont);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.;
        detailedPanel.add(transitionNameLabel, gbc);

        transitionNameBox.setFont(preferedFont);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.;
        detailedPanel.add(transitionNameBox, gbc);

        LocalizedLabel transitionOptionLabel = new LocalizedLabel(Strings
                .getDefaultStrings(), "SlideShow.TransitionOption");
        transitionOptionLabel.setFont(preferedFont);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.;
        detailedPanel.add(transitionOptionLabel, gbc);

        transitionOptionBox.setFont(preferedFont);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.;
        detailedPanel.add(transitionOptionBox, gbc);

        LocalizedLabel previewLabel = new LocalizedLabel(Strings
                .getDefaultStrings(), "SlideShow.TransitionPreview");
        previewLabel.setFont(preferedFont);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0.;
        // NORTHWEST keeps the preview label level with the top of the taller preview beside it
        // rather than centered on it.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        detailedPanel.add(previewLabel, gbc);


        JPanel previewContainer = wrapPreviewPanel(detailedPreviewPanel);

        gbc.gridx = 1;
        gbc.gridy = 2;
        // Fill NONE keeps the preview at the fixed size set in wrapPreviewPanel instead of
        // stretching with the column.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        detailedPanel.add(previewContainer, gbc);

        // Registering under DETAILED_PANEL_KEY is what lets the edit button's showPanel call find
        // this panel later.
        editingPanel.registerPanel(detailedPanel, 
                DETAILED_PANEL_KEY, Strings.getDefaultStrings(), 
                DETAILED_PANEL_KEY,
                DETAILED_PANEL_KEY);

    }
    
        /**
         * Builds two rows stacked vertically by BoxLayout. The first row holds the label, the
         * preset toolbar and the edit button; the second holds the preview. The rows are added to
         * simplePanel without constraints, and c is only used inside each row's own GridBagLayout.
         */
        private void createSimplePanel() {
        // The vertical border shrinks from 10 to 2 pixels in low-resolution mode.
        int borderHeight = 10;
        if (Application.LOW_RESOLUTION_MODE)
            borderHeight = 2;

        simplePanel.setBorder(BorderFactory.createEmptyBorder(borderHeight, 0,
                borderHeight, 0));
        simplePanel.setLayout(new BoxLayout(simplePanel, BoxLayout.Y_AXIS));
        GridBagConstraints c = new GridBagConstraints();

        JPanel firstRow = new JPanel(new GridBagLayout());
        JPanel secondRow = new JPanel(new GridBagLayout());


        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        simplePanel.add(firstRow);

        c.gridx = 0;
        c.gridy = 1;
        simplePanel.add(secondRow);

        LocalizedLabel transitionNameLabel = new LocalizedLabel(Strings
                .getDefaultStrings(), "SlideShow.TransitionName");
        transitionNameLabel.setFont(preferedFont);

        c.insets = normalInsets;
        c.gridx = 0;
        c.gridy = 0;
        // Weight 1 on the label gives it the spare width of the first row, keeping the toolbar and
        // edit button at their preferred sizes.
        c.weightx = 1.;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.LINE_START;
        firstRow.add(transitionNameLabel, c);

        // Button inset is 4 on Mac and 1 elsewhere.
        int inset = 1;
        if (OSTricks.usingMac)
            inset = 4;

        // Icons are loaded from resources next to the SlideSorter class. The localization keys are
        // the constants above.
        motionBlendButton = new LocalizedToolbarButton(new ImageIcon(SlideSorter.class
                .getResource("resources/buttonTransitionBlend.png")), null,
                "Blend", inset, false, false, 
                Strings.getDefaultStrings(),
                MOTION_BLEND_KEY);

        circleButton = new LocalizedToolbarButton(new ImageIcon(SlideSorter.class
                .getResource("resources/buttonTransitionCircle.png")), null,
                "Circle", inset, false, false, 
                Strings.getDefaultStrings(),
                CIRCLE_KEY);

        pushButton = new LocalizedToolbarButton(new ImageIcon(SlideSorter.class
                .getResource("resources/buttonTransitionPush.png")), null,
                "Push", inset, false, false, 
                Strings.getDefaultStrings(),
                PUSH_KEY);

        splitButton = new LocalizedToolbarButton(new ImageIcon(SlideSorter.class
                .getResource("resources/buttonTransitionSplit.png")), null,
                "Split", inset, false, false, 
                Strings.getDefaultStrings(),
                SPLIT_KEY);

        motionBlendButton.addActionListener(simpleTransitionListener);
        circleButton.addActionListener(simpleTransitionListener);
        pushButton.addActionListener(simpleTransitionListener);
        splitButton.addActionListener(simpleTransitionListener);

        Toolbar toolbar = new Toolbar();
        toolbar.add(motionBlendButton);
        toolbar.add(circleButton);
        toolbar.add(pushButton);
        toolbar.add(splitButton);

        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 0.;
        firstRow.add(toolbar, c);

        editButton = new LocalizedButton(Strings.getDefaultStrings(), "SlideShow.EditTransition");
        editButton.addActionListener(simpleTransitionListener);
        editButton.setFont(preferedFont);
        // On Mac the edit button gets PadButtonUI and its border is cleared.
        if (OSTricks.usingMac) {
            editButton.setUI(new PadButtonUI());
            editButton.setBorder(null);
        }

        c.gridx = 2;
        c.gridy = 0;
        firstRow.add(editButton, c);

        JPanel previewContainer = wrapPreviewPanel(simplePreviewPanel);

        c.insets = normalInsets;
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The preview is the only component in the second row and is centered there with no fill,
        // so it keeps its fixed size.
        secondRow.add(previewContainer, c);

        simplePanel.setOpaque(false);
        previewContainer.setOpaque(false);

        editButton.setToolTipText(new LocalizedString.Basic(Strings
                .getDefaultStrings(), "SlideShow.EditTransitionTip"));
    }

    /**
     * Wraps a preview in a lowered etched border. The preview is 80 pixels square, or 50 in
     * low-resolution mode; setting the minimum size as well stops the layout from shrinking it
     * below that. The 1x1 GridLayout makes the preview fill the container inside the border.
     */
    private JPanel wrapPreviewPanel(SlideShow.TransitionPreviewPanel previewPanel) {
        JPanel previewContainer = new JPanel(new GridLayout(1, 1, 2, 2));
        previewContainer.setBorder(BorderFactory.createEtchedBorder(
                EtchedBorder.LOWERED));
        int preferredSize = 80;
        if (Application.LOW_RESOLUTION_MODE)
            preferredSize = 50;
        previewPanel.setPreferredSize(new Dimension(preferredSize,preferredSize));
        previewPanel.setMinimumSize(new Dimension(preferredSize,preferredSize));
        previewContainer.add(previewPanel);
        return previewContainer;
    }


    /**
     * Shown only in slide mode, and only when the output format is not the web.
     */
    public boolean shouldShow() {
        // A null mode gives false before equals is called. Both the slide mode and a non-web
        // output format are required.
        return (frame.getMode() != null && frame.getMode().equals(
                "MDI_APPLICATION_FRAME_SLIDE_MODE") && sorter
                .getSlideShowSettings().getOutputFormat() != VisualCanvasSlideShowSettings.WEB_OUTPUT_FORMAT);
    }

    public boolean acceptsObject(Object obj) {
        // Any items on the list will work
        return true;
    }

    /**
     * Pushes the stored transition and option into the combo boxes, then syncs the preset buttons.
     */
    public void updatePanel() {
        Transition transition = sorter.getSlideShowSettings().getTransitionName();
        TransitionOption transitionOption = sorter.getSlideShowSettings().getTransitionOption();
        transitionNameBox.setSelectedItem(transition);
        transitionOptionBox.setSelectedItem(transitionOption);

        // With no stored transition, the preset buttons keep whatever selection they already had.
        if (transition == null) {
            // Nothing to highlight in the toolbar.
            return;
        }
        transition.getKey();
        // Each preset button is selected only when the stored transition equals its preset. A
        // transition chosen from the detailed list that matches none of the four leaves every
        // button deselected.
        if (transition.equals(BricTransitionRenderer.MOTION_BLEND)) {
            motionBlendButton.setSelected(true);
        } else {
            motionBlendButton.setSelected(false);
        }
        if (transition.equals(BricTransitionRenderer.CIRCLE)) {
            circleButton.setSelected(true);
        } else {
            circleButton.setSelected(false);
        }
        if (transition.equals(BricTransitionRenderer.PUSH)) {
            pushButton.setSelected(true);
        } else {
            pushButton.setSelected(false);
        }
        if (transition.equals(BricTransitionRenderer.SPLIT)) {
            splitButton.setSelected(true);
        } else {
            splitButton.setSelected(false);
        }
     }
    }
