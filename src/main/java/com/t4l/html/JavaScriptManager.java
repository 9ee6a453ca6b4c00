/*
 * Builds one HTML script block as text. toString emits, in order, a browser-detection preamble, a
 * generated layout function, an optional correctPNG function, a swapImage function, and then any
 * raw lines queued through add. Which statements layout contains depends on dim, the canvasSet and
 * textSet flags, the PNG flag and the mode from setScaling, so these must be set before toString
 * is called. layout also rewrites scaleType and addTextScale as it runs, so those changes carry
 * into later toString calls. soundScript and swapImageScript are static and read no instance
 * state.
 */
package com.t4l.html;

import java.awt.Dimension;
import java.util.Vector;

public class JavaScriptManager {
	
	/**
	 * Raw script lines queued by add, emitted in insertion order after the generated functions.
	 */
	Vector vector = new Vector();
	/**
	 * Design size whose width and height become the w and h constants of the generated layout
	 * function; every scaling ratio is taken against it.
	 */
	Dimension dim = null;
	
	boolean addCanvasScale = false;
	boolean addTextScale = false;
	/**
	 * Both toString and layout read this flag, so the call to correctPNG is emitted only when the
	 * function itself is.
	 */
	boolean addPNGCorrection = true;
	
	/**
	 * Mode compared against scale.to.fit, scale.to.width and scale.none in layout; layout replaces
	 * a null value with scale.to.fit.
	 */
	String scaleType = "scale.to.fit";
	
	static String lf = "\r\n";
	
	/**
	 * A null size falls back to 800 by 600, so layout has numbers to write.
	 */
	public JavaScriptManager(Dimension d) {
		dim = d;
		if (dim == null) {
			dim = new Dimension(800,600);
		}
	}
	
	public void add(String s) {
		vector.add(s);
	}
	
	public void setDimension(Dimension d) {
		dim = d;
	}
	
	public String toString() {
		String s = "";
		
		s += "<script language=\"JavaScript1.2\">" + lf;
		s += "\t<!--"+ lf;
		// NS4 and IE4 are script globals that layout, swapImage and correctPNG all test, so they
		// are written before those functions.
		s += "\tNS4 = (document.layers);" + lf;
		s += "\tIE4 = (document.all);" + lf;
		
		s += layout();
		if (addPNGCorrection) s += fixPNGs();
		s += lf;
		s += swapImageScript();
		s += lf;
		// Queued lines are appended verbatim, each followed by CRLF, inside the comment wrapper.
		for (int i = 0; i < vector.size(); i++) {
			s += (String)vector.get(i) + lf;
		}
		
		s += "\t//-->" + lf;
		s += "</script>" + lf + lf;
		
		return s;
	}
	
	
	public void canvasSet() {
		addCanvasScale = true;
	}
	
