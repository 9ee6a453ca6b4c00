/*
 * Builds small uncompressed AVI files byte by byte and checks them against JMFFrameIterator,
 * BufferConverter, JMFFrameWriter and the JMF animation exporter. int32, int16 and fourcc all
 * append to the shared static stream out, so avi swaps that stream to assemble each chunk on its
 * own before nesting the chunks in RIFF and LIST headers with computed sizes. The tests sample
 * pixels of decoded frames and allow a tolerance where JPEG or 16-bit storage loses precision. Two
 * tests redirect System.err to check what a program prints, and one of them answers the timing
 * program's file dialog by typing a path.
 */
package com.t4l.jmf;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class JMFFrameIteratorTest {
	/**
	 * The buffer that every writer appends to; it holds one AVI at a time, and callers swap it
	 * between chunks, so it must not be used from two threads at once.
	 */
	static ByteArrayOutputStream out;

	/**
	 * Writes little-endian, lowest byte first; ByteArrayOutputStream.write(int) keeps only the low
	 * 8 bits, so shifting is enough. For example, 56 becomes 38 00 00 00 in hex.
	 */
	static void int32(int v) {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	static void int16(int v) {
		out.write(v);
		out.write(v >> 8);
	}

	/**
	 * Copies the first four bytes of the string; every code passed here is four ASCII characters.
	 */
	static void fourcc(String s) {
		out.write(s.getBytes(), 0, 4);
	}

	/** An uncompressed 24-bit AVI of solid frames, 5 a second, rows bottom-up as AVI keeps them. */
	public static File avi(String name, int w, int h, Color[] frames) throws Exception {
		// Pads each row of 3-byte pixels up to a multiple of 4. For width 8: 24 bytes, no padding,
		// and 144 bytes per 8 x 6 frame. For width 5: (15 + 3) & ~3 = 16.
		int rowBytes = (w * 3 + 3) & ~3, frameBytes = rowBytes * h;
		ByteArrayOutputStream movi = new ByteArrayOutputStream();
		for (int f = 0; f < frames.length; f++) {
			// Sends the frame bytes into movi and restores out afterwards, so the frame chunks
			// stay apart from the headers built later.
			ByteArrayOutputStream saved = out;
			out = movi;
			fourcc("00db");
			int32(frameBytes);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Rows are written bottom-up, so row y == h - 1 is the top of the displayed
					// picture; the readers are expected to show this pixel at (0, 0).
					Color c = y == h - 1 && x == 0 ? Color.white : frames[f]; // the top left pixel is white
					out.write(c.getBlue());
					out.write(c.getGreen());
					out.write(c.getRed());
				}
				// Fills each row with zero bytes up to rowBytes.
				for (int p = w * 3; p < rowBytes; p++)
					out.write(0);
			}
			out = saved;
		}
		out = new ByteArrayOutputStream();
		// avih
		fourcc("avih");
		// Main AVI header of 56 bytes: 200000 microseconds per frame (5 frames a second), a data
		// rate of 5 frames a second, the has-index flag 0x10, the frame count, one stream, the
		// buffer size and the frame size.
		int32(56);
		int32(200000); int32(frameBytes * 5); int32(0); int32(0x10); int32(frames.length); int32(0); int32(1);
		int32(frameBytes); int32(w); int32(h); int32(0); int32(0); int32(0); int32(0);
		byte[] avih = out.toByteArray();
		out = new ByteArrayOutputStream();
		fourcc("strh");
		int32(56);
		// Video stream header of 56 bytes: type vids, handler "DIB ", scale 1 and rate 5 for 5
		// frames a second, the length in frames, quality -1 and the frame rectangle as four 16-bit
		// values.
		fourcc("vids"); fourcc("DIB "); int32(0); int32(0); int32(0); int32(1); int32(5); int32(0); int32(frames.length);
		int32(frameBytes); int32(-1); int32(0); int16(0); int16(0); int16(w); int16(h);
		fourcc("strf");
		// The stream format is a 40-byte BITMAPINFOHEADER: a positive height means bottom-up rows,
		// with 1 plane, 24 bits per pixel and compression 0, meaning uncompressed RGB.
		int32(40);
		int32(40); int32(w); int32(h); int16(1); int16(24); int32(0); int32(frameBytes); int32(0); int32(0); int32(0); int32(0);
		byte[] strl = out.toByteArray();
		out = new ByteArrayOutputStream();
		fourcc("idx1");
		// Index entries take 16 bytes each; the offsets count from the "movi" code, and each chunk
		// takes an 8-byte header plus frameBytes. For 8 x 6 frames that gives offsets 4, 156 and
		// 308, all flagged 0x10 as key frames.
		int32(16 * frames.length);
		for (int f = 0; f < frames.length; f++) {
			fourcc("00db");
			int32(0x10);
			int32(4 + f * (frameBytes + 8));
			int32(frameBytes);
		}
		byte[] idx = out.toByteArray();
		byte[] moviBytes = movi.toByteArray();

		out = new ByteArrayOutputStream();
		fourcc("RIFF");
		int32(4 + 12 + 4 + avih.length + 12 + strl.length + 12 + moviBytes.length + idx.length);
		fourcc("AVI ");
		fourcc("LIST");
		// The strl list sits inside hdrl, so the hdrl size counts its own code, the avih chunk and
		// the whole strl list with its 12-byte header.
		int32(4 + avih.length + 12 + strl.length);
		fourcc("hdrl");
		out.write(avih, 0, avih.length);
		fourcc("LIST");
		int32(4 + strl.length);
		fourcc("strl");
		out.write(strl, 0, strl.length);
		fourcc("LIST");
		// The movi list covers only its code and the frame chunks; idx1 follows it as a separate
		// chunk.
		int32(4 + moviBytes.length);
		fourcc("movi");
		out.write(moviBytes, 0, moviBytes.length);
		out.write(idx, 0, idx.length);
		File file = new File("target/home/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream fo = new FileOutputStream(file);
		out.writeTo(fo);
		fo.close();
		return file;
	}

	@Test
	public void readsTheFramesOfAMovieInOrder() throws Exception {
		Color[] colors = { Color.red, Color.green, Color.blue };
		JMFFrameIterator frames = new JMFFrameIterator(avi("frames.avi", 8, 6, colors));
		assertEquals(new Dimension(8, 6), frames.getSize());
		BufferedImage image = null;
		for (int i = 0; i < 3; i++) {
			assertTrue(frames.hasNext());
			// Passes the previous image back so the iterator can reuse it; pixel (4, 3) shows the
			// frame colour, and a white (0, 0) shows that the bottom-up rows were flipped.
			image = frames.nextFrame(image);
			assertEquals(colors[i].getRGB(), image.getRGB(4, 3));
			assertEquals(Color.white.getRGB(), image.getRGB(0, 0));
		}
		assertFalse(frames.hasNext());
		// After the last frame, nextFrame returns null instead of throwing.
		assertNull(frames.nextFrame(image));
	}

	/** The timing program asks for a movie in the file dialog, as a user answers it. */
	@Test
	public void theTimingProgramDecodesTheChosenMovie() throws Exception {
		System.setProperty("sun.awt.disableGtkFileDialogs", "true"); // the AWT dialog takes keys without a window manager
		// The movie is copied to a temporary file, whose path is typed into the dialog. main runs
		// on its own thread because it waits on the dialog, and join gives up after 20 seconds.
		File movie = File.createTempFile("timing", ".avi");
		com.t4l.io.MiscIO.copyFile(avi("timing.avi", 8, 6, new Color[] { Color.red, Color.green }), movie);
		java.io.PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(printed, true));
		Thread program = new Thread() {
			public void run() {
				JMFFrameIterator.main(new String[0]);
			}
		};
		try {
			program.start();
			com.t4l.Dialogs.type(movie.getPath());
			program.join(20000);
		} finally {
			System.setErr(err);
			movie.delete();
		}
		String lf = System.getProperty("line.separator");
		// (?s) lets .* cross lines; the program must print the chosen file's name and then a line
		// made of a tab, "time: " and digits, using the platform line separator.
		assertTrue(printed.toString(), printed.toString().matches("(?s).*" + movie.getName() + lf + "\ttime: \\d+" + lf + ".*"));
	}

	@Test
	public void jpegVideoBuffersBecomeImages() throws Exception {
		BufferedImage frame = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = frame.getGraphics();
		g.setColor(Color.orange);
		g.fillRect(0, 0, 16, 8);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		jpeg.write(new byte[10], 0, 10); // the frame starts 10 bytes into the buffer
		javax.imageio.ImageIO.write(frame, "jpeg", jpeg);
		// The offset and length tell the converter where the JPEG data starts, past the 10 leading
		// zero bytes.
		javax.media.format.VideoFormat format = new javax.media.format.VideoFormat(javax.media.format.VideoFormat.JPEG,
				new Dimension(16, 8), javax.media.Format.NOT_SPECIFIED, javax.media.Format.byteArray, 5);
		javax.media.Buffer buffer = new javax.media.Buffer();
		buffer.setFormat(format);
		buffer.setData(jpeg.toByteArray());
		buffer.setOffset(10);
		buffer.setLength(jpeg.size() - 10);
		BufferedImage image = new BufferConverter(format).createBufferedImage(buffer);
		Color c = new Color(image.getRGB(15, 7));
		// Color.orange is 255, 200, 0; the summed difference may be up to 39 because JPEG is
		// lossy.
		assertTrue(Math.abs(c.getRed() - 255) + Math.abs(c.getGreen() - 200) + c.getBlue() < 40);
		// A buffer marked as end of media must be refused with an IllegalArgumentException.
		buffer.setEOM(true);
		try {
			new BufferConverter(format).createBufferedImage(buffer);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void theEncoderProbePrintsTheCodecsOfPackedRgb() {
		java.io.PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(printed, true));
		try {
			// Only the constructor's side effect matters: it must print something containing "RGB"
			// to System.err, which is restored in finally even if the constructor throws.
			new JMFFrameWriter(new File("target/home/probe.avi"), new Dimension(8, 6));
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().indexOf("RGB") != -1);
	}

	@Test(timeout = 60000)
	public void theAviExporterWritesTheFramesOfTheAnimation() throws Exception {
		com.t4l.animation.DummyAnimation animation = new com.t4l.animation.DummyAnimation();
		File dest = new File("target/home/exported.avi");
		dest.delete();
		long start = System.currentTimeMillis();
		// Exporting must return the destination file and take less than 10 seconds; the 60-second
		// timeout on the test stops a hung export.
		assertEquals(dest, new com.t4l.animation.export.JMFAnimationExporter().exportMovie(animation, "avi", null, dest, null));
		assertTrue(System.currentTimeMillis() - start < 10000);
		JMFFrameIterator frames = new JMFFrameIterator(dest);
		assertEquals(new Dimension(320, 240), frames.getSize());
		BufferedImage image = null, painted = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 20; i++) {
			image = frames.nextFrame(image);
			animation.paint(painted.createGraphics(), i);
			// Each frame is compared with the animation painted directly at the same index; the
			// summed channel difference must stay under 24.
			Color want = new Color(painted.getRGB(200, 100)), got = new Color(image.getRGB(200, 100)); // 16-bit in the file
			assertTrue("frame " + i + ": " + got, Math.abs(want.getRed() - got.getRed()) + Math.abs(want.getGreen() - got.getGreen()) + Math.abs(want.getBlue() - got.getBlue()) < 24);
		}
		// Exactly 20 frames must have been written.
		assertFalse(frames.hasNext());
	}
}
