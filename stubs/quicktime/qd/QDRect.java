package quicktime.qd;

import java.awt.Dimension;

/** Stand-in for QuickTime for Java's QDRect: a rectangle in pixels. */
public class QDRect {
	int x, y, width, height;

	public QDRect(int width, int height) {
		this(0, 0, width, height);
	}

	public QDRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public QDRect(Dimension d) {
		this(d.width, d.height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String toString() {
		return "QDRect[" + x + "," + y + "," + width + "x" + height + "]";
	}
}
