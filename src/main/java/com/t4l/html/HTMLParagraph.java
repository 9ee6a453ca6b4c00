package com.t4l.html;

import com.t4l.awt.MiscAWT;
import com.t4l.text.BasicElement;
import com.t4l.text.Paragraph;

import java.awt.Color;

import javax.swing.text.StyleConstants;

/**
 * HTMLParagraph represents a style paragraph that can be exported to HTML
 */
public class HTMLParagraph extends Paragraph  {
	static String lf = "\r\n";

	public HTMLParagraph(Paragraph p) {
		super(p);
	}


	/**
	 * Prints one CSS rule per child element to standard output. Every rule is named .style0 and
	 * shares the paragraph's alignment.
	 */
	public void list() {

		// Write paragraph style info
		String textAlign = "left"; //$NON-NLS-1$
		Object o = element.getAttribute(StyleConstants.Alignment);
		// Alignments other than center, justified and right, including left, give "left".
		if (o != null) {
			int alignment = ((Integer) (o)).intValue();
			if (alignment == StyleConstants.ALIGN_CENTER) {
				textAlign = "center"; //$NON-NLS-1$
			} else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
				textAlign = "justify"; //$NON-NLS-1$
			} else if (alignment == StyleConstants.ALIGN_RIGHT) {
				textAlign = "right"; //$NON-NLS-1$
			}
		}

		// Build a style for each child element
		for (int i=0; i<element.getElementCount(); i++) {
			BasicElement e = element.getElement(i);

			String style = ".style0 {text-align:"+textAlign+";"; //$NON-NLS-1$ //$NON-NLS-2$

			// Write the font family
			String fontFamily = (String)e.getAttribute(BasicElement.FontFamily);
			style += "font-family:"+fontFamily+";"; //$NON-NLS-1$ //$NON-NLS-2$

			// Write the font size
			int fontSize = 12;
			o = e.getAttribute(BasicElement.FontSize);
			if (o != null) {
				// Sizes are truncated to whole points, so 10.5 becomes 10pt; a missing size gives
				// 12pt.
				fontSize = ((Float)o).intValue();
			}
			style += "font-size:"+fontSize+"pt;"; //$NON-NLS-1$ //$NON-NLS-2$

			// Write the font weight
			String fontWeight = "normal"; //$NON-NLS-1$
			// Bold and Italic must be set on every element, because a missing value fails on
			// unboxing.
			if (((Boolean)e.getAttribute(BasicElement.Bold)).booleanValue()) {
				fontWeight = "bold"; //$NON-NLS-1$
			}
			style += "font-weight:"+fontWeight+";"; //$NON-NLS-1$ //$NON-NLS-2$

			// Write the font style
			String fontStyle = "normal"; //$NON-NLS-1$
			if (((Boolean)e.getAttribute(BasicElement.Italic)).booleanValue()) {
				fontStyle = "italic"; //$NON-NLS-1$
			}
			style += "font-style:"+fontStyle+";"; //$NON-NLS-1$ //$NON-NLS-2$

			// Write the color
			String color = MiscAWT.RGBtoHex((Color)e.getAttribute(BasicElement.Foreground));
			style += "color:#"+color+";"; //$NON-NLS-1$ //$NON-NLS-2$

			// Write the underline
			String textDecoration = "none"; //$NON-NLS-1$
			style += "text-decoration:"+textDecoration+";"; //$NON-NLS-1$ //$NON-NLS-2$


			style += "}"+lf; //$NON-NLS-1$
			System.out.println(e.toString()+"=="+e.getFont());
			System.out.println(style);
		}
	}
}
