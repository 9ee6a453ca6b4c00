/*
 * Modal dialog that lists first each movie type a movie toolkit can write, then each further type
 * an exporter offers, remembering which exporter owns each added type. The Settings button and the
 * description line go to that exporter, or to MovieUtilities when the type has none. Export asks
 * for a destination file and runs the export on a new thread while a progress dialog shows; a user
 * cancel ends quietly, other runtime failures are logged and shown, and the progress dialog is
 * finished in every case.
 */
package com.t4l.animation.export;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.t4l.UserCancelledException;
import com.t4l.animation.Animation;
import com.t4l.animation.MovieUtilities;
import com.t4l.error.ErrorManager;
import com.t4l.io.MiscFileDialog;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackPanel;
import com.t4l.swing.MessageDialog;
import com.t4l.util.Strings;

/**
 * Exports an animation through the movie toolkits or the exporters (animated GIF, and JMF's
 * "avi" when no toolkit writes it): the user picks the type, may change its settings, and
 * chooses where to save it.
 */
public class AnimationExportDialog extends JDialog {
	/** The movie types offered when a movie toolkit can write them. */
	static final String[] MOVIE_TYPES = { "mov", "avi", "dvc", "mpg4" };

	/** The exporters, for the types no movie toolkit writes. */
	static AnimationExporter[] exporters = { new GifAnimationExporter(), new JMFAnimationExporter() };

	JFrame frame;
	Animation animation;
	/** The exporter of each type; types the movie toolkits write have none. */
	Hashtable exporterOf = new Hashtable();
	JComboBox types = new JComboBox();
	JLabel description = new JLabel(" ");

	public AnimationExportDialog(JFrame frame, Animation animation) {
		super(frame, Strings.getDefaultStrings().get("AnimationExportDialog.Title"), true);
		this.frame = frame;
		this.animation = animation;
		Strings s = Strings.getDefaultStrings();
		// The toolkits are set up before they are asked which types they can write.
		MovieUtilities.initialize();
		for (int i = 0; i < MOVIE_TYPES.length; i++)
			if (MovieUtilities.isAvailable(MOVIE_TYPES[i]))
				types.addItem(MOVIE_TYPES[i]);
		for (int i = 0; i < exporters.length; i++) {
			String[] t = exporters[i].getMovieTypes();
			for (int k = 0; k < t.length; k++) {
				// A type already listed is skipped, so toolkits win over exporters and an earlier
				// exporter over a later one; a skipped type gets no entry in exporterOf.
				if (((DefaultComboBoxModel) types.getModel()).getIndexOf(t[k]) == -1) {
					types.addItem(t[k]);
					exporterOf.put(t[k], exporters[i]);
				}
			}
		}
		// Takes effect only when gif is in the list, since a non-editable combo box ignores an
		// item it does not hold; it runs before the listener is added, so it does not call
		// describe.
		types.setSelectedItem("gif");
		types.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				describe();
			}
		});
		JButton settings = new JButton(s.get("AnimationExportDialog.Settings")), export = new JButton(s.get("AnimationExportDialog.Export")),
				close = new JButton(s.get("AnimationExportDialog.Close"));
		settings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String type = getMovieType();
				AnimationExporter exporter = (AnimationExporter) exporterOf.get(type);
				// A type with an exporter is edited only when that exporter allows it; a type
				// without one goes to MovieUtilities with null settings.
				if (exporter != null) {
					if (exporter.isMovieTypeEditable(type))
						exporter.editMovieType(type, AnimationExportDialog.this.frame, AnimationExportDialog.this.animation, PreferenceManager.roaming);
				} else
					MovieUtilities.changeMovieSettings(type, null, AnimationExportDialog.this.frame, AnimationExportDialog.this.animation, true);
				// Refreshes the text, as the new settings may change the description.
				describe();
			}
		});
		export.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel(s.get("AnimationExportDialog.Type")));
		top.add(types);
		top.add(settings);
		description.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		buttons.add(export);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(description, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		describe();
		pack();
		setLocationRelativeTo(frame);
	}

	String getMovieType() {
		return (String) types.getSelectedItem();
	}

	void describe() {
		AnimationExporter exporter = (AnimationExporter) exporterOf.get(getMovieType());
		if (exporter != null) {
			Object[] d = exporter.getMovieTypeDescription(getMovieType(), PreferenceManager.roaming);
			// Shows the first two entries of the exporter's description, joined by a semicolon.
			description.setText(d[0] + "; " + d[1]);
		} else {
			// A space rather than empty text keeps the label's height, so pack leaves room for
			// later descriptions.
			description.setText(" ");
		}
	}

	/** Asks where to save, then exports on a worker thread with a progress dialog. */
	void export() {
		final String type = getMovieType();
		final AnimationExporter exporter = (AnimationExporter) exporterOf.get(type);
		// A null file means the user chose none, and nothing is exported.
		final File file = MiscFileDialog.saveFileDialog(null, frame, animation.getName(), type);
		if (file == null)
			return;
		final FeedbackPanel monitor = new FeedbackPanel("", 0, 100);
		monitor.createDialog(frame, Strings.getDefaultStrings().get("AnimationExportDialog.Exporting"), 300);
		// The export runs off the event thread so the progress dialog can repaint and respond
		// meanwhile.
		new Thread("Exporting animation") {
			public void run() {
				try {
					if (exporter != null)
						exporter.exportMovie(animation, type, monitor, file, PreferenceManager.roaming);
					else
						MovieUtilities.exportMovie(animation, monitor, type, null, false, file);
				} catch (UserCancelledException e) {
				} catch (RuntimeException e) {
					ErrorManager.println(e);
					MessageDialog.showErrorDialog(frame, e.getLocalizedMessage());
				} finally {
					// Runs on success, cancel and failure alike, so the progress dialog never
					// stays open.
					monitor.finish();
				}
			}
		}.start();
	}
}
