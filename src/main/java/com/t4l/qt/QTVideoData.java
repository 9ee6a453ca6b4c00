/*
 * Encodes every frame of an Animation into a QuickTime video track. addVideoTrack creates a silent
 * track and its media, and addVideoSample compresses the frames one by one through a compression
 * sequence. Each compressed frame is appended as a media sample with its own duration. For each
 * frame, paintAnimationInGWorld paints into a cached ARGB image that all callers of the same size
 * share, then copies it into the graphics world the sequence reads. The QuickTime objects made in
 * a call are either disposed at its end or handed to the caller through the disposables vector.
 */
package com.t4l.qt;

import com.t4l.animation.Animation;
import com.t4l.swing.FeedbackMonitor;
import com.t4l.util.Strings;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.StdQTConstants;
import quicktime.std.image.CSequence;
import quicktime.std.image.CodecComponent;
import quicktime.std.image.CompressedFrameInfo;
import quicktime.std.image.ImageDescription;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.VideoMedia;
import quicktime.util.QTHandle;
import quicktime.util.RawEncodedImage;

public class QTVideoData implements StdQTConstants {

    private static boolean reportedImageTypeError = false;

    /**
     * Frame durations from getFrameLength are counted in the animation's preferred time scale,
     * which is also the media's time scale.
     */
    public static void addVideoTrack(Movie theMovie, Animation anim,
            FeedbackMonitor monitor, Vector disposables) throws Exception {
        int kNoVolume = 0;
        int kVidTimeScale = anim.getPreferredTimeScale();
        Track vidTrack = theMovie.addTrack(anim.getWidth(), anim.getHeight(),
                kNoVolume);
        VideoMedia vidMedia = new VideoMedia(vidTrack, kVidTimeScale);
        // Samples are added only between beginEdits and endEdits. Reading the media duration after
        // that makes insertMedia map every added frame into the track, starting at time 0 at
        // normal rate.
        vidMedia.beginEdits();
        addVideoSample(vidMedia, anim, monitor, kVidTimeScale, disposables);
        vidMedia.endEdits();
        int kTrackStart = 0;
        int kMediaTime = 0;
        int kMediaRate = 1;
        vidTrack.insertMedia(kTrackStart, kMediaTime, vidMedia.getDuration(),
                kMediaRate);
    }

