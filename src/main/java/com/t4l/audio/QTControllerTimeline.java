/*
 * Shows a QuickTime movie with a play/stop button, a Timeline slider and a time label, and keeps
 * them in step in both directions. A scheduled updater moves the slider to the movie time and
 * refreshes the button text, while the slider's listener seeks the movie. A counter stops the
 * updater's own slider changes from being taken as seeks. The updater disposes the panel once it
 * has been shown and then hidden.
 */
package com.t4l.audio;

import com.bric.Timeline;
import com.t4l.action.ActionManager;
import com.t4l.prefs.PreferenceManager;
import com.t4l.util.Strings;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import quicktime.QTSession;
import quicktime.app.time.TaskAllMovies;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.movies.Movie;

/**
 * A controller for QuickTime audio files.  This is meant to approximate the QuickTime controller
 *
 * <div style='env2-s'>Example:</div>
 * <div style='env2-e'><code>QTControllerTimeline qtl = new QTControllerTimeline(movie)</code></div>
 */
public class QTControllerTimeline extends JPanel {

  Movie movie;

  /**
   * Test entry point that opens a file picked by the user and shows it in a frame; errors are
   * printed and an empty frame still opens.
   */
  public static void main( String[] args )
  {
    PreferenceManager.initialize("Test.prefs",null);
    JFrame frame = new JFrame();
    FileDialog fileDialog = new FileDialog(frame);
    fileDialog.show();
    try {
      QTSession.open();
      QTFile qtFile = new QTFile( fileDialog.getDirectory() + File.separator + fileDialog.getFile() );
      System.out.println(qtFile+" "+qtFile.exists());
      OpenMovieFile openMovieFile = OpenMovieFile.asRead(qtFile);
  
      Movie movie = Movie.fromFile(openMovieFile);
      QTControllerTimeline qtl = new QTControllerTimeline(movie);
      frame.getContentPane().add( qtl );
    } catch (Exception e) {
      e.printStackTrace();
    }
    frame.pack();
    frame.setVisible(true);
  }

  JButton play = new JButton(Strings.getDefaultStrings().get("QTControllerTimeline.StartButton"));
  JLabel label = new JLabel();

  /**
   * Unschedules the updater and drops the movie; after this, handlers that use the movie fail and
   * only print the error.
   */
  public void dispose()
  {
    ActionManager.stopRunnable(updater);
    movie = null;
  }

  public QTControllerTimeline( Movie movie )
  {
    this.movie = movie;
    timeline = new Timeline(1,100,5,25,25);
    timeline.setPreferredSize(new Dimension(200,timeline.getPreferredSize().height));
    setLayout( new GridBagLayout() );
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0;
    c.weighty = 1;
    c.gridheight = 2;
    add( play, c );
    play.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e )
      {
        try {
          Movie movie = QTControllerTimeline.this.movie;
          // A rate of 0 means stopped; a movie sitting at its end is rewound to 0 before it plays.
          if( movie.getRate() == 0 ) {
            if( movie.getTime() == movie.getDuration() )
              movie.setTimeValue(0);
            movie.setRate(1);
            play.setText(Strings.getDefaultStrings().get("QTControllerTimeline.StopButton"));
            play.setToolTipText(Strings.getDefaultStrings().get("QTControllerTimeline.StopButtonTip"));
          }
          else {
            movie.setRate(0);
            play.setText(Strings.getDefaultStrings().get("QTControllerTimeline.PlayButton"));
            play.setToolTipText(Strings.getDefaultStrings().get("QTControllerTimeline.PlayButtonTip"));
          }
        }
        catch( Exception f ) { f.printStackTrace(); }
      }
    });
    c.gridx++;
    c.weightx = 1;
    c.weighty = 1;
    c.gridheight = 1;
    add( timeline, c );
    c.gridy++;
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 0;
    timeline.setTimeIndicator(label);
    add( label, c );
    timeline.addChangeListener(new ChangeListener() {
      public void stateChanged( ChangeEvent e )
      {
        // Ignores changes caused by the updater setting the index.
        if( adjustingTimeline > 0 )
          return;
        try {
          Movie movie = QTControllerTimeline.this.movie;
          movie.stop();
          // Maps the slider index to ticks: index 50 of 100 ticks in a 6000-tick movie seeks to
          // 3000.
          float p = (float)timeline.getIndex()/(float)timeline.getTotalTicks();
          movie.setTimeValue((int)(movie.getDuration()*p));
        } catch( Exception f ) {
          f.printStackTrace();
        }
      }
    });
    timeline.setSelectable(false);
    TaskAllMovies.addMovieAndStart();
    ActionManager.scheduleTimedRunnable(updater,100);
  }

  boolean hasShown = false;
  Runnable updater = new Runnable() {
    public void run()
    {
      // Disposes only after the panel has been shown, so the updater survives until the panel
      // first appears.
      if( !isShowing() && hasShown ) {
        dispose();
        return;
      }
  
      if( isShowing() )
        hasShown = true;
      // Raised before any timeline change and lowered in finally, so the change listener never
      // stays blocked after an error.
      adjustingTimeline++;
      try {
        Movie movie = QTControllerTimeline.this.movie;
        float p = (float)movie.getTime()/(float)movie.getDuration();
        int index = (int)(p*timeline.getTotalTicks());
        // Leaves the slider alone while the user is dragging it.
        if( !timeline.isValueAdjusting() ) {
          timeline.setIndex( index );
        }
        // Reaching the end sets the rate to 0 so the button shows the play label.
        if( movie.getTime() == movie.getDuration() && movie.getRate() != 0 ) {
          movie.setRate(0);
        }
        float rate = movie.getRate();
        if( rate == 0 ) {
          play.setText(Strings.getDefaultStrings().get("QTControllerTimeline.PlayButton"));
          play.setToolTipText(Strings.getDefaultStrings().get("QTControllerTimeline.PlayButtonTip"));
        } else {
          play.setText(Strings.getDefaultStrings().get("QTControllerTimeline.StopButton"));
          play.setToolTipText(Strings.getDefaultStrings().get("QTControllerTimeline.StopButtonTip"));
        }
      } catch( Exception e ) {
        e.printStackTrace();
      }
      finally {
        adjustingTimeline--;
      }
    }
  };
  private int adjustingTimeline = 0;
  Timeline timeline;
}
