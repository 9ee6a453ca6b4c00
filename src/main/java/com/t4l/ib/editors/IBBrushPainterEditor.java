/*
 * Drives the brush-mode side panel: a list of brush thumbnails, flat/3D toggle buttons, size and
 * softness sliders and a live preview, with each choice written to PreferenceManager.roaming.
 * getPanel builds the panel lazily and queues a background job that sets init and calls
 * updatePanel. Only then does updateSettings copy the stored preferences back into the controls.
 * While controls are set from code, adjustingControls is true so the toggle handler ignores the
 * events this causes. Color changes mark the thumbnails stale and repaint the preview, and
 * BrushPreview turns its fractional size into a document-space size using the canvas transform.
 */
package com.t4l.ib.editors;

import com.t4l.awt.MiscAWT;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.editor.Editor;
import com.t4l.ib.ImageBlender;
import com.t4l.ib.ImageBlenderPreview;
import com.t4l.ib.painttools.Painter;
import com.t4l.image.ImageUtilities;
import com.t4l.job.Job;
import com.t4l.job.JobManager;
import com.t4l.prefs.PreferenceManager;
import com.t4l.raster.paint.AbstractBrush;
import com.t4l.raster.paint.Brushes;
import com.t4l.swing.FixedJList;
import com.t4l.swing.FloatSlider;
import com.t4l.swing.ResourceLabel;
import com.t4l.swing.ResourceLabelListCellRenderer;
import com.t4l.util.ColorObservable;
import com.t4l.util.Strings;
import com.t4l.visual.VisualImage;
import com.t4l.visual.swing.VisualCanvasPanel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * Editor that only applies while the canvas is in brush mode and the leading selection is a
 * VisualImage (see acceptsObject).
 */
public class IBBrushPainterEditor extends Editor {

    /**
     * The four label texts are looked up once per instance from the default string table.
     */
    protected String BRUSH = Strings.getDefaultStrings().getString(
        "IBBrushPainterEditor.Brush"); //$NON-NLS-1$
    String BRUSHSIZE =
        Strings.getDefaultStrings().getString("IBBrushPainterEditor.Size"); //$NON-NLS-1$
    String BRUSHSOFTNESS =
        Strings.getDefaultStrings().getString("IBBrushPainterEditor.Softness"); //$NON-NLS-1$
    String BRUSHCYCLECOLOR =
        Strings.getDefaultStrings().getString(
            "IBBrushPainterEditor.CycleColors"); //$NON-NLS-1$

    /**
     * Edge length in pixels of every brush thumbnail, shared by the label previews and updateIcon.
     */
    int brushIconSize = 32;

    JList list;
    DefaultListModel model;
    JScrollPane scrollingList;
    BrushPreview brushPreview;
    FloatSlider size;
    FloatSlider softness;
    JCheckBox colorCycle;
    JToggleButton flatButton;
    JToggleButton threedButton;
    ResourceLabelListCellRenderer resourceLabelListCellRenderer;
    BrushResourceLabel[] labels;

    /**
     * Maps brush name to its AbstractBrush; filled once by loadBrushes and also used to resolve
     * the name stored under type_pref.
     */
    Hashtable brushesHash;
    /**
     * Paint used for thumbnails; updateBrushes(true) sets it to null, and it is replaced with gray
     * or the current color before drawing.
     */
    Paint iconPaint = Color.gray;

    /**
     * True while code rather than the user changes the controls; the flat/3D handler returns at
     * once while it is set, so it doesn't write preferences back.
     */
    private boolean adjustingControls = false;
    int mode; //current mode to act like

    /**
     * abstract_size_pref holds the 0..1 slider fraction, size_pref the derived size in document
     * units from BrushPreview.recalculate, type_pref the selected brush name, and softness_pref a
     * fraction from 0.01 to 1.
     */
    protected static String abstract_size_pref = "abstract_brush_size"; //$NON-NLS-1$
    protected static String size_pref = "brush_size"; //$NON-NLS-1$
    protected static String type_pref = "brush_type"; //$NON-NLS-1$
    protected static String softness_pref = "brush_softness"; //$NON-NLS-1$

    SimplePanel simplePanel;
    ApplicationFrame appFrame;

