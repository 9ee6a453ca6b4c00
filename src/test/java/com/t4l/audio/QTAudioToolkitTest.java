/*
 * Drives QTAudioToolkit and QTControllerTimeline with real files: WAV clips from QTUtilsTest.wav,
 * a MIDI file built here, and a text file that is not audio. One toolkit, created after a stub
 * Application, is shared by every test. The tests cover clip facts, deleting a range, playback
 * from a position with progress events, stopping, and the controller's play, end and seek
 * behaviour. They also drive the controller's main program through its file dialog and record
 * through the Record Sound dialog, whose buttons a background thread presses. Several tests poll
 * with sleeps because playback and dialogs run on other threads.
 */
package com.t4l.audio;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.BeforeClass;
import org.junit.Test;

import quicktime.std.movies.Movie;

import com.t4l.Application;
import com.t4l.event.ProgressEvent;
import com.t4l.io.MiscIO;
import com.t4l.qt.MiscQT;
import com.t4l.qt.QTUtilsTest;

public class QTAudioToolkitTest {
	/**
	 * Created once in start(), after the stub Application, and shared by every test.
	 */
	static QTAudioToolkit toolkit;

	@BeforeClass
	public static void start() throws Exception {
		// Constructed for its effect only; the toolkit is created after it.
		new Application.StubApplication("QTAudioToolkitTest");
		toolkit = new QTAudioToolkit();
	}

