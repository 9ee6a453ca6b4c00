/*
 * Draws a one-pixel frame in which each side takes the foreground color when its flag is set and
 * the background color when it is not. The flags are public fields, so a change shows on the next
 * paint. The thickness passed to LineBorder sets the insets, while paintBorder always draws
 * single-pixel lines.
 */
package com.t4l.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

public class PartialLineBorder extends LineBorder{
	public PartialLineBorder(Color background, Color foreground,boolean l, boolean t, boolean r, boolean b){
		this(background,foreground,l,t,r,b,1);
	}

	public PartialLineBorder(Color background, Color foreground,boolean l, boolean t, boolean r, boolean b,int thickness){
		// Delegates to the three-argument constructor and then sets the four flags.
		this(background,foreground,thickness);
		leftEdge=l;
		rightEdge=r;
		topEdge=t;
		bottomEdge=b;
	}
    public PartialLineBorder(Color background, Color foreground,int thickness){
        super(foreground,thickness);
        this.background=background;
        this.foreground=foreground;        
    }
	public Color background,foreground;	
	public boolean leftEdge=true;
	public boolean topEdge=true;
	public boolean rightEdge=true;
	public boolean bottomEdge=true;
	int thickness=1;
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h){
	// Top and bottom lines leave out the corner pixels owned by drawn side edges
	int startX=x;
	int endX=x+w-1;
	// Each drawn side owns its two corner pixels, so the top and bottom lines stop one pixel short
	// on that side. For w=5 with both sides on, they run from x+1 to x+3.
	if(leftEdge){
	    startX++;
	}
	if(rightEdge){
	    endX--;
	}	
		if(topEdge){
	        g.setColor(foreground);
		}else{
	        g.setColor(background);			
		}
	    g.drawLine(startX,    y, endX,    y);
		
		if(bottomEdge){
	        g.setColor(foreground);
		}else{
	        g.setColor(background);			
		}
		g.drawLine(startX, y + h - 1, endX,y + h - 1);	
		// A disabled side skips its corner pixels, which keeps whatever color the top or bottom
		// line already put there.
		if(leftEdge){
	        g.setColor(foreground);
		    g.drawLine(x, y, x, y + h - 1);
		}else{
	        g.setColor(background);
		    g.drawLine(x, y + 1, x, y + h - 2);							
		}
		if(rightEdge){
	        g.setColor(foreground);
		    g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
		}else{
	        g.setColor(background);
		    g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
		}
    }

	
}