    public static void addVideoSample(VideoMedia vidMedia, Animation anim,
            FeedbackMonitor monitor, int kVidTimeScale, Vector disposables)
            throws Exception {
        // The graphics world matches the animation's size, and the compressed buffer is sized once
        // for the largest possible frame so each frame fits in the same handle.
        QDRect rect = new QDRect(anim.getWidth(), anim.getHeight());
        QDGraphics gw = new QDGraphics(rect);

        // 1919706400 is the 'rle ' (animation) codec type
        int size = quicktime.std.image.QTImage.getMaxCompressionSize(gw, rect,
                gw.getPixMap().getPixelSize(), 1023,
                1919706400, CodecComponent.anyCodec);
        QTHandle imageHandle = new QTHandle(size, true);
        // compressFrame writes into compressedImage, which is built from imageHandle, and
        // addSample then reads that frame's bytes through imageHandle before the next frame
        // overwrites them.
        RawEncodedImage compressedImage = RawEncodedImage.fromQTHandle(imageHandle);
        CSequence seq = new CSequence(gw, rect, gw.getPixMap().getPixelSize(),
                1919706400,
                CodecComponent.bestFidelityCodec,
                1023,
                1023, anim.getFrameCount(), null, 0);

        // One image description from the sequence is attached to every sample.
        ImageDescription desc = seq.getDescription();
        int duration;
        for (int i = 0; i < anim.getFrameCount(); i++) {
            // The monitor is optional, and cancelling aborts with an exception. Progress is a
            // whole percent; for example, frame index 2 of 12 gives 3 * 100 / 12 = 25.
            if (monitor != null) {
                if (monitor.isDone()) {
                    throw new Exception("User cancelled.");
                }
                monitor.setProgress((i + 1) * 100 / anim.getFrameCount());
                monitor.setNote(Strings.getDefaultStrings().get(
                        "QTVideoData.StepMessage")
                        + " " + (i + 1));
            }

            // The returned graphics world is used from here on, because painting may hand back a
            // different one than was passed in.
            gw = paintAnimationInGWorld(anim, gw, i);
            CompressedFrameInfo info = seq.compressFrame(gw, rect, 4, compressedImage);

            // A frame with similarity 0 is treated as a key frame and added with sample flag 0.
            // Every other frame gets flag 1.
            boolean isKeyFrame = (info.getSimilarity() == 0);
            duration = anim.getFrameLength(i, kVidTimeScale);
            // Only a zero-length last frame is given a default of a 24th of a second, for example
            // 600 / 24 = 25 units at time scale 600. A zero or negative duration on any other
            // frame throws.
            if (duration == 0 && anim.getFrameCount() - 1 == i) {
                duration = kVidTimeScale / 24;
            }
            if (duration <= 0) {
                System.err.println("duration = " + duration);
                throw new RuntimeException(
                        "At least 1 frame had a zero or negative duration.");
            }
            try {
                vidMedia.addSample(imageHandle, 0, info.getDataSize(), duration,
                        desc, 1, (isKeyFrame ? 0 : 1));
            } catch (Exception e) {
                System.err.println("frame: " + i + "/" + anim.getFrameCount());
                System.err.println("info.getDataSize(): " + info.getDataSize());
                System.err.println("duration: " + duration);
                System.err.println("kVidTimeScale: " + kVidTimeScale);
                System.err.println("isKeyFrame: " + isKeyFrame);
                throw e;
            }
        }
        // With no vector, the objects are disposed here. Otherwise ownership passes to the caller,
        // which must dispose them.
        if (disposables == null) {
            gw.disposeQTObject();
            imageHandle.disposeQTObject();
            compressedImage.disposeQTObject();
            seq.disposeQTObject();
            desc.disposeQTObject();
        } else {
            disposables.add(gw);
            disposables.add(imageHandle);
            disposables.add(compressedImage);
            disposables.add(seq);
            disposables.add(desc);
        }
    }

    /**
     * Keyed by Dimension, whose equality is by width and height, so each distinct animation size
     * keeps one reused image.
     */
    static Hashtable images = new Hashtable();
    static RenderingHints qualityHints;
    public static QDGraphics paintAnimationInGWorld(Animation anim,
            QDGraphics gw, int frame) throws Exception {
        // The lock covers clearing, painting and copying, so two threads never paint into the same
        // cached image at once.
        synchronized (images) {
            Dimension d = new Dimension(anim.getWidth(), anim.getHeight());
            BufferedImage image = (BufferedImage) images.get(d);
            if (image == null) {
                image = new BufferedImage(d.width, d.height,BufferedImage.TYPE_INT_ARGB);
                images.put(d, image);
            }
            Graphics2D g = image.createGraphics();
            // Built once, lazily, inside the lock.
            if (qualityHints == null) {
                qualityHints=new RenderingHints(null);
                qualityHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

                qualityHints.put(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                qualityHints.put(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                qualityHints.put(RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_ENABLE);
                qualityHints.put(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                qualityHints.put(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                qualityHints.put(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
                qualityHints.put(RenderingHints.KEY_STROKE_CONTROL,RenderingHints.VALUE_STROKE_PURE);
                qualityHints.put(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            }
            g.setRenderingHints(qualityHints);
            // the cached image still holds the last frame painted
            g.setComposite(AlphaComposite.Clear);
            g.fillRect(0, 0, d.width, d.height);
            g.setComposite(AlphaComposite.SrcOver);
            anim.paint(g,frame);

            // Copies the painted image into the graphics world, which may be replaced; that is why
            // the result is returned.
            gw = QTImage.paintImageInGWorld(image, gw);
        }
        return gw;
    }
}
