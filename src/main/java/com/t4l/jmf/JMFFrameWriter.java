/*
 * Explores which JMF codec chains can start from frames of a given size stored one RGB pixel per
 * int. The constructor builds that input format and calls findCodec. findCodec tries each
 * registered codec that accepts the format, lists that codec's outputs, and recurses into every
 * video output with one more tab of indent, printing the resulting tree to System.err while debug
 * is true.
 */
package com.t4l.jmf;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.media.Codec;
import javax.media.Format;
import javax.media.PlugInManager;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;

public class JMFFrameWriter {

    File file;

    Dimension size;

    public JMFFrameWriter(File f, Dimension size) {
        this.file = f;
        // Copies the dimensions, so later changes to the caller's Dimension do not reach this
        // writer.
        this.size = new Dimension(size.width, size.height);
        // Same one-int-per-pixel layout as BufferConverter's target, but with frame rate and bits
        // per pixel left unspecified.
        RGBFormat input = new RGBFormat(size, size.width * size.height,
                Format.intArray, Format.NOT_SPECIFIED, Format.NOT_SPECIFIED,
                Format.NOT_SPECIFIED, Format.NOT_SPECIFIED, Format.NOT_SPECIFIED,
                1, Format.NOT_SPECIFIED, 0, Format.NOT_SPECIFIED);

        findCodec(input, "");
    }

    private static boolean debug = true;

    public static Codec findCodec(VideoFormat input, String offset) {
        Codec codec;
        // A null output format asks for every codec that accepts input, whatever it produces.
        Vector codecList = PlugInManager.getPlugInList(input, null,
                PlugInManager.CODEC);
        if (codecList == null || codecList.size() == 0) {
            if (debug)
                System.err.println(offset + "no list found for " + input);
            return null;
        }

        for (int i = 0; i < codecList.size(); i++) {
            String codecName = (String) codecList.elementAt(i);

            Class codecClass = null;
            codec = null;
            try {
                codecClass = Class.forName(codecName);
                if (codecClass != null)
                    codec = (Codec) codecClass.newInstance();
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            } catch (InstantiationException e) {
            } catch (ClassCastException e) {

            }

            if (codec == null) {
                if (debug)
                    System.err.println(offset + "could not instantiate codecName");
                continue;
            }

            // yes, signaled to support input
            if (codec.setInputFormat(input) == null) {
                if (debug)
                    System.err.println(offset
                            + "codec didn't really support input (" + codecName
                            + ", " + input + ")");
                continue;
            }

            // yes, supports formatting to
            Format[] outputs = codec.getSupportedOutputFormats(input);
            if (outputs == null || outputs.length == 0) {
                if (debug)
                    System.err.println(offset + "no outputs available ("
                            + codecName + ", " + input + ")");
                continue;
            } else {
                if (debug)
                    System.err.println("input: " + input);
            }
            for (int j = 0; j < outputs.length; j++) {
                if (debug)
                    System.err.println(offset + "\t" + j + ": " + outputs[j]);
                // Each video output becomes the input of a deeper search, so the printout nests
                // one level per conversion step; other formats are only printed.
                if (outputs[j] instanceof VideoFormat) {
                    findCodec((VideoFormat) outputs[j], offset + "\t");
                    continue;
                }
            }
        }
        // Returns null on every path; the walk's only effect is what it prints.
        return null;
    }

    public void write(BufferedImage bi) {

    }

    public void close() {

    }

}
