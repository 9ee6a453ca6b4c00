/*
 * Captures microphone sound and writes it as a WAV file. The constructor opens the capture line,
 * and startRecording starts it along with a background thread that copies its bytes into a memory
 * buffer. stopRecording stops the line and waits for that thread, and save wraps the buffer as an
 * audio stream and writes it to a temporary file. OK runs stop, save and close in that order, so a
 * take still running is finished before it is written.
 */
package com.t4l.audio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.t4l.io.FileManager;
import com.t4l.util.Strings;

/**
 * A modal dialog that records 16-bit mono sound from the default capture line into a WAV file.
 * Record starts, Stop ends the take; OK keeps it, Cancel or closing drops it.
 */
public class QTAudioCaptureDialog extends JDialog {
    /**
     * 22050 samples a second, 16 bits, one channel, signed, little-endian: two bytes per frame.
     */
    static final AudioFormat FORMAT = new AudioFormat(22050, 16, 1, true, false);

    TargetDataLine line;
    /**
     * Shared between the recording thread, which appends to it, and save, which reads it only
     * after stopRecording has joined that thread.
     */
    ByteArrayOutputStream recorded = new ByteArrayOutputStream();
    /**
     * Non-null only while a take is running; stopRecording uses that to do nothing when no take is
     * running.
     */
    Thread recorder;
    File file;
    JLabel status = new JLabel(" ");
    JButton record = new JButton(Strings.getDefaultStrings().get("QTAudioCaptureDialog.Record")),
            stop = new JButton(Strings.getDefaultStrings().get("QTAudioCaptureDialog.Stop")),
            ok = new JButton(Strings.getDefaultStrings().get("okButton")),
            cancel = new JButton(Strings.getDefaultStrings().get("cancelButton"));

    /** Throws when the machine has no capture line. */
    public QTAudioCaptureDialog(JFrame owner) throws LineUnavailableException {
        super(owner, Strings.getDefaultStrings().get("QTAudioCaptureDialog.Title"), true);
        line = AudioSystem.getTargetDataLine(FORMAT);
        line.open(FORMAT);
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(record);
        buttons.add(stop);
        buttons.add(cancel);
        buttons.add(ok);
        stop.setEnabled(false);
        ok.setEnabled(false);
        status.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(status, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        record.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startRecording();
            }
        });
        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopRecording();
            }
        });
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopRecording();
                save();
                close();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    void startRecording() {
        // Each Record starts a new take, dropping the bytes of the one before.
        recorded.reset();
        line.start();
        recorder = new Thread("Recording") {
            public void run() {
                byte[] b = new byte[4096];
                // The loop ends once line.stop makes the line inactive; a read may return fewer
                // bytes than the buffer holds, so only n of them are kept.
                while (line.isActive()) {
                    int n = line.read(b, 0, b.length);
                    if (n > 0)
                        recorded.write(b, 0, n);
                }
            }
        };
        recorder.start();
        record.setEnabled(false);
        stop.setEnabled(true);
        status.setText(Strings.getDefaultStrings().get("QTAudioCaptureDialog.Recording"));
    }

    void stopRecording() {
        if (recorder == null)
            return;
        line.stop();
        try {
            // Waiting for the thread means its last bytes are in recorded before OK saves them.
            recorder.join();
        } catch (InterruptedException e) {
        }
        recorder = null;
        record.setEnabled(true);
        stop.setEnabled(false);
        // OK is enabled only after the first take has been stopped.
        ok.setEnabled(true);
        status.setText(" ");
    }

    /** On failure the file is named but not written, which the caller reports. */
    void save() {
        byte[] b = recorded.toByteArray();
        try {
            file = FileManager.createTempFile(null, "recording", "wav", true);
            // The frame count is the byte count over the two-byte frame size, e.g. 44100 bytes
            // give 22050 frames, one second.
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), FORMAT, b.length / FORMAT.getFrameSize()),
                    AudioFileFormat.Type.WAVE, file);
        } catch (Exception e) {
            if (file != null)
                file.delete();
            else
                file = new File("recording failed");
        }
    }

    void close() {
        line.close();
        dispose();
    }

    /** The recording after OK; null after Cancel. */
    public File getFile() {
        // file is set only by save, which only OK calls.
        return file;
    }
}