	/**
	 * Writes a sequence at 24 ticks per quarter note with note 60 on at tick 0 and off at tick 48,
	 * two beats later, so the toolkit sees a music clip.
	 */
	static File midi() throws Exception {
		Sequence s = new Sequence(Sequence.PPQ, 24);
		javax.sound.midi.Track t = s.createTrack();
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 48));
		File f = new File("target/home/tune.mid");
		// Type 0 is the single-track MIDI file format, which fits the one track made above.
		MidiSystem.write(s, 0, f);
		return f;
	}

	@Test(timeout = 30000)
	public void clipFactsAndDeletingARange() throws Exception {
		// A 1.5 second WAV; its natural duration must come back within 0.01 s.
		AudioEntry clip = toolkit.createAudioEntry(QTUtilsTest.wav("facts.wav", 1.5), "facts");
		assertEquals(1.5, toolkit.getNaturalDuration(clip), 0.01);
		assertEquals("sound", toolkit.getDataType(clip));
		assertEquals("music", toolkit.getDataType(toolkit.createAudioEntry(midi(), "tune")));
		// A file that is not audio still gives an entry, but with duration -1, no data type, and
		// playClip returning false.
		AudioEntry bad = toolkit.createAudioEntry(new File("pom.xml"), "text");
		assertEquals(-1, toolkit.getNaturalDuration(bad), 0);
		assertNull(toolkit.getDataType(bad));
		assertFalse(toolkit.playClip(bad, -1, 0, 0, 1, 1, null));

		// Cutting a 0.5 s range at 0.5 s from the 1.5 s clip leaves 1.0 s. The call is expected to
		// block for at least a second and to turn the clip into a .mov file.
		long started = System.currentTimeMillis();
		assertTrue(toolkit.deleteClip(clip, 0.5, 0.5));
		assertTrue(System.currentTimeMillis() - started >= 1000);
		assertTrue(clip.getFile().getName().endsWith(".mov"));
		assertEquals(1.0, toolkit.getNaturalDuration(clip), 0.01);
		assertEquals(1.0, clip.getDuration(), 0.01); // the entry measures the movie too
	}

	@Test
	public void playsFromThePositionWithProgressAndStops() throws Exception {
		AudioEntry clip = toolkit.createAudioEntry(QTUtilsTest.wav("play.wav", 0.6), "play");
		final Movie[] movie = new Movie[1];
		final Vector fractions = new Vector(); // each event's fraction
		ChangeListener listener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The event source is the playing movie, kept so that its rate can be checked
				// after stop().
				movie[0] = (Movie) e.getSource();
				fractions.add(new Double(((ProgressEvent) e).getFraction()));
			}
		};
		// A fraction of -1 marks the end-of-play event, which the loop below waits for.
		Double end = new Double(-1);
		// Starts at 0.3 s of the 0.6 s clip, so the first fraction should be near 0.5.
		assertTrue(toolkit.playClip(clip, -1, 0.3, 0, 0.6, 1, listener));
		// Polls up to 100 times at 20 ms, about two seconds, for the end event.
		for (int i = 0; i < 100 && (fractions.isEmpty() || !fractions.lastElement().equals(end)); i++)
			Thread.sleep(20);
		assertEquals(0.5, ((Double) fractions.get(0)).doubleValue(), 0.1); // started half way
		// Fractions must never decrease; the last entry is left out because it is the -1 end
		// marker.
		for (int i = 1; i < fractions.size() - 1; i++)
			assertTrue(((Double) fractions.get(i)).doubleValue() >= ((Double) fractions.get(i - 1)).doubleValue());
		// Waits after the end to catch any second end event.
		Thread.sleep(300);
		assertEquals(fractions.size() - 1, fractions.indexOf(end)); // one end event, the last

		// Plays again from the start and stops after the first event. No end event may follow,
		// even after the clip's length has passed.
		fractions.clear();
		toolkit.playClip(clip, -1, 0, 0, 0.6, 1, listener);
		for (int i = 0; i < 100 && fractions.isEmpty(); i++)
			Thread.sleep(10);
		assertTrue(toolkit.stop(clip));
		Thread.sleep(800); // longer than the clip
		assertFalse(fractions.contains(end));
		// Stopping leaves the movie at rate 0.
		assertEquals(0, movie[0].getRate(), 0);

		// The toolkit keeps its movies in the static movies collection until shutdown() empties
		// it.
		assertFalse(QTAudioToolkit.movies.isEmpty());
		toolkit.shutdown();
		assertTrue(QTAudioToolkit.movies.isEmpty());
	}

	@Test
	public void theControllerPlaysToTheEndAndSeeks() throws Exception {
		// A half-second movie read straight from a WAV, without the toolkit.
		final Movie movie = MiscQT.readMovie(QTUtilsTest.wav("controller.wav", 0.5));
		final QTControllerTimeline controller = new QTControllerTimeline(movie);
		Thread.sleep(300); // built before its window opens: it must not dispose itself
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.getContentPane().add(controller);
				frame.pack();
				frame.setVisible(true);
				controller.play.doClick();
			}
		});
		// Clicking Play on the event dispatch thread sets the rate to 1 at once.
		assertEquals(1, movie.getRate(), 0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertTrue(controller.timeline.getWidth() > 100); // the layout after Stop keeps the time line
			}
		});
		// Polls about two seconds for playback to stop. Then the button reads Play again, the time
		// line is at index 100 and the label shows 100 / 100.
		for (int i = 0; i < 100 && movie.getRate() != 0; i++)
			Thread.sleep(20);
		assertEquals(0, movie.getRate(), 0);
		assertEquals("Play", controller.play.getText());
		assertEquals(100, controller.timeline.getIndex());
		assertTrue(controller.isAncestorOf(controller.label));
		assertEquals("100 / 100", controller.label.getText());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				controller.play.doClick(); // at the end: back to the start
				controller.timeline.setIndex(50); // the user moves the knob
			}
		});
		// Play pressed at the end rewinds rather than plays, so the rate stays 0. Moving the time
		// line to index 50 of 100 puts the movie at half its duration.
		assertEquals(0, movie.getRate(), 0);
		assertEquals(movie.getDuration() / 2, movie.getTime());
		frame.dispose();
	}

	/** The program asks for a sound in the file dialog, as a user answers it, and shows it in a controller. */
	@Test
	public void theControllerProgramShowsTheChosenSound() throws Exception {
		System.setProperty("sun.awt.disableGtkFileDialogs", "true"); // the AWT dialog takes keys without a window manager
		File sound = File.createTempFile("controller", ".wav");
		MiscIO.copyFile(QTUtilsTest.wav("program.wav", 0.5), sound);
		// System.out is swapped to capture what the program prints; the finally block restores it
		// and deletes the temporary file.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// main runs on its own thread so this thread can type the path into its file dialog.
		new Thread() {
			public void run() {
				QTControllerTimeline.main(new String[0]);
			}
		}.start();
		QTControllerTimeline shown = null;
		try {
			com.t4l.Dialogs.type(sound.getPath());
			// Polls up to 100 times at 100 ms for a showing JFrame that holds a controller.
			for (int n = 0; n < 100 && shown == null; n++) {
				Thread.sleep(100);
				java.awt.Frame[] f = java.awt.Frame.getFrames();
				for (int i = 0; i < f.length; i++)
					if (f[i].isShowing() && f[i] instanceof JFrame)
						shown = (QTControllerTimeline) com.t4l.Dialogs.find(((JFrame) f[i]).getContentPane(), QTControllerTimeline.class, null);
			}
		} finally {
			System.setOut(out);
			sound.delete();
		}
		// The program is expected to print the chosen file's name followed by true.
		assertTrue(printed.toString(), printed.toString().contains(sound.getName() + " true"));
		// Duration in time-scale units times 1000, divided by the time scale, gives milliseconds;
		// a 0.5 s sound gives 500.
		assertEquals(500, shown.movie.getDuration() * 1000 / shown.movie.getTimeScale());
	}

	/** Presses the buttons of the recording dialog in turn; a recording lasts 400 ms. */
	static void press(final String[] buttons) {
		// Runs on its own thread so it can press the buttons while the test thread is inside
		// record().
		new Thread() {
			public void run() {
				try {
					java.awt.Dialog dialog = com.t4l.Dialogs.showing("Record Sound");
					for (int i = 0; i < buttons.length; i++) {
						final javax.swing.AbstractButton b = com.t4l.Dialogs.button(dialog, buttons[i]);
						// Each click runs on the event dispatch thread and finishes before the
						// next button is looked up.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								b.doClick();
							}
						});
						// The 400 ms sleep after Record sets roughly how long the recording lasts.
						if (buttons[i].equals("Record"))
							Thread.sleep(400);
					}
				} catch (Exception e) {
					// Errors are only printed, since nothing joins this thread.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** The capture line is the stand-in mixer's, installed for the tests. */
	@Test
	public void recordsFromTheCaptureLine() throws Exception {
		JFrame host = new JFrame();
		press(new String[] { "Record", "Stop", "OK" });
		AudioEntry recorded = toolkit.record(host);
		// A recording is named Recording. Its 400 ms length is accepted anywhere from 0.2 to 0.8 s
		// to allow for timing.
		assertEquals("Recording", recorded.getName());
		double seconds = toolkit.getNaturalDuration(recorded);
		assertTrue(seconds > 0.2 && seconds < 0.8);
		// Pressing only Cancel makes record throw UserCancelledException.
		press(new String[] { "Cancel" });
		try {
			toolkit.record(host);
			fail();
		} catch (com.t4l.UserCancelledException e) {
		}
	}
}