	public void textSet() {
		addTextScale = true;
	}
	
	
	/**
	 * Emits the layout function plus onload and onresize hooks, so the page is scaled again on
	 * every window resize.
	 */
	private String layout() {
		String s = "\tfunction layout() {" + lf;
		s += "\t\tvar w = " + dim.width + ";" + lf;
		s += "\t\tvar h = " + dim.height + ";" + lf;
		s += "\t\twinW = (NS4) ? innerWidth : document.body.clientWidth;" + lf;
		s += "\t\twinH = (NS4) ? innerHeight : document.body.clientHeight;" + lf;
		
		if (scaleType == null)
			scaleType = "scale.to.fit";
		
		// With dim 800 by 600 and a 1000 by 500 window, winW>winH, so newW = 500*800/600 ≈ 666.7;
		// this fits in 1000, so newH stays 500, and the canvas is set 20 smaller on each axis. A
		// 400 by 900 window takes the else branch: newH = 400*600/800 = 300, which fits, so newW
		// stays 400.
		if (addCanvasScale || addTextScale) {
			if (scaleType.equals("scale.to.fit")) {
				s += "\t\tvar newW = winW;" + lf;
				s += "\t\tvar newH = winH;" + lf;
				s += "\t\tif (winW>winH) {" + lf;
				s += "\t\t\tnewW = (newH * w)/h;" + lf;
				s += "\t\t\tif (newW>winW) {" + lf;
				s += "\t\t\t\tnewW = winW;" + lf;
				s += "\t\t\t\tnewH = (newW * h)/w;" + lf;
				s += "\t\t\t}" + lf;
				s += "\t\t} else {" + lf;
				s += "\t\t\tnewH = (newW * h)/w;" + lf;
				s += "\t\t\tif (newH>winH) {" + lf;
				s += "\t\t\t\tnewH = winH;" + lf;
				s += "\t\t\t\tnewW = (newH * w)/h;" + lf;
				s += "\t\t\t}" + lf;
				s += "\t\t}" + lf;
				// The text scaling reads newW and newH too, so they are computed for either flag.
				if (addCanvasScale) {
				s += "\t\tdocument.getElementById('canvas').style.width = newW-20;" + lf;
				s += "\t\tdocument.getElementById('canvas').style.height = newH-20;" + lf;
				}
			} else if (scaleType.equals("scale.to.width") && addCanvasScale) {
				// This mode ignores window height: a 1000 wide window with dim 800 by 600 gives a
				// height of 1000*(600/800) = 750.
				s += "\t\tdocument.getElementById('canvas').style.width = winW;" + lf;
				s += "\t\tdocument.getElementById('canvas').style.height = (winW * (h/w));" + lf;
			}
		}
		
		// Because layout is also the resize handler, correctPNG runs again on each resize.
		if (addPNGCorrection) {
			s += "\t\tif (IE4) {" + lf;
			s += "\t\t\tcorrectPNG();" + lf;
			s += "\t\t}" + lf;
		}
		
		// This clears the field itself, so text scaling stays off in later toString calls until
		// textSet is called again.
		if (scaleType.equals("scale.none")) addTextScale = false;		
		
		// Each rule in the first style sheet gets the font size read from the same index in the
		// second sheet, so the second sheet holds the unscaled sizes and the two sheets are paired
		// by position. In the 1000 by 500 example under scale.to.fit, a 12 pixel font becomes
		// 12*(500/600) = 10 pixels.
		if (addTextScale) {
			s += "\t\tvar css = document.styleSheets[0];" + lf;
			s += "\t\tvar css2 = document.styleSheets[1];" + lf;
			s += "\t\tif (IE4) {" + lf;
			s += "\t\t\t// normalize for IE" + lf;
			s += "\t\t\tobj = css.rules;" + lf;
			s += "\t\t\tobj2 = css2.rules;" + lf;
			s += "\t\t} else {" + lf;
			s += "\t\t\tobj = css.cssRules;" + lf;
			s += "\t\t\tobj2 = css2.cssRules;" + lf;
			s += "\t\t}" + lf;
			s += "\t\tfor (var i = 0; i < obj.length; i++) {" + lf;
			s += "\t\t\tsize = parseInt(obj2[i].style.fontSize);" + lf;
			if (scaleType.equals("scale.to.fit")) {
				s += "\t\t\tif (winW>winH) {" + lf;
				s += "\t\t\t\tnsize = (size*(newH/h));" + lf;
				s += "\t\t\t} else {" + lf;
				s += "\t\t\t\tnsize = (size*(newW/w));" + lf;
				s += "\t\t\t}" + lf;
			} else if (scaleType.equals("scale.to.width")) {
				s += "\t\t\tnsize = (size*(winW/w));" + lf;
			}
			
			s += "\t\t\tobj[i].style.fontSize = nsize + 'px';" + lf;
			s += "\t\t}" + lf;
		}
		
		s += "\t}" + lf;
		
		s += "\twindow.onload = layout;" + lf;
		s += "\twindow.onresize = layout;" + lf;
		
		return s;
	}
	
