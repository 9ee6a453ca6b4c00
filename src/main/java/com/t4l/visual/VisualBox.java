/*
 * Represents a rectangular shape member: shapes that are not rectangles are replaced by their
 * bounding rectangle, and fills are limited to solid colors. For HTML export it writes an empty,
 * absolutely positioned div whose background color is the fill and whose position comes from the
 * box's bounds relative to the canvas.
 */
package com.t4l.visual;

import com.t4l.Cancellable;
import com.t4l.awt.MiscAWT;
import com.t4l.awt.Vectorizer;
import com.t4l.html.HTMLUtils;
import com.t4l.html.StyleSheetManager;
import com.t4l.io.ResourceManager;
import com.t4l.xml.XMLTag;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;

public class VisualBox
extends VisualShape
{
    public VisualBox(XMLTag tag, Hashtable resources, Cancellable cancellable)
    {
        super(tag, resources, cancellable);
    }


    public VisualBox(Vectorizer v)
    {
	    super(v);
	}


	public VisualBox(Shape g, boolean closeIt)
	{
		// Non-rectangular input is replaced by its bounds, so a box always stays rectangular.
		if (!MiscAWT.isRectangle(g))
			g = g.getBounds2D();

		setShape(g, closeIt);
	}

	
	public VisualBox()
	{
		
	}


	public VisualBox(Shape g)
	{
		this(g, false);
	}


	// copy constructor
	public VisualBox(VisualBox v)
	{
	    super(v);
	}


	public synchronized Object clone() 
	{   
	    return new VisualBox(this);
	}


	public String getXMLObjectType()
	{
		return "box";
	}


	public synchronized void setFill(Paint p)
	{
		// Gradients and other non-Color paints are rejected, because the HTML export can only show
		// a single background color.
		if (!(p instanceof Color))
		{
			throw new IllegalArgumentException("Boxes only support solid color fills");
		}

		super.setFill(p);
	}


	public void exportHTML(BufferedWriter writer, String offset, ResourceManager rm, StyleSheetManager style, Dimension d)
	throws IOException
	{
	    // CRLF line endings
		final String lf = "\r\n";

		Paint p = getFill();
		// The cast relies on the solid-color rule that setFill enforces.
		String bgcolor = MiscAWT.RGBtoHex((Color) p);

		Rectangle2D r = getBounds();

		String objName = getName();
		if(objName == null || objName.isEmpty()){
			objName = "box";
		}
		// No writer is passed; the call is used only to obtain a unique id for the div.
		String sourceName = rm.addUniqueResource(objName, null);

		VisualCanvas canvas = getCanvas();
		Rectangle2D c = canvas.getBounds();

		String ptop = HTMLUtils.formatDouble(100 * (r.getY() / c.getHeight())) + "%";
		String pleft = HTMLUtils.formatDouble(100 * (r.getX() / c.getWidth())) + "%";
		String pwidth;
		// Sizes above 8 are written as percentages with 0.5 added, e.g. width 200 on an 800-wide
		// canvas gives 25.5%; smaller sizes are written as pixels, such as "4.0px", so thin boxes
		// do not round to nothing.
		if (r.getWidth() > 8) {
			pwidth = HTMLUtils.formatDouble(100 * (r.getWidth() / c.getWidth()) + 0.5) + "%"; 
		} else {
			pwidth = r.getWidth() + "px";
		}
		String pheight;
		if (r.getHeight() > 8) {
			pheight = HTMLUtils.formatDouble(100 * (r.getHeight() / c.getHeight()) + 0.5) + "%";
		} else {
			pheight = r.getHeight() + "px";
		}

		writer.write(lf);
		writer.write(offset + "<div id=\"" + sourceName + "\" style=\"background-color:#" + bgcolor + "; position:absolute; top:" + ptop + "; left:" + pleft + "; width:" + pwidth + "; height:" + pheight + ";\">" + lf);
		writer.write(lf);
		writer.write(offset + "</div>" + lf);
		writer.write(lf);
	}
}