    /**
     * Passing the frame's selection model to Editor makes getLeadingSelection follow the frame's
     * selection; no controls exist until getPanel runs.
     */
    public IBBrushPainterEditor(ApplicationFrame appFrame) {
        super(appFrame.getSelectionModel());
        this.appFrame = appFrame;
    }

    /**
     * Hook for subclasses: when false, the softness label and slider are left out of the layout,
     * though the slider is still created and updated.
     */
    protected boolean showSoftnessControls() {
        return true;
    }

    /**
     * Brush shown in the preview and used to decide whether softness is enabled; null until the
     * list selection or updateSettings sets it.
     */
    AbstractBrush currentBrush = null;

    /**
     * Built once by getPanel; its constructor also assigns the outer editor's list, model,
     * sliders, buttons and preview fields, so those are null before then.
     */
    class SimplePanel extends JPanel {

        /**
         * Shared by both toggle buttons: stores brush_3D, then enables softness for flat only if
         * the current brush supports it (or always when none is chosen), disables it for 3D, and
         * rebuilds thumbnails.
         */
        ActionListener actionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                if (adjustingControls) {
                    return;
                }
                // Set before touching any control so events caused by the changes below re-enter
                // and return early.
                adjustingControls = true;

                Object obj = e.getSource();

                if (obj == flatButton) {

                    PreferenceManager.roaming.setBoolean("brush_3D", false); //$NON-NLS-1$

                    if (currentBrush != null) {
                        softness.setEnabled(currentBrush.hasSoftness());
                    } else {
                        softness.setEnabled(true);
                    }

                    updateBrushes(true);
                } else if (obj == threedButton) {

                    PreferenceManager.roaming.setBoolean("brush_3D", true); //$NON-NLS-1$
                    softness.setEnabled(false);
                    updateBrushes(true);
                }
                //end if for each radiobutton
                adjustingControls = false;
                repaint();
            }
        };

        Hashtable brushImages = new Hashtable();
        Hashtable brush3DImages = new Hashtable();

        public SimplePanel() {
            super(new GridBagLayout());
            brushPreview = new BrushPreview();

            model = new DefaultListModel();
            list = new FixedJList(model);
            // Two-column renderer that draws each BrushResourceLabel's preview, with decorations
            // and the unselected frame turned off.
            resourceLabelListCellRenderer = new ResourceLabelListCellRenderer.Columns(
                2);
            resourceLabelListCellRenderer.setPaintDecorations(false);
            resourceLabelListCellRenderer.setPaintUnselectedFrame(false);
            list.setCellRenderer(resourceLabelListCellRenderer);

            // A row count of -1 with HORIZONTAL_WRAP lets cells wrap to fill the width instead of
            // a fixed number of rows.
            list.setVisibleRowCount(-1);

            list.setValueIsAdjusting(true);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            // Acts only once the selection settles: stores the brush name, resolves it in
            // brushesHash and syncs the buttons and softness slider. For example, a brush with
            // has3D and get3D both true selects the 3D button and disables softness.
            list.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    if (e.getValueIsAdjusting() == false) {
                        JList list = (JList) e.getSource();

                        // Each cell is a BrushResourceLabel whose getName returns the brush name,
                        // the key into brushesHash.
                        JLabel l = (JLabel) list.getSelectedValue();

                        PreferenceManager.roaming.setString(type_pref,
                            l.getName());
                        currentBrush = (AbstractBrush) brushesHash.get(l
                            .getName());

                        boolean h3 = currentBrush.has3D();

                        threedButton.setEnabled(h3);

                        if (h3) {
                            flatButton.setSelected(!currentBrush.get3D());
                            threedButton.setSelected(currentBrush.get3D());

                            softness.setEnabled(!currentBrush.get3D()
                                && currentBrush.hasSoftness());
                        } else {
                            flatButton.setSelected(true);
                            threedButton.setSelected(false);

                            softness.setEnabled(currentBrush.hasSoftness());
                        }

                        //grey out the 3d button if the paint isn't a plain color

                        Paint p = ColorObservable.immediate.getColor();

                        // 3D is switched off and disabled whenever the current paint is not a
                        // plain Color.
                        if (!(p instanceof Color)) {
                            PreferenceManager.roaming.setBoolean("brush_3D",
                                false); //$NON-NLS-1$
                            flatButton.setSelected(true);
                            threedButton.setEnabled(false);

                            softness.setEnabled(currentBrush.hasSoftness());
                        }

                        brushPreview.repaint();
                    }
                }
            });

            // Needs the model created above, and must run before the scroll pane is sized and
            // scrolled to the selection.
            loadBrushes();

            scrollingList = new JScrollPane(list,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            // Preferred, minimum and maximum size are all pinned to 80x120, so the GridBagLayout
            // can neither grow nor shrink the list.
            scrollingList.validate();
            Dimension d = scrollingList.getPreferredSize();
            d.width = 80;
            d.height = 120;
            scrollingList.setPreferredSize(d);
            scrollingList.setMinimumSize(d);
            scrollingList.setMaximumSize(d);
            scrollingList.validate();
            scrollListSelectionToVisible(scrollingList);

            // A 0..1 fraction of the preview diameter; each change goes through
            // BrushPreview.setSize, which stores it and recomputes the document-space size.
            size = new FloatSlider(0, 1);
            size.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    float v = size.getFloatValue();
                    brushPreview.setSize(v);
                }
            });

            // The slider shows 1..100, while the preference holds the value divided by 100; for
            // example, 40 is stored as 0.4, and updateSettings multiplies by 100 when restoring.
            softness = new FloatSlider(1, 100);
            softness.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    float v = softness.getFloatValue() / 100;
                    PreferenceManager.roaming.setFloat(softness_pref, v);
                    brushPreview.repaint();
                }
            });

            // The stored flag is the opposite of the checkbox state, and updateSettings inverts it
            // again when restoring, so the two stay consistent. The box is only visible when
            // showColorCycle returns true.
            colorCycle = new JCheckBox(BRUSHCYCLECOLOR);
            colorCycle.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    PreferenceManager.roaming.setBoolean("brush_colorcycle", !(colorCycle.isSelected())); //$NON-NLS-1$
                    brushPreview.repaint();
                }
            });

            ImageIcon flatBrushIcon = ImageUtilities.getIcon(ImageBlender.class
                .getResource("resources/panelFlatBrush.png")); //$NON-NLS-1$
            ImageIcon threedBrushIcon = ImageUtilities.getIcon(ImageBlender.class
                .getResource("resources/panel3dBrush.png")); //$NON-NLS-1$
            flatButton = new JToggleButton(flatBrushIcon);
            threedButton = new JToggleButton(threedBrushIcon);
            flatButton.addActionListener(actionListener);
            threedButton.addActionListener(actionListener);
            flatButton.setOpaque(false);
            threedButton.setOpaque(false);
            flatButton.setRolloverEnabled(true);
            threedButton.setRolloverEnabled(true);
            // The group makes flat and 3D mutually exclusive.
            ButtonGroup g = new ButtonGroup();
            g.add(flatButton);
            g.add(threedButton);

            JToolBar weeToolbar = new JToolBar();
            weeToolbar.setFloatable(false);
            weeToolbar.setBackground(ImageBlender.LIGHT_ORANGE);

            weeToolbar.add(flatButton);
            weeToolbar.add(threedButton);

            MiscAWT.tintPanel(weeToolbar, ImageBlender.LIGHT_ORANGE);

            // Rows: brush label and toolbar; list and preview (the only row with weighty, so it
            // takes spare height); size; then softness if shown.
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.NONE;
            c.insets = normalInsets;
            //first row
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.anchor = GridBagConstraints.WEST;
            c.gridwidth = 1;
            add(new JLabel(BRUSH), c);
            c.gridx++;

            c.fill = GridBagConstraints.NONE;
            add(weeToolbar, c);

            c.gridx = 0;
            c.weighty = 1;
            c.weightx = 0.3;
            c.gridy++;
            c.fill = GridBagConstraints.BOTH;
            add(scrollingList, c);
            c.gridx++;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1;

            // The preview gets zero insets so it fills its whole cell.
            c.insets = new java.awt.Insets(0, 0, 0, 0);
            add(brushPreview, c);

            c.insets = normalInsets;

            c.gridx = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.gridy++;
            c.fill = GridBagConstraints.NONE;
            add(new JLabel(BRUSHSIZE), c);
            c.gridx++;
            c.fill = GridBagConstraints.HORIZONTAL;
            add(size, c);

            if (showSoftnessControls()) {
                c.gridx = 0;
                c.weightx = 0;
                c.gridy++;
                c.fill = GridBagConstraints.NONE;
                add(new JLabel(BRUSHSOFTNESS), c);
                c.gridx++;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1;
                add(softness, c);
            }

            // Delayed color notices may arrive off the event thread, so the refresh is posted with
            // invokeLater and skipped until the init job has run.
            ColorObservable.delayed.addObserver(new Observer() {

                public void update(Observable observable, Object obj) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            if (!init) {
                                return;
                            }

                            updateSettings();
                        }
                    });
                }
            });
        }

        /**
         * Run on a new thread by updateBrushes: applies the stored 3D flag to each brush, resets
         * softness to 0 and marks each label stale so getPreview redraws it on the next list
         * paint. Exceptions are printed, and the panel repaints either way.
         */
        Runnable updateBrushesRunnable = new Runnable() {

            public void run() {

                try {
                    for (int i = 0; i < labels.length; i++) {
                        BrushResourceLabel l = labels[i];
                        AbstractBrush ab = l.brush;

                        boolean b3d = PreferenceManager.roaming.getBoolean(
                            "brush_3D", false); //$NON-NLS-1$

                        ab.set3D(b3d);
                        ab.setSoftness(0);
                        l.setUpdated(false);
                    }

                    list.repaint();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                repaint();
            }
        };
    }

    /**
     * Returns without work when a canvas exists and is not in brush mode. forceUpdate clears
     * iconPaint, and each call starts a fresh thread for the label reset, so simplePanel must
     * already exist.
     */
    private void updateBrushes(boolean forceUpdate) {
        VisualCanvasPanel vcp = appFrame.getVisualCanvasPanel();
        if (vcp != null && vcp.getMode() != ImageBlenderPreview.BRUSH_MODE) {
            return;
        }

        if (forceUpdate) {
            iconPaint = null;
        }

        Thread t = new Thread(simplePanel.updateBrushesRunnable);
        t.start();
    }

    /**
     * Renders the brush into a pooled temporary image, erases the target's top-left brushIconSize
     * square, and draws the brush over it. Flat brushes get softness 0.05 first.
     */
    private void updateIcon(BufferedImage image, AbstractBrush brush) {

        if (iconPaint == null) {
            iconPaint = Color.gray;
        }

        if (!brush.get3D()) {
            brush.setSoftness(.05f);
        }

        BufferedImage brushImage = ImageUtilities.checkoutImage(brushIconSize,
            brushIconSize, BufferedImage.TYPE_INT_ARGB);
        brush.getImage(brushImage, iconPaint);

        Graphics2D g = image.createGraphics();
        Painter.setQuality(g, 1);
        Color c = g.getColor();
        Composite comp = g.getComposite();
        // With AlphaComposite.Clear, fillRect erases the square to transparent whatever the paint;
        // the old composite is restored before the brush image is drawn on top.
        g.setComposite(AlphaComposite.Clear);
        g.setPaint(iconPaint);

        g.fillRect(0, 0, brushIconSize, brushIconSize);

        g.setComposite(comp);
        g.setColor(c);

        g.drawImage(brushImage, 0, 0, null);
        g.dispose();

        // Returns the checked-out image to the pool; it must not be used after this.
        ImageUtilities.checkinImage(brushImage);
    }

    public boolean shouldShow() {
        Object obj = getLeadingSelection();
        return acceptsObject(obj);
    }

    /**
     * True only when a canvas exists, it is in BRUSH_MODE and obj is a VisualImage; a null obj
     * gives false.
     */
    public boolean acceptsObject(Object obj) {
        VisualCanvasPanel vcp = appFrame.getVisualCanvasPanel();

        if (vcp == null) {
            return false;
        }

        int mode = vcp.getMode();

        if (mode == ImageBlenderPreview.BRUSH_MODE) {
            return obj instanceof VisualImage;
        }

        return false;
    }

    /**
     * Hook for subclasses; the default false hides the color-cycle checkbox.
     */
    protected boolean showColorCycle() {
        return false;
    }

    /**
     * Set by the job from getPanel and by updatePanel; updateSettings and the delayed color
     * observer do nothing while it is false.
     */
    boolean init = false; //initialze the first time it's shown

    /**
     * Does work only while brushesHash is null, so later calls leave the list as it is. It creates
     * one label per brush, ordered by name, and refills the model in that order.
     */
    private void loadBrushes() {

        if (brushesHash == null) {
            Vector brushes = new Vector();

            brushes.clear();
            brushesHash = Brushes.getBrushes();

            for (Enumeration e = brushesHash.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                brushes.add(key);
            }

            // Hashtable key order is not defined, so the names are sorted to give a stable
            // alphabetical list.
            Collections.sort(brushes);

            labels = new BrushResourceLabel[brushes.size()];

            for (int i = 0; i < labels.length; i++) {
                AbstractBrush brush = (AbstractBrush) brushesHash.get(brushes
                    .get(i));
                labels[i] = new BrushResourceLabel(brush);
            }

            model.removeAllElements();
            for (int i = 0; i < labels.length; i++) {
                model.add(i, labels[i]);
            }

            return;
        }
    }

    /**
     * List cell that pairs a brush with its own pooled thumbnail image. The thumbnail is redrawn
     * lazily: setUpdated(false) marks it stale and getPreview renders it again on the next
     * request.
     */
    class BrushResourceLabel extends ResourceLabel {

        AbstractBrush brush;
        BufferedImage preview;

        boolean updated = false;

        public BrushResourceLabel(AbstractBrush brush) {
            this.brush = brush;

            preview = ImageUtilities.checkoutImage(brushIconSize,
                brushIconSize, BufferedImage.TYPE_INT_ARGB, true);
        }

        /**
         * The brush name is both the brushesHash key and the value stored under type_pref; the
         * selection listener and updateSettings rely on it.
         */
        public String getName() {
            return brush.getName();
        }

        public Object getObject() {
            return brush;
        }

        public BufferedImage getPreview() {
            if (!updated) {
                updateIcon();
            }

            return preview;
        }

        protected boolean _isContainer() {
            return false;
        }

        /**
         * Draws the brush into preview with the current immediate color and stores that color in
         * the shared iconPaint; flat brushes get softness 0.05 before drawing.
         */
        public boolean updateIcon() {
            if (iconPaint == null) {
                iconPaint = Color.gray;
            }

            iconPaint = ColorObservable.immediate.getColor();
            if (!brush.get3D()) {
                brush.setSoftness(.05f);
            }

            brush.getImage(preview, iconPaint);

            updated = true;
            return true;
        }

        public void setUpdated(boolean updated) {
            this.updated = updated;
        }

        public boolean isUpdated() {
            return true;
        }
    }

    /**
     * Copies preferences into the controls. It returns early before init, when the editor
     * shouldn't show, or without a canvas. A stored brush name missing from brushesHash falls back
     * to Brushes.DEFAULT_BRUSH.
     */
    protected void updateSettings() {
        if (!init) {

            return;
        }

        if (!shouldShow()) {
            return;
        }

        loadBrushes();

        VisualCanvasPanel vcp = appFrame.getVisualCanvasPanel();
        if (vcp == null) {
            return;
        }

        mode = vcp.getMode();

        adjustingControls = true;

        String s = PreferenceManager.roaming.getString(type_pref,
            Brushes.DEFAULT_BRUSH);
        currentBrush = (AbstractBrush) brushesHash.get(s);
        if (currentBrush == null) {
            s = Brushes.DEFAULT_BRUSH;
            currentBrush = (AbstractBrush) brushesHash.get(s);
        }

        // Scans the model for the label named s, selects it and syncs the buttons and softness
        // slider in the same way as the selection listener.
        for (int i = 0; i < list.getModel().getSize(); i++) {
            JLabel l = (JLabel) list.getModel().getElementAt(i);

            if (l.getName().equals(s)) {
                list.setSelectionInterval(i, i);

                list.getCellBounds(i, i);

                currentBrush = (AbstractBrush) brushesHash.get(l
                    .getName());

                boolean h3 = currentBrush.has3D();

                threedButton.setEnabled(h3);

                if (h3) {
                    flatButton.setSelected(!currentBrush.get3D());
                    threedButton.setSelected(currentBrush.get3D());

                    softness.setEnabled(!currentBrush.get3D()
                        && currentBrush.hasSoftness());
                } else {
                    flatButton.setSelected(true);
                    threedButton.setSelected(false);

                    softness.setEnabled(currentBrush.hasSoftness());
                }
            }
        }

        // Each restore step has its own try, so a failure in one leaves the others running. The
        // size defaults to 0.125, and setSize also rewrites size_pref.
        try {
            float f = PreferenceManager.roaming.getFloat(abstract_size_pref,
                0.125f);
            size.setFloatValueSafely(f);
            brushPreview.setSize(f);
        } catch (Exception e) {
        }
        try {
            // The stored fraction is scaled by 100 to fit the slider's range.
            float f2 = PreferenceManager.roaming.getFloat(softness_pref,
                Brushes.DEFAULT_SOFTNESS);
            softness.setFloatValue(f2 * 100);
        } catch (Exception e) {
        }
        try {
            boolean b = PreferenceManager.roaming.getBoolean(
                "brush_colorcycle", true); //$NON-NLS-1$
            colorCycle.setSelected(!b);
        } catch (Exception e) {
        }

        // The stored 3D flag overrides the button state set from the brush in the loop above.
        // Softness stays enabled only for flat mode, and also needs a brush with softness when one
        // is chosen.
        try {
            boolean b2 = PreferenceManager.roaming.getBoolean("brush_3D", false); //$NON-NLS-1$

            flatButton.setSelected(!b2);
            threedButton.setSelected(b2);

            if (currentBrush != null) {
                softness.setEnabled(!b2 && currentBrush.hasSoftness());
            } else {
                softness.setEnabled(!b2);
            }

        } catch (Exception e) {
        }

        //grey out the 3d button if the paint isn't a plain color

        Paint p = ColorObservable.immediate.getColor();

        // A paint that is not a plain Color forces flat mode: the preference is cleared, flat is
        // selected and the 3D button is disabled.
        if (!(p instanceof Color)) {
            PreferenceManager.roaming.setBoolean("brush_3D", false); //$NON-NLS-1$
            flatButton.setSelected(true);
            threedButton.setEnabled(false);

            if (currentBrush != null) {
                softness.setEnabled(currentBrush.hasSoftness());
            } else {
                softness.setEnabled(true);
            }
        }

        colorCycle.setVisible(showColorCycle());

        // Cleared before the thumbnail refresh so later user actions are handled again.
        adjustingControls = false;

        updateBrushes(true);
    }

    /**
     * Queued once by getPanel; once it is non-null, later calls don't queue another.
     */
    Job job = null;

    /**
     * Returns the same panel on every call, building it the first time. The first call before init
     * also queues a priority-50 job that waits about 10 ms, sets init and calls updatePanel.
     */
    public JPanel getPanel() {
        if (simplePanel == null) {
            simplePanel = new SimplePanel();
        }

        if (!init && job == null) {
            job = new Job() {

                public void run() {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e)
                    {
                        // If the sleep is interrupted, the job yields instead and goes on.
                        Thread.yield();
                    }

                    init = true;
                    updatePanel();
                }

                public int getPriority() {
                    return 50;
                }
            };

            JobManager.background.addJob(job);
        }

        return simplePanel;
    }

    /**
     * Marks the editor initialized and runs updateSettings once a canvas exists.
     */
    public void updatePanel() {
        init = true;

        if (!init) {

            return;
        }

        VisualCanvasPanel vcp = appFrame.getVisualCanvasPanel();
        if (vcp == null) {
            return;
        }

        updateSettings();
    }

    /**
     * Registered on ColorObservable.immediate by BrushPreview. On each color change it repaints
     * the preview and marks every thumbnail stale, so each is redrawn in the new color on the next
     * list paint.
     */
    Observer colorObserver = new Observer() {

        public void update(Observable observable, Object updated) {
            if (observable instanceof ColorObservable) {

                brushPreview.repaint();

                int s = model.getSize();
                for (int i = 0; i < s; i++) {
                    BrushResourceLabel l = (BrushResourceLabel) model
                        .getElementAt(i);
                    l.setUpdated(false);
                }

                list.repaint();
            }
        }
    };

    /**
     * Square preview whose size field is a 0..1 fraction of its diameter; clicking or dragging
     * sets that fraction, and resizing or a magnification change recomputes the document size.
     */
    class BrushPreview extends JPanel {

        float size = 1;
        /**
         * Pixels taken from the smaller panel side to get the diameter; the white background
         * square is PADDING larger than the diameter.
         */
        int PADDING = 22;

        /**
         * When the canvas magnification changes, the same on-screen size maps to a different
         * document size, so size_pref is recomputed.
         */
        PropertyChangeListener propertyListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                String s = e.getPropertyName();

                if (s.equals("magnification")) //$NON-NLS-1$
                {
                    recalculate();
                }
            }
        };

        /**
         * Adds propertyListener to a canvas once, using the client property as a marker so
         * repeated document changes add no duplicates. The constructor calls it directly with a
         * null event.
         */
        ChangeListener docListener = new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                VisualCanvasPanel vcp = appFrame.getVisualCanvasPanel();

                if (vcp == null) {
                    return;
                }

                Boolean b = (Boolean) vcp.getClientProperty("handled_brush_preview"); //$NON-NLS-1$

                if (b == null) {
                    vcp.addPropertyChangeListener(propertyListener);
                    vcp.putClientProperty("handled_brush_preview", Boolean.TRUE); //$NON-NLS-1$

                }
            }
        };

        /**
         * Measures the larger of |dx| and |dy| from the center, clamps it to the radius and
         * divides by the radius. Example: 100x100 panel, diameter 77, r = 77/2 = 38 by integer
         * division; a click at (70,55) gives k = 20 and size 20/38 ≈ 0.53.
         */
        MouseInputListener mouseListener = new MouseInputAdapter() {

            public void mousePressed(MouseEvent e) {

                int dx = e.getX() - getWidth() / 2;
                int dy = e.getY() - getHeight() / 2;

                if (dx < 0) {
                    dx = -dx;
                }

                if (dy < 0) {
                    dy = -dy;
                }

                float k = dx;

                if (dy > k) {
                    k = dy;
                }

                float r = getDiameter() / 2;

                if (k > r) {
                    k = r;
                }

                setSize(k / r);
                // Reads back the abstract_size_pref that setSize just wrote and moves the size
                // slider to match.
                updateSettings();
            }

            public void mouseDragged(MouseEvent e) {
                mousePressed(e);
            }
        };

        Border border = new EtchedBorder();

        public BrushPreview() {
            ColorObservable.immediate.addObserver(colorObserver);

            appFrame.getSimpleDocumentManager().addChangeListener(docListener);
            docListener.stateChanged(null);

            addMouseListener(mouseListener);
            addMouseMotionListener(mouseListener);

            addComponentListener(new ComponentListener() {

                public void componentHidden(ComponentEvent e) {
                }

                public void componentMoved(ComponentEvent e) {
                }

                public void componentResized(ComponentEvent e) {
                    recalculate();
                }

                public void componentShown(ComponentEvent e) {
                }
            });
        }

        /**
         * Smaller panel side minus 1 and PADDING, e.g. 100x80 gives min(77, 57) = 57; it can be
         * zero or negative on a tiny panel.
         */
        public int getDiameter() {
            int diameter = Math.min(getWidth() - 1 - PADDING, getHeight() - 1 - PADDING);

            return diameter;
        }

        /**
         * Overloads rather than replaces Component.setSize. It stores the fraction under
         * abstract_size_pref and derives size_pref from it.
         */
        public void setSize(float f) {
            size = f;

            PreferenceManager.roaming.setFloat(abstract_size_pref, f);
            recalculate();
        }

        /**
         * The pixel size is size*diameter+1, divided by the canvas X scale to give document units.
         * Example: size 0.5 with diameter 77 gives 39.5 px, stored as 19.75 at scale 2. Nothing is
         * stored without a canvas.
         */
        private void recalculate() {
            float v = size * getDiameter() + 1;

            VisualCanvasPanel vcp = appFrame.getVisualCanvasPanel();

            if (vcp == null) {
                return;
            }

            AffineTransform transform = vcp.calculateTransform();
            v /= transform.getScaleX();

            PreferenceManager.roaming.setFloat(size_pref, v);
            repaint();
        }

        /**
         * Scales the brush outline so its larger side equals size*diameter, and centers it on a
         * white square with an etched border. A 3D brush gets its rendered image drawn over it; a
         * very light flat color gets a gray outline.
         */
        public void paint(Graphics g) {
            super.paint(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.gray);

            int diameter = getDiameter();
            int backgroundDiameter = diameter + PADDING;

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

            // With no brush chosen, only the panel background is painted.
            if (currentBrush == null) {
                return;
            }
            Shape currentBrushOutline = currentBrush.getOutline();
            Rectangle2D currentBrushBounds = MiscAWT.getBounds(currentBrushOutline,
                null, null);

            float maxSize = (float) Math.max(currentBrushBounds.getWidth(),
                currentBrushBounds.getHeight());
            // Example: outline bounds of 10x20, diameter 77 and size 0.5 give ratio 77/20*0.5 =
            // 1.925, so the outline is about 38.5 px tall.
            float ratio = diameter / maxSize * size;

            // The floor keeps the outline from shrinking to nothing when size is 0.
            if (ratio < 0.01f) {
                ratio = 0.01f;
            }

            AffineTransform transform = new AffineTransform(ratio,
                0, 0, ratio, 0, 0);
            currentBrushOutline = transform
                .createTransformedShape(currentBrushOutline);
            currentBrushBounds = MiscAWT.getBounds(currentBrushOutline, null, null);

            g2.setColor(Color.white);
            g2.fillRect(getWidth() / 2 - backgroundDiameter / 2, getHeight()
                / 2 - backgroundDiameter / 2, backgroundDiameter,
                backgroundDiameter);

            g2.setColor(Color.lightGray);
            border.paintBorder(this, g2, getWidth() / 2
                - backgroundDiameter / 2, getHeight() / 2
                - backgroundDiameter / 2, backgroundDiameter, backgroundDiameter);

            // center the scaled outline in the panel
            g2.translate(-currentBrushBounds.getX() + getWidth() / 2
                - currentBrushBounds.getWidth() / 2.0 + 0.5, -currentBrushBounds
                .getY() + getHeight() / 2
                - currentBrushBounds.getHeight() / 2.0 + 0.5);
            Paint currentColor = ColorObservable.immediate.getColor();
            // Any paint fills the outline. Non-Color paints have been switched to flat mode by the
            // settings code.
            g2.setPaint(currentColor);
            g2.fill(currentBrushOutline);

            // A pooled image sized to the scaled bounds (+1 to cover fractions) is rendered in the
            // current color, stretched over the bounds, then returned to the pool.
            if (currentBrush.get3D()) {
                BufferedImage brushImage = ImageUtilities.checkoutImage((int)(currentBrushBounds.getWidth()+1),(int)(currentBrushBounds.getHeight()+1));
 
                brushImage = currentBrush.getImage(brushImage, ColorObservable.immediate.getColor());
                g2.drawImage(brushImage,
                    (int)currentBrushBounds.getX(),
                    (int)currentBrushBounds.getY(),
                    (int)currentBrushBounds.getMaxX(),
                    (int)currentBrushBounds.getMaxY(),          
                    0,
                    0,
                    brushImage.getWidth(),
                    brushImage.getHeight(),
                    null);
                
                ImageUtilities.checkinImage(brushImage);
            }
            else if (currentColor instanceof Color)
            {
                // outline very light colors so they stay visible on the white background
                float[] rgb = ((Color) currentColor).getRGBColorComponents(null);
                
                // Compares against 2.5 out of a maximum of 3. For example, white (3.0) and (0.9,
                // 0.85, 0.8) = 2.55 get outlined, while yellow (1, 1, 0) = 2.0 does not.
                if (rgb[0] + rgb[1] + rgb[2] > 2.5)
                {
                    g2.setColor(new Color(220,220,220));
                    g2.draw(currentBrushOutline);
                }
            }
        }
    }
}
