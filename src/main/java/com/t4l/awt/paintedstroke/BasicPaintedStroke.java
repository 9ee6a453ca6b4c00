/*
 * Holds a Stroke and an optional Paint, draws a shape's outline with them, and turns them into a
 * flat text form and back. toXML asks XMLUtils to encode each object, strips the outer element
 * tags and writes "stroke <data>" and then " painttype=<tag> <data>". initialize splits that text
 * at "painttype=" and hands each half back to XMLUtils.decode. Drawing happens only in the pass
 * where below is true.
 */
package com.t4l.awt.paintedstroke;

import com.t4l.awt.HasStroke;
import com.t4l.io.ResourceManager;
import com.t4l.xml.XMLUtils;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Map;

public class BasicPaintedStroke extends PaintedStroke implements HasStroke{
	public static String XML_KEY="basicpaintedstroke";
	Stroke stroke;
	boolean strokeActive=true;

	Paint paint;

	public BasicPaintedStroke(Stroke stroke){
		this.stroke=stroke;
	}
		
	public BasicPaintedStroke(Stroke stroke,Paint paint){
		this.stroke=stroke;
		this.paint=paint;
	}

	public BasicPaintedStroke(String objectdata, Map resources){
		super(objectdata,resources);
	}

	public void initialize(String objectdata, Map resource){
		// Everything before "painttype=" is stroke data; when the marker is absent, the whole
		// string is stroke data and no paint is read.
		int pind=objectdata.indexOf("painttype=");
		String strokeData=null;
		//Handle The Stroke
		if(pind==-1)strokeData=objectdata;
		else strokeData=objectdata.substring(0,pind);
		// toXML writes the word "stroke" before the stroke's data.
		strokeData=strokeData.trim();
		if(strokeData.startsWith("stroke"))strokeData=strokeData.substring(6);
		Object newStroke=XMLUtils.decode("stroke",strokeData,resource);
		// A decode result that is not a Stroke leaves the current stroke unchanged.
		if(newStroke instanceof Stroke)setStroke((Stroke)newStroke);
		//Handle the paint
		if(pind >-1){
			String paintData=objectdata.substring(pind,objectdata.length());
			// The paint type is the text between "=" and the first space after the marker, so a
			// space must follow the type name; without one, indexOf gives -1 and substring throws.
			String paintType=paintData.substring(paintData.indexOf("=")+1,paintData.indexOf(" "));
			paintData=paintData.substring(paintData.indexOf(" "));
			Object newPaint=XMLUtils.decode(paintType,paintData.trim(),resource);
			if(newPaint instanceof Paint)setStrokePaint((Paint)newPaint);
		}
	}

	public String toXML(ResourceManager rm){
		String txt="";
		if(stroke!=null){
			String encStroke=XMLUtils.encode(stroke,rm);
			if(encStroke.indexOf("<unknown>")==-1){// Only recognized objects are written.
				// Keeps only the text between the first '>' and the last '<', so "<x>data</x>"
				// becomes "data".
				encStroke=encStroke.substring(encStroke.indexOf(">")+1,encStroke.lastIndexOf("<"));
				txt+="stroke "+encStroke;
			}
		}
		if(paint!=null){
			String encPaint=XMLUtils.encode(paint,rm);
			if(encPaint.indexOf("<unknown>")==-1){// Only recognized objects are written.
				// The element name between the leading '<' and the first '>' becomes the painttype
				// that initialize later passes to XMLUtils.decode.
				String type=encPaint.substring(1,encPaint.indexOf(">"));
				encPaint=encPaint.substring(encPaint.indexOf(">")+1,encPaint.lastIndexOf("<"));
				txt+=" painttype="+type+" "+encPaint;
			}
		}
		if(txt.length()>0)return "<"+XML_KEY+">"+txt.trim()+"</"+XML_KEY+">";
		// Null means neither the stroke nor the paint produced a recognized encoding.
		return null;
	}

	public Rectangle2D getBounds(Shape shape){
		// There are no bounds without a stroke; with one, the bounds cover the full stroked
		// outline, not just the shape.
		if(stroke==null)return null;
		Shape s=stroke.createStrokedShape(shape);
		return s.getBounds2D();
	}
	/**
	 * Nothing is drawn in the pass where below is false. When paint is null, the Paint already set
	 * on g is used.
	 */
	public void paintStoke(Graphics2D g, Shape shape, boolean below){
		if(!below){
			return;
		}
		if(stroke==null)return;
		if(paint!=null){
			g.setPaint(paint);				
		}
		g.setStroke(stroke);
		g.draw(shape);	
	}
	public Paint getStrokePaint(){
		return paint;
	}
	public void setStrokePaint(Paint paint) {
		this.paint=paint;
		
	}
	public Stroke getStroke() {
		return stroke;
	}
	public void setStroke(Stroke s){
		this.stroke=s;
	}
	public boolean isStrokeActive(){
		return strokeActive;
	}
	public void setStrokeActive(boolean active){
		strokeActive=active;
	}
	public Shape getStrokedShape(){
		return null;
	}
	
}
