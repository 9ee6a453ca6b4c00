/*
 * Plays, measures, trims and records audio entries through QuickTime for Java, keeping one opened
 * Movie per entry in a static table keyed by the entry's unique ID. Every operation goes through
 * getMovie, which opens the QuickTime session on demand, reuses or rebuilds the cached movie, and
 * from then on skips any entry that has failed to load once. Playback is started by playClip,
 * which play can delay, and a watcher thread then polls the movie. stop ends playback by recording
 * a timestamp per file, which watchers and delayed starts compare with the time they were called.
 * The only timeline edit is deleteClip, which writes the result to a new temp file.
 */
package com.t4l.audio;

import com.t4l.UserCancelledException;
import com.t4l.error.ErrorManager;
import com.t4l.event.ProgressEvent;
import com.t4l.io.FileManager;
import com.t4l.qt.MiscQT;
import com.t4l.qt.QTMiddleMan;
import com.t4l.util.Strings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.event.ChangeListener;

import quicktime.QTException;
import quicktime.QTNullPointerException;
import quicktime.QTSession;
import quicktime.app.time.TaskAllMovies;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.StdQTConstants;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeRecord;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.MusicMedia;
import quicktime.std.movies.media.SoundMedia;

/**
 * An AudioToolkit implementation based upon the QuickTime for
 * Java package.
 */
public class QTAudioToolkit implements AudioToolkit,StdQTConstants {
  /**
   * Cache of FileMovieValue by Long unique ID; it is static, so every instance shares it, and
   * entries leave it only in deleteClip, in shutdown, or when getMovie finds that the entry's file
   * has changed.
   */
  static Hashtable movies = new Hashtable();
  /**
   * Entries whose movie failed to load; getMovie returns null for them from then on.
   */
  static Vector qtNonCompliantEntries = new Vector();

  /**
   * Fails with a RuntimeException before touching QuickTime when QTMiddleMan reports QTJ unusable;
   * otherwise the session is opened right away.
   */
  public QTAudioToolkit() throws QTException
  {
    if( !QTMiddleMan.isQTJavaWorking() )
      throw new RuntimeException("QTAudioToolkit will not load because QTMiddleMan suggests that QTJ is not correctly set up on this computer.");

    open();
  }

  /**
   * Remove <code>duration</code> seconds from audio file <code>audio</code>, starting at time <code>startTime</code>.
   * 
   * @returns true if the operation succeeded.
   */
  public boolean deleteClip( AudioEntry audio, double startTime, double duration )
  throws Exception
  {
    // Places the edit at least half a second after any earlier delayHalfSecond call on this
    // instance.
    delayHalfSecond();
    Throwable error = null;
    File newFile = null;
    try {
      Movie movie = getMovie(audio,false);

      int timeScale = movie.getTimeScale();
      // Seconds become ticks with rounding: startTime 1.5 at a time scale of 600 gives 900.5,
      // stored as 900.
      long st = (long)( ( startTime * timeScale ) + 0.5 );
      long dur = (long)( ( duration * timeScale ) + 0.5 );

      movie.setActive(false);
      movie.deleteSegment((int)st,(int)dur);
      newFile = FileManager.createTempFile(null,"audio","mov",true);
      QTFile qtFile = MiscQT.getQTFile(newFile,true);
      // Writes the edited movie to the new temp file, named after the entry.
      movie.flatten(0,qtFile,1414942532,-1,Integer.MIN_VALUE,-1,audio.getName());
      // The cached movie still refers to the old file, so it is dropped, stopped and disposed, and
      // the next getMovie opens newFile. Failures here are ignored because the edit has already
      // been saved.
      FileMovieValue movieValue = (FileMovieValue)movies.remove(new Long(audio.getUniqueID()));
      if( movieValue != null ) {
        try {
          movieValue.getMovie().stop();
          movieValue.getMovie().disposeQTObject();
          Movie.taskAll(500);
        } catch (Exception e) {
        }
      }
      audio.setFile(newFile);
    } catch (Throwable e) {
      error = e;
    }
    // Only Exceptions are rethrown; a Throwable that is not an Exception ends here and the method
    // still returns true.
    if( error != null && (error instanceof Exception) ) {
      throw (Exception)error;
    }
    // Two calls in a row hold the caller for about half a second after the edit, because the
    // second waits out the 500 ms the first has just started.
    delayHalfSecond();
    delayHalfSecond();
    return true;
  }

