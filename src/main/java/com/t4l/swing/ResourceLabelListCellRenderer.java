/*
 * Draws the cells of a list of ResourceLabel values with one shared component. The list calls
 * getListCellRendererComponent for each cell, which stores that cell's label and selection and
 * sizes the component; the list then paints it, and paintComponent reads the stored state. The
 * Columns subclass overrides only the width, so a given number of cells fits across the list's
 * parent.
 */
package com.t4l.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each ResourceLabel's thumbnail, with its name when decorations are on, and a frame
 * around the selected cell (around the others too when asked).
 */
public class ResourceLabelListCellRenderer extends JComponent implements ListCellRenderer {
	/**
	 * label and selected describe only the cell most recently handed out, which is why
	 * paintComponent must follow getListCellRendererComponent.
	 */
	private boolean paintDecorations = true, paintUnselectedFrame = true, selected;
	private ResourceLabel label;
	protected int cellWidth = 64;

	public void setPaintDecorations(boolean b) {
		paintDecorations = b;
	}

	public void setPaintUnselectedFrame(boolean b) {
		paintUnselectedFrame = b;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		label = (ResourceLabel) value;
		selected = isSelected;
		setPreferredSize(getCellSize(list));
		return this;
	}

	protected Dimension getCellSize(JList list) {
		BufferedImage preview = label.getPreview();
		// The thumbnail gets a 4 pixel margin on each side, plus a 16 pixel strip for the name;
		// for example, a 100x60 preview with decorations gives max(64, 108) x (60 + 8 + 16) = 108
		// x 84.
		return new Dimension(Math.max(cellWidth, preview.getWidth() + 8), preview.getHeight() + 8 + (paintDecorations ? 16 : 0));
	}

	protected void paintComponent(Graphics g) {
		BufferedImage preview = label.getPreview();
		// Centered across the cell and 4 pixels from the top, which leaves the name's baseline 4
		// pixels above the bottom edge.
		g.drawImage(preview, (getWidth() - preview.getWidth()) / 2, 4, null);
		if (paintDecorations) {
			g.setColor(Color.black);
			g.drawString(label.getName(), 4, getHeight() - 4);
		}
		if (selected || paintUnselectedFrame) {
			g.setColor(selected ? Color.blue : Color.lightGray);
			// The rectangle is inset by one pixel on each side, so the whole outline stays inside
			// the cell.
			g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
		}
	}

	/** Cells sized so that n of them fit across the list. */
	public static class Columns extends ResourceLabelListCellRenderer {
		private int n;

		public Columns(int n) {
			this.n = n;
		}

		protected Dimension getCellSize(JList list) {
			Dimension d = super.getCellSize(list);
			// For example, a 300 pixel parent with n = 3 gives 100 pixel cells; before the parent
			// is laid out (width 0) the width from the thumbnail is kept. The height always comes
			// from the thumbnail.
			if (list.getParent() != null && list.getParent().getWidth() > 0) d.width = list.getParent().getWidth() / n;
			return d;
		}
	}
}
