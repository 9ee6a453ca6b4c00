package com.t4l.qt;

import java.io.File;
import java.util.Vector;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.Movie;
import quicktime.std.qtcomponents.MovieExporter;
import quicktime.util.QTUtils;

import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackMonitor;

/**
 * Helpers over QuickTime for Java: files, movies and movie exporters.
 */
public class MiscQT {
	/** The exporter type of each file type that can be written. */
	static final String[][] EXPORTER_TYPES = { { "mov", "MooV" }, { "avi", "VfW " }, { "dvc", "dvc!" }, { "mpg4", "mpg4" }, { "m4v", "mpg4" } };

	/** The file as QuickTime sees it. */
	public static QTFile getQTFile(File file, boolean forReading) {
		return new QTFile(file);
	}

	public static Movie readMovie(File file) throws QTException {
		return Movie.fromFile(OpenMovieFile.asRead(getQTFile(file, true)));
	}

	/**
	 * The exporter for a file type. Its settings are stored under settings, or under
	 * "qtexporter.&lt;type&gt;" when that is null; stored settings are loaded into it, and when
	 * prompt is true the user edits them and, unless cancelled, they are stored again.
	 */
	public static MovieExporter getMovieExporter(String type, String settings, boolean prompt, Vector disposables,
			PreferenceManager prefs) throws QTException {
		String subType = null;
		for (int i = 0; i < EXPORTER_TYPES.length; i++)
			if (EXPORTER_TYPES[i][0].equalsIgnoreCase(type))
				subType = EXPORTER_TYPES[i][1];
		if (subType == null)
			throw new IllegalArgumentException("No movie exporter for " + type);
		MovieExporter exporter = new MovieExporter(QTUtils.toOSType(subType));
		disposables.add(exporter);
		String key = settings == null ? "qtexporter." + type : settings;
		String stored = prefs.getString(key, null);
		if (stored != null)
			exporter.setExportSettingsFromAtomContainer(new AtomContainer(stored.getBytes()));
		if (prompt && !exporter.doUserDialog(null, null, 0, 0))
			prefs.setString(key, new String(exporter.getExportSettingsFromAtomContainer().getBytes()));
		return exporter;
	}

	/** Exports the whole movie into dest; a cancelled monitor ends it early. */
	public static void convertMovie(QTFile dest, Movie movie, FeedbackMonitor monitor, MovieExporter exporter, String options)
			throws QTException {
		if (monitor != null && monitor.isCancelled())
			return;
		exporter.toFile(dest, movie, null, 0, movie.getDuration());
	}

	/** QuickTime objects are released with their owners here, so there is nothing left to free. */
	public static void shutdown() {
	}
}