  /**
   * Release any resources.
   */
  public void shutdown()
  {
    // Cached movies are disposed only while a session is open; MiscQT.shutdown runs either way.
    if( QTSession.isInitialized() ) {
      for( Enumeration e = movies.keys(); e.hasMoreElements(); ) {
        Object key = e.nextElement();
        FileMovieValue movieValue = (FileMovieValue)movies.remove(key);
        try {
          movieValue.getMovie().stop();
          movieValue.getMovie().disposeQTObject();
        } catch (Exception e1) {
        }
      }
    }
    MiscQT.shutdown();
  }
  long delay = 50l;//how many milliseconds does playClip wait between updating sliders etc.  Default: 50

  /**
   * Plays a clip.  This does not mute other clips.
   * @param systemStartingTime The system time (as in currentTimeMillis) playback is measured from.  If negative, the current time is used.
   * @param pos the position to start from
   * @param rangeStart The starting edge of the range to play.
   * @param rangeStop The ending edge of the range to play.
   * @param rate The rate at which to play.
   * @param listener An optional change listener that will be notified after each block of time passes.
   * @return true if the command was successfully invoked.
   */
  public boolean playClip( AudioEntry audio, long systemStartingTime, double pos, double rangeStart, double rangeStop, float rate, final ChangeListener listener )
  throws Exception
  {
    Throwable error = null;
    try {
      // True looping, which restarts from zero, happens only when there is no listener. A looping
      // entry with a listener is still restarted by the watcher, but it keeps the given range
      // start.
      final boolean actualLooping = (listener == null && audio.isLooping());
      if( audio.isLooping() )
        rangeStop = Math.min(audio.getNaturalDuration(),rangeStop);
      if( actualLooping )
        rangeStart = 0;
      final double intervalStart = rangeStart;

      // A non-looping clip ends no later than its duration scaled by its rate; for example, a
      // duration of 4 s at rate 1.5 caps rangeStop at 6.
      if( !audio.isLooping() )
        rangeStop = Math.min(rangeStop,audio.getDuration()*audio.getRate());
      final double intervalStop = rangeStop;

      final Movie movie = getMovie(audio,false);
      if( movie == null )
        return false;

      // Folds a position past the end back into the range: with an interval of 0 to 10, a pos of
      // 25 becomes 5.
      while( pos > intervalStop ) {
        pos %= ( intervalStop - intervalStart );
      }

      double startTime = pos;
      // Playback runs from the position to the end of the interval.
      final double playLength = intervalStop - startTime;

      // calledAtTime is the mark that later stop calls are compared with; any stop recorded after
      // it ends this playback.
      final long calledAtTime = System.currentTimeMillis();
      if( systemStartingTime < 0 )
        systemStartingTime = calledAtTime;
      final long startedSystemTime = systemStartingTime;

      int timeScale = movie.getTimeScale();
      long ist = (long)( ( intervalStart * timeScale ) + 0.5 );
      long ien = (long)( ( intervalStop * timeScale ) + 0.5 );
      long st = (long)( (startTime * timeScale) + 0.5 );
      // The selection length is the shorter of the movie left after the interval start and the
      // interval itself, in ticks.
      long dur = Math.min( (movie.getDuration() - ist), (ien-ist) );
      movie.setSelection((int)ist,(int)dur);
      // Playback begins at the position asked for.
      movie.setTimeValue((int)st);

      movie.setRate(rate);
      movie.setPreferredRate(rate);

      final File file = audio.getFile();
      final int startTicks = (int)ist;

      // Polls the movie every delay ms, reports progress to the listener and restarts looping
      // entries. It runs until wall-clock progress reaches 99% or stop is called for the entry.
      Thread watcher = new Thread() {
        public void run()
        {
          try {
            boolean terminate = false;
            double realProgress = 0.0;
            if( actualLooping ) {
              // Wall-clock progress is elapsed seconds over the length being played; 3.5 s into a
              // 7 s play length gives 0.5.
              realProgress = ((System.currentTimeMillis() - startedSystemTime)/1000.0)/(audio.getDuration());
            }
            else {
              realProgress = ( (System.currentTimeMillis() - startedSystemTime)/1000.0)/playLength;
            }
            while( realProgress < 0.99 && (calledAtTime >= stopLastCalledAt(audio)) ) {

              try {

                terminate = false;

                double current = 0;
                double progress = 0;
                boolean outsideForcesTerminated = false;
                // Each pass of this loop lasts until the movie reaches the end of the interval or
                // a stop is recorded for the file.
                while( true ) {

                  if( terminate ) {
                    if( !terminate && listener != null )
                      listener.stateChanged( new ProgressEvent(movie) );
                    //a looping clip restarts from the start of the interval
                    if( audio.isLooping() ) {
                      if( actualLooping ) {
                        realProgress = ((System.currentTimeMillis() - startedSystemTime)/1000.0)/(audio.getDuration());
                      }
                      else {
                        realProgress = ( (System.currentTimeMillis() - startedSystemTime)/1000.0)/playLength;
                      }
                      // Restarts only if the overall time has not run out and no stop has come in
                      // meanwhile.
                      if( realProgress < 0.99f && calledAtTime >= stopLastCalledAt(audio) ) {
                        movie.setTimeValue(startTicks);
                        movie.start();
                      }
                    }
                    break;
                  }

                  // Compares against the file captured at start, so a stop is matched even if the
                  // entry's file has changed since.
                  outsideForcesTerminated = (calledAtTime < stopLastCalledAt(file));
                  if( outsideForcesTerminated ) {
                    terminate = true;
                  }
                  else {
                    current = (double)movie.getTime()/movie.getTimeScale();
                    // Fraction of the interval reached: with an interval of 2 to 12 s and the
                    // movie at 7 s, this is 0.5.
                    progress = (current - intervalStart) / (intervalStop-intervalStart);
                    if( Math.abs(progress) > 0.99 ) {
                      terminate = true;
                    }
                  }

                  try {
                    // Listener errors are printed and do not end the watcher.
                    if( (listener != null) && !outsideForcesTerminated ) {
                      if( terminate == true ) {
                        listener.stateChanged( new ProgressEvent(movie) );
                      } else {
                        listener.stateChanged( new ProgressEvent(movie,progress) );
                      }
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                  try {
                    Thread.sleep(delay);
                  } catch (Exception e1) {
                    Thread.yield();
                  }

                }
              }
              catch( QTNullPointerException npe )
              {
                //ignored
              }
              catch( StdQTException e1 ) {
                // This error code ends the pass like a normal finish; any other StdQTException
                // leaves the outer loop and is printed below.
                if( e1.errorCode() != -2010 ) {
                  throw e1;
                }
              }
              catch( Exception e ) {
                e.printStackTrace();
              }

              if( actualLooping ) {
                realProgress = ((System.currentTimeMillis() - startedSystemTime)/1000.0)/(audio.getDuration());
              }
              else {
                realProgress = ( (System.currentTimeMillis() - startedSystemTime)/1000.0)/playLength;
              }

            }

            //if a stop was not called, the movie still has to be stopped here.
            if( calledAtTime >= stopLastCalledAt(file) ) {
              try {
                movie.stop();
              } catch( QTNullPointerException npe ) {
              }
            }

          } catch (QTNullPointerException e) {
            ErrorManager.println(e);
          }
          catch( QTException qte )
          {
            qte.printStackTrace();
          }
          // Runs on every exit from the watcher and pairs with the addMovieAndStart call below.
          try {
            movie.setActive(false);
            TaskAllMovies.removeMovie();
          } catch( QTException qte ) {
            ErrorManager.println(qte);
          }
        }
      };
      movie.start();
      TaskAllMovies.addMovieAndStart();

      // When there is no listener and the entry does not loop, no watcher runs.
      if( listener != null || audio.isLooping() ) {
        watcher.start();
      }

    } catch( Throwable e ) { error = e; ErrorManager.println(e); }
    // Errors are logged before being rethrown; a Throwable that is not an Exception is only
    // logged, and true is returned.
    if( error != null && (error instanceof Exception) ) {
      throw (Exception)error;
    }
    return true;
  }

  /**
   * Get the datatype the specified audio entry may represent, if any.
   */
  public String getDataType( AudioEntry audio )
  {
    // Any failure, including a missing movie, yields null. Music outranks sound: the first music
    // track returns "music" at once, and otherwise any sound track gives "sound".
    try {
      Movie movie = getMovie(audio,false);
      boolean audioFound = false;
      for( int i=0; i<movie.getTrackCount(); i++ ) {
        Track track = movie.getIndTrack(i+1);
        Media media = track.getMedia();
        if( media instanceof SoundMedia )
          audioFound = true;
        if( media instanceof MusicMedia )
          return "music";
      }
      if( audioFound )
        return "sound";
    }
    catch( Exception e )
    {
    }
    return null;
  }

  long lastHalfSecondDelayTime = -1;
  /**
   * Blocks until 500 ms have passed since the previous return from this method on this instance,
   * then stores the new time. It is synchronized, so concurrent callers queue and each gets its
   * own half-second gap; the first call returns at once because the stored time starts at -1.
   */
  private void delayHalfSecond()
  {
    synchronized(this) {
      while( (System.currentTimeMillis() - lastHalfSecondDelayTime) < 500 ) {
        try {
          Thread.sleep(20);
        } catch (Exception e1) {
          Thread.yield();
        }
      }
      lastHalfSecondDelayTime = System.currentTimeMillis();
    }
  }

  /**
   * Plays an audio file to completion.
   * @param startTime The time in milliseconds on the same basis as currentTimeMillis.  audio.getStartTime() is added to this value.
   * @param duration The duration in seconds to play.
   */
  public boolean play( final AudioEntry audio, boolean blocking, final long startTime, final double duration )
  throws Exception
  {
    // Holds the exception thrown inside the runnable so the blocking path can rethrow it.
    final Exception[] error = new Exception[1];
    Runnable runnable = new Runnable() {
      public void run()
      {
        long startedWaitingTime = System.currentTimeMillis();
        // Target start in milliseconds: an entry start time of 2.0 s with a startTime of 10000
        // gives 12000.
        long shouldStartTime = (long)((audio.getStartTime() * 1000.0) + startTime);
        // Sleeps in a loop because a sleep can end early or be interrupted.
        while( System.currentTimeMillis() < shouldStartTime ) {
          try {
            Thread.sleep(shouldStartTime-System.currentTimeMillis());
          } catch (Exception e1) {
            Thread.yield();
          }
        }
        //if stop was called for this clip while waiting, don't start it
        if( startedWaitingTime < stopLastCalledAt(audio) )
          return;

        // How late playback really starts, in ms. Converted to seconds and multiplied by the rate,
        // it skips that much media so the clip stays in step; 250 ms late at rate 2 starts at 0.5.
        long offset = System.currentTimeMillis() - shouldStartTime;
        try {
          double startTime = offset/1000.0;
          float rate = audio.getRate();
          // shouldStartTime becomes the base for the watcher's progress; with a null listener, the
          // watcher runs only for looping entries.
          playClip( audio, shouldStartTime, startTime*rate, startTime*rate, (startTime+duration)*rate, rate, null );
        } catch( Exception e ) {
          ErrorManager.println(e);
          error[0] = e;
        }
      }
    };

    // In blocking mode the wait and the start run on the caller's thread and errors are rethrown;
    // otherwise errors are only logged from the new thread.
    if( blocking ) {
      runnable.run();
      if( error[0] != null ) {
        throw(error[0]);
      }
    }
    else {
      Thread playThread = new Thread(runnable);
      playThread.start();
    }
    return true;
  }

  /**
   * Last stop time in ms per File, read by the watchers and delayed starts of every instance.
   */
  private static Hashtable stopLastTable = new Hashtable();
  /**
   * Returns 0 when the entry's current file has never been stopped, so any call time counts as
   * later than the last stop.
   */
  public static long stopLastCalledAt( AudioEntry e )
  {
    Long l = (Long)stopLastTable.get(e.getFile());
    if( l == null )
      return 0;
    else
      return (l.longValue());
  }

  /**
   * The same lookup by File, used where the file captured at playback start must be matched.
   */
  public static long stopLastCalledAt( File f )
  {
    Long l = (Long)stopLastTable.get(f);
    if( l == null )
      return 0;
    else
      return (l.longValue());
  }

  /**
   * Stop an active clip initiated via playClip().
   * @return true if the operation succeeded.
   */
  public boolean stop( AudioEntry entry )
  {
    if( entry == null )
      return false;
    long t = System.currentTimeMillis();
    // Recorded before the session check so pending play threads and watchers see the stop even
    // when no movie can be reached.
    stopLastTable.put(entry.getFile(),new Long(t));

    if( !QTSession.isInitialized() )
      return true;

    try {
      Movie movie = getMovie(entry,false);
      if( movie == null )
        return false;
      movie.stop();
      return true;
    } catch (Throwable e) {
      ErrorManager.println(e);
      return false;
    }
  }

  /**
   * Get the length of the AudioEntry's natural (audio) length.
   */
  public double getNaturalDuration( AudioEntry audio )
  throws Exception
  {
    Exception error = null;
    double duration = -1;
    try {
      Movie movie = getMovie(audio,false);
      if( movie == null )
        return -1;
      int ticks = movie.getDuration();
      int ticksPerSecond = movie.getTimeScale();
      // Ticks over ticks per second: 1200 at a scale of 600 gives 2.0 seconds. A result of -1
      // means no movie could be loaded.
      duration = (double)ticks/(double)ticksPerSecond;
    } catch (Exception e) {
      error = e;
    }
    if( error != null )
      throw error;
    else
      return duration;
  }

  /**
   * Pop up a dialog so that the user may record an audio file.
   * 
   * @throws UserCancelledException if the user cancels.
   * @throws UnsupportedOperationException if any error is encountered during the recording.
   */
  public AudioEntry record( JFrame host )
  throws UnsupportedOperationException, UnsupportedEncodingException
  {
    QTAudioCaptureDialog dialog = null;
    try {
      // On failure the session is closed, and open() reopens it on its next call.
      open();
      dialog = new QTAudioCaptureDialog(host);
    } catch( Exception e ) {
      System.err.println("The following error occurred when I tried to initialize the sound recorder:");
      ErrorManager.println(e);
      QTSession.close();
      throw new UnsupportedOperationException(e.getLocalizedMessage());
    }

    dialog.setVisible(true);
    File file = dialog.getFile();
    dialog = null;
    // A null file means the dialog closed without a recording; a path that does not exist is
    // treated as a failure.
    if( file == null )
      throw new UserCancelledException();
    if( !file.exists() )
      throw new UnsupportedOperationException();
    return new AudioEntry(0,file,Strings.getDefaultStrings().get("QTAudioToolkit.DefaultRecordedAudioName"));
  }

  /**
   * Create and return an audio entry for an audio file on disk.
   */
  public AudioEntry createAudioEntry( File file, String name )
  throws IOException, QTException
  {
    // Makes sure a session is open before the QTFile is built.
    open();
    QTFile audioFile2 = new QTFile( file );
    return new AudioEntry(0,audioFile2,name);
  }

  private static boolean opened = false;
  /**
   * Opens the session once, then reopens it whenever it has been closed since, as happens on
   * record's failure path.
   */
  private static void open()
  throws QTException
  {
    if( !opened ) {
      QTSession.open();
      opened = true;
    }
    if( !QTSession.isInitialized() ) {
      QTSession.open();
    }
  }

  public boolean copyClip(AudioEntry audio, double startTime, double duration )
  {
    return false;
  }

  public boolean cutClip(AudioEntry audio, double startTime, double duration )
  {
    return false;
  }

  public boolean pasteClip(AudioEntry audio, double insertionPoint )
  {
    return false;
  }

  /**
   * getReadableFileTypes returns this array itself, so a caller's changes to it affect later
   * calls.
   */
  String[] readableTypes = new String[] { "wav", "aif", "aiff", "au", "mp3", "mpg3" , "wave" , "aifc", "midi", "mid",
                                          "mp4", "m4a", "m4b", "m4p" };

  /**
   * Get a list of extensions that this file may be read from.
   */
  public String[] getReadableFileTypes()
  {
    return readableTypes;
  }
  /**
   * Pairs a cached movie with the file it was opened from, so getMovie can tell when the entry now
   * points to another file.
   */
  class FileMovieValue {
    Movie movie;
    File file;
    public FileMovieValue( Movie movie, File file ) {
      this.movie = movie;
      this.file = file;
    }
    public File getFile() {
      return file;
    }
    public Movie getMovie() {
      return movie;
    }
  }
  /**
   * Returns the entry's cached movie, rebuilding it when it fails a check or was opened from
   * another file. It returns null for entries that have ever failed to load, and updateMovie asks
   * QuickTime to refresh a reused movie.
   */
  private Movie getMovie( AudioEntry entry, boolean updateMovie )
  {
    if( qtNonCompliantEntries.contains(entry) )
      return null;

    try {

      open();

      Movie movie = null;
      boolean createController = false;

      FileMovieValue movieValue = (FileMovieValue)movies.get(new Long(entry.getUniqueID()));
      // Reduces to: a cached value exists and was opened from the entry's current file.
      if( movieValue != null &&
          !((movieValue != null ) && !movieValue.getFile().equals(entry.getFile())) ) {

        try {
          movie = movieValue.getMovie();
          if( updateMovie )
            movie.update();
          // Sets the volume to its own value; if the movie throws here, it is rebuilt below.
          movie.setVolume(movie.getVolume());
        }
        catch( Throwable failure ) {
          System.out.println("Rebuilding invalid movie:"+failure);
          createController = true;
        }

      }
      else {
        //dispose of the movie cached for a different file
        if( movieValue != null ) {
          synchronized(this) {
            if( movieValue.movie != null ) {
              movieValue.movie.stop();
              movieValue.movie.disposeQTObject();
              movieValue.movie = null;
            }
            movieValue.file = null;
            movieValue = null;
            movies.remove(new Long(entry.getUniqueID()));
          }
        }
        createController = true;
      }
      if( createController ) {
        // Opens the file read-only, prerolls from time 0 at rate 1, and subscribes the volume
        // listener so later volume changes reach the movie.
        movie = Movie.fromFile( OpenMovieFile.asRead(MiscQT.getQTFile(entry.getFile(),true)) );
        movie.preroll(0,1);
        movie.setActive(true);
        entry.addPropertyChangeListener(volumeListener);
        movies.put(new Long(entry.getUniqueID()),new FileMovieValue(movie,entry.getFile()));
      }
      return movie;

    } catch( Throwable failure ) {

      System.err.println("File: "+entry.getFile());
      ErrorManager.println(failure);

      // A failure here marks the entry for good, and later calls return null without retrying.
      qtNonCompliantEntries.add( entry );
      return null;

    }

  }

  /**
   * Applies an entry's "volume" property changes to its movie. A missing movie or value raises a
   * NullPointerException to the code firing the event, since only QuickTime errors are caught.
   */
  PropertyChangeListener volumeListener = new PropertyChangeListener() {
    public void propertyChange( PropertyChangeEvent e )
    {
      AudioEntry src = (AudioEntry)e.getSource();
      if( e.getPropertyName().equals("volume") ) {
        try {
          Movie m = getMovie(src,false);
          if( m == null )
            throw new NullPointerException();
          Number n = (Number)e.getNewValue();
          if( n == null )
            throw new NullPointerException();
          m.setVolume(n.floatValue());
        } catch (StdQTException e2) {
          e2.printStackTrace();
        }
      }
    }
  };

  /**
   * Time since the entry should have started, in ticks: 1500 ms elapsed at a scale of 600 gives
   * 900.
   */
  private TimeRecord getTimeRecord( AudioEntry audioEntry, long startTime, int timeScale )
  throws QTException
  {
    long t = (long)(System.currentTimeMillis() - (startTime + audioEntry.getStartTime()*1000.0));
    t = (t*timeScale)/1000;
    return new TimeRecord(timeScale,t);
  }
}
