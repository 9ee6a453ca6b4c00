/*
 * Shows modal message dialogs. The warning, question and error helpers take their titles and
 * button labels from Strings and pass them to the full showDialog. That method returns early when
 * the do-not-show-again preference is set. Otherwise it builds the dialog, blocks while the dialog
 * is modal and open, saves the check box, and returns the index of the pressed button. The OK and
 * do-not-show-again labels sit in static fields shared by every call, and only updateLocale
 * refreshes them.
 */
package com.t4l.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import com.t4l.Application;
import com.t4l.prefs.PreferenceManager;
import com.t4l.util.Strings;

/**
 * Modal message dialogs with a choice of buttons. A dialog given a do-not-show-again key has a
 * check box; once it was ticked (the roaming preference of that key is true), the dialog is not
 * shown again and answers 0.
 */
public class MessageDialog {
	public static final int WARNING_ICON = 0;
	public static final int ERROR_ICON = 1;
	public static final int INFORMATION_ICON = 2;

	/**
	 * Indexed by the icon constants: WARNING_ICON 0 picks the warning icon, ERROR_ICON 1 the error
	 * icon and INFORMATION_ICON 2 the information icon; any other value makes the lookup in
	 * showDialog throw ArrayIndexOutOfBoundsException.
	 */
	private static final String[] ICON_KEYS = { "OptionPane.warningIcon",
			"OptionPane.errorIcon", "OptionPane.informationIcon" };

	/**
	 * Read once when the class loads; updateLocale reads both again from
	 * Strings.getDefaultStrings(), so dialogs shown after a language change carry the new labels.
	 */
	private static String doNotShowAgainText = Strings.getDefaultStrings().get("MessageDialog.DoNotShowAgain");
	private static String okText = Strings.getDefaultStrings().get("okButton");

	public static void updateLocale(Locale l) {
		doNotShowAgainText = Strings.getDefaultStrings().get("MessageDialog.DoNotShowAgain");
		okText = Strings.getDefaultStrings().get("okButton");
	}

	public static int showWarningDialog(Frame owner, String message, String doNotShowAgainKey) {
		return showDialog(owner, Strings.getDefaultStrings().get("APPLICATION_WARNING_TITLE",
				Application.getApplicationName()), WARNING_ICON, message, null,
				new String[] { okText }, null, null, doNotShowAgainKey, true);
	}

	public static int showWarningDialog(Frame owner, String message) {
		return showWarningDialog(owner, message, null);
	}

	/**
	 * A warning with Cancel and OK (options 3): 0 for Cancel or a closed dialog, 1 for OK.
	 */
	public static int showWarningDialog(Frame owner, String message, int options) {
		// showDialog answers -1 when the window is closed without a button, and Math.max turns
		// that into 0, so closing reads the same as Cancel at index 0.
		return Math.max(0, showDialog(owner, Strings.getDefaultStrings().get("APPLICATION_WARNING_TITLE",
				Application.getApplicationName()), WARNING_ICON, message, null, new String[] {
				Strings.getDefaultStrings().get("cancelButton"), okText }, null, null, null, true));
	}

	/**
	 * A question with Cancel, No and Yes (options 1): 0 for Cancel or a closed dialog, 1 for No,
	 * 2 for Yes.
	 */
	public static int showQuestionDialog(Frame owner, String message, int options, String title) {
		return Math.max(0, showDialog(owner, title, WARNING_ICON, message, null, new String[] {
				Strings.getDefaultStrings().get("cancelButton"), Strings.getDefaultStrings().get("noButton"),
				Strings.getDefaultStrings().get("yesButton") }, null, null, null, true));
	}

	public static void showErrorDialog(Frame owner, String message) {
		showDialog(owner, Strings.getDefaultStrings().get("APPLICATION_ERROR_TITLE",
				Application.getApplicationName()), ERROR_ICON, message, null,
				new String[] { okText }, null, null, null, true);
	}

	public static int showDialog(Frame owner, String title, int icon, String text,
			String details, String[] buttons, Object a, Object b, String doNotShowAgainKey,
			boolean modal) {
		return showDialog(owner, title, icon, text, details, buttons, a, b, doNotShowAgainKey,
				modal, false);
	}

	/**
	 * Shows the dialog and, when modal, returns the index of the button pressed (-1 when it was
	 * closed otherwise).
	 */
	public static int showDialog(Frame owner, String title, int icon, String text,
			String details, String[] buttons, Object a, Object b,
			final String doNotShowAgainKey, boolean modal, boolean resizable) {
		// Checked before anything is built, so a suppressed dialog never appears and the answer 0
		// stands for its first button. That is OK for the single-button warning that passes a key.
		// Without roaming preferences the dialog is always shown.
		if (doNotShowAgainKey != null && PreferenceManager.roaming != null
				&& PreferenceManager.roaming.getBoolean(doNotShowAgainKey, false)) return 0;

		// When modal is true, setVisible below blocks the caller until a button or the window's
		// close control disposes the dialog.
		final JDialog dialog = new JDialog(owner, title, modal);
		dialog.setResizable(resizable);
		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(new JLabel((Icon) UIManager.get(ICON_KEYS[icon])), BorderLayout.WEST);
		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		textArea.setOpaque(false);
		textArea.setFont(UIManager.getFont("Label.font"));
		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.add(textArea, BorderLayout.NORTH);
		if (details != null) {
			JTextArea detailArea = new JTextArea(details, 6, 40);
			detailArea.setEditable(false);
			center.add(new JScrollPane(detailArea), BorderLayout.CENTER);
		}
		final JCheckBox doNotShowAgain = new JCheckBox(doNotShowAgainText);
		if (doNotShowAgainKey != null) center.add(doNotShowAgain, BorderLayout.SOUTH);
		content.add(center, BorderLayout.CENTER);

		// A one-slot array, because the anonymous listeners can only write through a final
		// reference; it stays -1 when the dialog closes without a button, and a non-modal dialog
		// returns at once with -1.
		final int[] choice = { -1 };
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < buttons.length; i++) {
			final int index = i;
			JButton button = new JButton(buttons[i]);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					choice[0] = index;
					dialog.dispose();
				}
			});
			buttonPanel.add(button);
			// The last button becomes the default, so Enter picks OK in the warnings and Yes in
			// the question, whose buttons run Cancel, No, Yes.
			if (i == buttons.length - 1) dialog.getRootPane().setDefaultButton(button);
		}
		content.add(buttonPanel, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);

		// The check box is read only after the dialog has closed, so ticking it counts however the
		// dialog was closed, by a button or by the window's own control.
		if (doNotShowAgainKey != null && doNotShowAgain.isSelected() && PreferenceManager.roaming != null)
			PreferenceManager.roaming.setBoolean(doNotShowAgainKey, true);
		return choice[0];
	}
}
