/*
 * Shows and stores the animated GIF export settings. The constructor lays out the controls and
 * loads each one from the prefs, with a default. showDialog wraps the panel in a dialog, and save
 * writes every control back only when OK is pressed. The loop count is kept as one int in which
 * 65535 means looping forever, so the Loop Forever box and the loops spinner share that one value.
 */
package com.t4l.animation.export;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.t4l.prefs.PreferenceManager;
import com.t4l.util.Strings;

/**
 * The settings of animated GIF export: the palette (grays, basic or optimized, its number of
 * colours and how many frames it is taken from), diffusion and the loop count, kept in the prefs
 * under "default.gifAnimationExport.*".
 */
public class GifAnimationPanel extends JPanel {
	/**
	 * Prefix of every pref key this panel reads and writes, e.g.
	 * "default.gifAnimationExport.colors".
	 */
	static final String KEY = "default.gifAnimationExport.";

	PreferenceManager prefs;
	Strings strings = Strings.getDefaultStrings();
	JRadioButton grays = new JRadioButton(strings.get("GifAnimationPanel.Grays")),
			basic = new JRadioButton(strings.get("BasicPalete")),
			optimized = new JRadioButton(strings.get("GifAnimationPanel.Optimized"));
	/**
	 * The loops spinner stops at 65534, so its own value can never collide with 65535, the stored
	 * value for looping forever.
	 */
	JSpinner colors = new JSpinner(new SpinnerNumberModel(256, 4, 256, 1)),
			colorFromFrames = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1)),
			loops = new JSpinner(new SpinnerNumberModel(1, 1, 65534, 1));
	JCheckBox diffusion = new JCheckBox(strings.get("GifAnimationPanel.Diffusion")),
			forever = new JCheckBox(strings.get("LoopForever"));
	/**
	 * Set by the OK listener and read by showDialog once the dialog has closed.
	 */
	int result;

	public GifAnimationPanel(PreferenceManager prefs) {
		// One column, with one row per added control, in the order of the add calls below.
		super(new GridLayout(0, 1));
		this.prefs = prefs;
		ButtonGroup group = new ButtonGroup();
		group.add(grays);
		group.add(basic);
		group.add(optimized);
		add(grays);
		add(basic);
		add(optimized);
		add(row(strings.get("GifAnimationPanel.Colors"), colors));
		add(row(strings.get("GifAnimationPanel.ColorFromFrames"), colorFromFrames));
		add(diffusion);
		add(forever);
		add(row(strings.get("GifAnimationPanel.Loops"), loops));
		grays.setSelected(prefs.getBoolean(KEY + "grays", false));
		basic.setSelected(prefs.getBoolean(KEY + "basic", false));
		optimized.setSelected(prefs.getBoolean(KEY + "optimized", true));
		colors.setValue(new Integer(prefs.getInt(KEY + "colors", 256)));
		colorFromFrames.setValue(new Integer(prefs.getInt(KEY + "colorFromFrames", 1)));
		diffusion.setSelected(prefs.getBoolean(KEY + "diffusion", false));
		// A stored 65535 checks Loop Forever and leaves the spinner at 1; any other value, e.g. 3,
		// leaves the box unchecked and shows 3.
		int loop = prefs.getInt(KEY + "loop", 65535);
		forever.setSelected(loop == 65535);
		loops.setValue(new Integer(loop == 65535 ? 1 : loop));
	}

	static JPanel row(String label, JSpinner spinner) {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(new JLabel(label));
		row.add(spinner);
		return row;
	}

	/** Saves the settings in the prefs. */
	void save() {
		prefs.setBoolean(KEY + "grays", grays.isSelected());
		prefs.setBoolean(KEY + "basic", basic.isSelected());
		prefs.setBoolean(KEY + "optimized", optimized.isSelected());
		prefs.setInt(KEY + "colors", ((Integer) colors.getValue()).intValue());
		prefs.setInt(KEY + "colorFromFrames", ((Integer) colorFromFrames.getValue()).intValue());
		prefs.setBoolean(KEY + "diffusion", diffusion.isSelected());
		// Forever wins over the spinner: with the box checked, 65535 is stored whatever the
		// spinner shows.
		prefs.setInt(KEY + "loop", forever.isSelected() ? 65535 : ((Integer) loops.getValue()).intValue());
	}

	/** Shows the panel in a dialog with OK and Cancel; 1 after OK (the settings saved), else 0. */
	public int showDialog(JFrame parent, String title, boolean modal, boolean resizable) {
		final JDialog dialog = new JDialog(parent, title, modal);
		dialog.setResizable(resizable);
		JButton ok = new JButton(strings.get("okButton")), cancel = new JButton(strings.get("cancelButton"));
		// Reset on each call, so a Cancel or a closed window after an earlier OK still returns 0.
		result = 0;
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
				result = 1;
				dialog.dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancel);
		buttons.add(ok);
		dialog.getContentPane().add(this, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// A modal dialog blocks here until OK or Cancel disposes it, so result then holds the
		// button's outcome; a non-modal one returns at once, before any click, with 0.
		dialog.setVisible(true);
		return result;
	}
}
