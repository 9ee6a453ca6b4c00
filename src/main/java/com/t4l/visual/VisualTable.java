package com.t4l.visual;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import com.t4l.awt.AffineTransformUtils;
import com.t4l.tree.DocumentNode;

/**
 * A grid of cells, its children in row order. The table's frame (the value "frame") is split
 * into columns by their fractions; each cell sits in its column, vertically centred and placed
 * across it by its value "tableHAlign" (0 left to 1 right). A transform moves and sizes the frame
 * and lays the cells out again.
 */
public class VisualTable extends VisualGroup {
	private int rows, columns;

	/** Each cell starts as a group holding an empty text box. */
	public VisualTable(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		float[] percents = new float[columns];
		Arrays.fill(percents, 1f / columns);
		setValue("columns", percents);
		setValue("frame", new Rectangle2D.Double(0, 0, columns * 50, rows * 28));
		for (int i = 0; i < rows * columns; i++) {
			VisualGroup cell = new VisualGroup();
			cell.add(new VisualTextBox());
			add(cell);
		}
	}

	public VisualMember getChildAt(int column, int row) {
		return (VisualMember) getChildAt(row * columns + column);
	}

	/** The member becomes that cell. */
	public void add(VisualMember m, int column, int row) {
		int i = row * columns + column;
		remove(getChildAt(i));
		addAll(i, Arrays.asList(new DocumentNode[] { m }));
		layoutCells();
	}

	/** Column widths as fractions of the table width. */
	public void setColPercents(float[] percents) {
		setValue("columns", percents.clone());
		layoutCells();
	}

	public void setStrokeActive(boolean active) {
		setValue("stroke", Boolean.valueOf(active));
	}

	private Rectangle2D getFrame() {
		return (Rectangle2D) getValue("frame");
	}

	private Rectangle2D getCell(int column, int row) {
		Rectangle2D f = getFrame();
		float[] percents = (float[]) getValue("columns");
		double x = f.getX();
		for (int c = 0; c < column; c++) x += percents[c] * f.getWidth();
		return new Rectangle2D.Double(x, f.getY() + row * f.getHeight() / rows, percents[column] * f.getWidth(), f.getHeight() / rows);
	}

	private void layoutCells() {
		for (int i = 0; i < getChildCount(); i++) {
			VisualMember m = (VisualMember) getChildAt(i);
			Rectangle2D cell = getCell(i % columns, i / columns), b = m.getBounds();
			if (b.isEmpty()) continue;
			Float align = (Float) m.getValue("tableHAlign");
			double x = cell.getX() + (cell.getWidth() - b.getWidth()) * (align == null ? 0 : align.floatValue());
			m.transform(AffineTransform.getTranslateInstance(x - b.getX(), cell.getCenterY() - b.getCenterY()));
		}
	}

	public GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest) {
		if (dest == null) dest = new GeneralPath();
		dest.append(getFrame(), false);
		return dest;
	}

	public void transform(AffineTransform t) {
		if (isLocked()) return;
		setValue("frame", AffineTransformUtils.transform(t, getFrame()));
		layoutCells();
	}

	public String getXMLObjectType() {
		return "table";
	}

	public void paintMember(Graphics2D g, boolean destOver) {
		paintMemberChildren(g, false);
		if (Boolean.TRUE.equals(getValue("stroke"))) {
			g.setColor(Color.black);
			for (int i = 0; i < getChildCount(); i++) {
				g.draw(getCell(i % columns, i / columns));
			}
		}
	}
}