	/**
	 * Emits correctPNG. On Windows, when the version code is above 0 and below 7, it replaces each
	 * image whose src ends in PNG with a span that draws the image through the AlphaImageLoader
	 * filter. Replacing outerHTML removes the image from document.images, so the index is stepped
	 * back by one to avoid skipping the next image.
	 */
	private String fixPNGs() {
		String s = "";
		s += "\t//correctly handle PNG transparency in Win IE 5.5 or higher." + lf;
		s += "\tfunction correctPNG() {" + lf;
		s += "\t\tif(navigator.appVersion.lastIndexOf('Win') != -1) {" + lf;
		s += "\t\t//Detect IE" + lf;
		s += "\t\tvar versionCode=0" + lf;
		s += "\t\tif (navigator.appVersion.indexOf(\"MSIE\")!=-1){" + lf;
		s += "\t\t\ttemp=navigator.appVersion.split(\"MSIE\")" + lf;
		s += "\t\t\tversionCode=parseFloat(temp[1])" + lf;
		s += "\t\t}" + lf;
		s += "\t\tif ((versionCode>0) && (versionCode<7)) {" + lf;
		s += "\t\t\tfor(var i=0; i<document.images.length; i++) {" + lf;
		s += "\t\t\t\t\tvar img = document.images[i]" + lf;
		s += "\t\t\tvar imgName = img.src.toUpperCase()" + lf;
		s += "\t\t\tif (imgName.substring(imgName.length-3, imgName.length) == \"PNG\") {" + lf;
		s += "\t\t\t\tvar imgID = (img.id) ? \"id='\" + img.id + \"' \" : \"\"" + lf;
		s += "\t\t\t\tvar imgClass = (img.className) ? \"class='\" + img.className + \"' \" : \"\"" + lf;
		s += "\t\t\t\tvar imgTitle = (img.title) ? \"title='\" + img.title + \"' \" : \"title='\" + img.alt + \"' \"" + lf;
		s += "\t\t\t\tvar imgStyle = \"display:inline-block;\" + img.style.cssText " + lf;
		s += "\t\t\t\tif (img.align == \"left\") imgStyle = \"float:left;\" + imgStyle" + lf;
		s += "\t\t\t\tif (img.align == \"right\") imgStyle = \"float:right;\" + imgStyle" + lf;
		s += "\t\t\t\tif (img.parentElement.href) imgStyle = \"cursor:hand;\" + imgStyle" + lf;
		s += "\t\t\t\tvar strNewHTML = \"<span \" + imgID + imgClass + imgTitle" + lf;
		s += "\t\t\t\t+ \" style=\\\"\" + \"width:100%; height:100%;\" + imgStyle + \";\"" + lf;
		s += "\t\t\t\t+ \"filter:progid:DXImageTransform.Microsoft.AlphaImageLoader\"" + lf;
		s += "\t\t\t\t+ \"(src=\\'\" + img.src + \"', sizingMethod='scale');\\\"></span>\" " + lf;
		s += "\t\t\t\timg.outerHTML = strNewHTML" + lf;
		s += "\t\t\t\ti = i-1" + lf;
		s += "\t\t\t}" + lf;
		s += "\t\t}" + lf;
		s += "\t\t}" + lf;
		s += "\t\t}" + lf;
		s += "\t}" + lf;
		
		return s;
	}
	
	/**
	 * Returns a standalone script block that writes a background sound tag, with src inserted
	 * verbatim inside single quotes. A loop value of true becomes LOOP=0 in the first branch and
	 * the literal text true in the EMBED branch. A value of false gives LOOP=1 and false.
	 */
	public static String soundScript(String src, boolean loop) {
		int loopint = 1;
		if (loop) loopint = 0;
		
		String s = "";
		// insert background sound
		s += "<SCRIPT LANGUAGE=\"JavaScript\">" + lf;
		s += "<!--  Begin" + lf;
		s += "\tvar MSIE=navigator.userAgent.indexOf(\"MSIE\");" + lf;
		s += "\tvar NETS=navigator.userAgent.indexOf(\"Netscape\");" + lf;
		s += "\tvar OPER=navigator.userAgent.indexOf(\"Opera\");" + lf;
		s += "\tif((MSIE>-1) || (OPER>-1)) {" + lf;
		s += "\t\tdocument.write(\"<BGSOUND SRC='" + src + "' LOOP=" + loopint + ">\");" + lf;
		s += "\t} else {" + lf;
		s += "\t\tdocument.write(\"<EMBED SRC='" + src + "' AUTOSTART=true \");" + lf;
		s += "\t\tdocument.write(\"HIDDEN=true VOLUME=100 LOOP=" + loop + ">\");" + lf;
		s += "\t}" + lf;
		s += "//End -->" + lf;
		s += "</SCRIPT>" + lf;
	
		return s;
	}
		
	/**
	 * The generated swapImage tests the IE4 global from the toString preamble, so it works only on
	 * a page that also carries that preamble. In that branch, an element with a null src receives
	 * the image through a filter instead of through src.
	 */
	public static String swapImageScript() {
		String tab = "\t";
		String swapImage = "" + lf;
		swapImage += tab + "function swapImage(evt,obj,source) {" + lf;
		
		swapImage += tab + tab + "if ((IE4) && (navigator.appVersion.lastIndexOf('Win') != -1)) {" + lf;
		swapImage += tab + tab + tab + "var img = document.getElementById(obj);" + lf;
		swapImage += tab + tab + tab + "if (img.src==null) {" + lf;
		swapImage += tab + tab + tab + tab + "img.style.filter = \"progid:DXImageTransform.Microsoft.AlphaImageLoader(src='\" + source + \"', sizingMethod='scale')\" ;" + lf;
		swapImage += tab + tab + tab + "} else {" + lf;
		swapImage += tab + tab + tab + tab + "img.src=source;" + lf;
		swapImage += tab + tab + tab +"}" + lf;
		swapImage += tab + tab + "} else {" + lf;
		swapImage += tab + tab + tab + "document.getElementById(obj).src=source;" + lf;
		swapImage += tab + tab + "}" + lf;
		swapImage += tab + "}" + lf;

		return swapImage;
	}
	
	/**
	 * Takes effect on the next toString; layout accepts null here and treats it as scale.to.fit.
	 */
	public void setScaling(String scaleType) {
		this.scaleType = scaleType;
	}
}
