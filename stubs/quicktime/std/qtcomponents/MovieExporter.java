/*
 * Imitates an export component whose only setting is the video compressor: settings round-trip as
 * plain text, a modal Swing dialog chooses the compressor, and export rewrites the movie's frames
 * into it.
 */
package quicktime.std.qtcomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.StdQTException;
import quicktime.std.image.CodecNameList;
import quicktime.std.image.ImageDescription;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;

/**
 * Stand-in for QuickTime for Java's MovieExporter. Its settings are the text "video=<compressor
 * name>" (Animation unless set); toFile writes the stand-in's container with the video frames in
 * that compressor, and records the exporter's type.
 */
public class MovieExporter extends QTObject {
	int subType;
	String video = "Animation";

	public MovieExporter(int subType) {
		this.subType = subType;
	}

	public AtomContainer getExportSettingsFromAtomContainer() {
		return new AtomContainer(("video=" + video).getBytes());
	}

	public void setExportSettingsFromAtomContainer(AtomContainer settings) {
		String s = new String(settings.getBytes());
		if (s.startsWith("video="))
			video = s.substring(6);
	}

	/** The settings dialog; true when it was cancelled. */
	public boolean doUserDialog(Movie movie, Track track, int start, int duration) {
		final JDialog dialog = new JDialog((java.awt.Frame) null, "Export Settings", true);
		CodecNameList codecs = new CodecNameList(1);
		final JComboBox box = new JComboBox();
		for (int i = 0; i < codecs.getCount(); i++)
			box.addItem(codecs.getNth(i).getTypeName());
		box.setSelectedItem(video);
		final boolean[] ok = new boolean[1];
		JButton okButton = new JButton("OK"), cancel = new JButton("Cancel");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok[0] = true;
				dialog.setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		JPanel row = new JPanel(new FlowLayout());
		row.add(new JLabel("Video compressor:"));
		row.add(box);
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(cancel);
		buttons.add(okButton);
		dialog.getContentPane().add(row, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		dialog.dispose();
		if (ok[0])
			video = (String) box.getSelectedItem();
		return !ok[0];
	}

	/**
	 * Track, start and duration are ignored here: the whole movie is written and recompressed,
	 * whereas QuickTime's exporter limits its output to the given track and time span.
	 */
	public void toFile(QTFile file, Movie movie, Track track, int start, int duration) throws QTException {
		movie.write(file, subType);
		Movie copy = Movie.fromFile(OpenMovieFile.asRead(file));
		CodecNameList codecs = new CodecNameList(1);
		for (int t = 1; t <= copy.getTrackCount(); t++) {
			Media m = copy.getIndTrack(t).getMedia();
			ImageDescription to = null;
			for (int i = 0; i < m.descriptions.size(); i++) {
				if (!(m.descriptions.get(i) instanceof ImageDescription))
					continue;
				ImageDescription d = (ImageDescription) m.descriptions.get(i);
				for (int c = 0; c < codecs.getCount(); c++) {
					if (codecs.getNth(c).getTypeName().equals(video) && codecs.getNth(c).getCType() != d.getCType()) {
						try {
							BufferedImage image = d.decode((byte[]) m.samples.get(i));
							if (to == null)
								to = new ImageDescription(codecs.getNth(c).getCType(), image.getWidth(), image.getHeight());
							m.samples.set(i, to.encode(image));
							m.descriptions.set(i, to);
						} catch (java.io.IOException e) {
							throw new StdQTException(-8961);
						}
					}
				}
			}
		}
		copy.write(file, subType);
	}
}
