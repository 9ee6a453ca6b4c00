/*
 * Static helpers that turn stored hyperlink values into strings a browser or a user can use.
 * getLinkType classifies a value as file, another page, a navigation keyword, mailto, javascript
 * or url. getUserReadableName turns a type and a value into a label, using the shared LINK_
 * constants and localized strings. formatPlaybackLink resolves ./ and ../ links against the canvas
 * document's save_path and then passes the result to formatHyperlink, which adds a scheme when
 * none is present.
 */
package com.t4l.html;

import com.t4l.SystemConfiguration;
import com.t4l.swing.MessageDialog;
import com.t4l.util.Strings;
import com.t4l.visual.VisualComponent;
import com.t4l.visual.swing.VisualCanvasPanel;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;

/**
 * Links contains helper methods for formatting, classifying and playing back
 * hyperlinks.
 */
public class Links {

	public static String HYPERLINK_COLOR_STATES = "hyperlink.color.states";
	
	public static String formatHyperlink(String link) {

		boolean hasProtocol = link.indexOf("://") != -1;

		// protocol already in link
		if (hasProtocol) {
			return link;
		}
		
		// is it a relative path
		boolean isRelative = link.startsWith("./") || link.startsWith("../");
		if (isRelative) {
			return link;
		}
		
		// is it a file
		File f = new File(link);
		if (f.exists()) {
			return "file:///" + link;
		}

		// otherwise treat it as a web address
		link = "http://" + link;
		return link;
	}

	
	/**
	 * With save_path /a/b/doc and separator /, path becomes /a/b/, so ./img.png resolves to
	 * /a/b/img.png, and ../x.html trims path to /a and gives /a/x.html. When save_path is missing
	 * or is not a String, the relative link is passed on unchanged, and formatHyperlink returns it
	 * as is.
	 */
	public static String formatPlaybackLink(String link, VisualCanvasPanel vcp) {
		
		// is it a relative path?
		boolean isRelative = link.startsWith("./") || link.startsWith("../");
		if (isRelative) {
			// warn can't preview relative link
			String msg = Strings.getDefaultStrings().getString("Links.RelativeHyperlinkMessage");
			MessageDialog.showWarningDialog(vcp.getApplicationFrame(), msg, "relative_link_preview");
			
			// get path of current canvas
			Object sp = vcp.getCanvas().getDocument().getValue("save_path");
			if (sp != null && sp instanceof String) {
				String path = (String) sp;
				String sep = SystemConfiguration.getFileSeparator();
				int i = path.lastIndexOf(sep);
				if (i != -1) {
					path = path.substring(0,i+1);
				}
				if (link.startsWith("./")) {
					// take current directory for path
					link = path + link.substring(2,link.length());
				} else if (link.startsWith("../")) {
					// get next higher folder
					// remove last /
					if (path.endsWith(sep)) {
						path = path.substring(0,path.length()-1);
					}
					// Each leading ../ removes one trailing segment from path. Once path has no
					// separator left, it is kept as is and only the ../ prefix is removed from the
					// link.
					while (link.startsWith("../")) {
						i = path.lastIndexOf(sep);
						if (i != -1) {
							path = path.substring(0,i);
						}
						link = link.substring(3,link.length());
					}
					link = path + sep + link;
				}
			}
		}
		return formatHyperlink(link);
	}
	
	public static String getUserReadableName(String linkType, Object link) {
		// handle strings
		if ((linkType == null || linkType.equals("")) && (link == null || link.equals(""))) {
			return Strings.getDefaultStrings().getString("Links.None");
		} else if ((linkType != null && linkType.equals(LINK_NEXT)) || (link != null && link.equals(LINK_NEXT))) {
			return Strings.getDefaultStrings().getString("Links.NextPage");
		} else if ((linkType != null && linkType.equals(LINK_FIRST)) || (link != null && link.equals(LINK_FIRST))) {
			return Strings.getDefaultStrings().getString("Links.FirstPage");
		} else if ((linkType != null && linkType.equals(LINK_PREVIOUS)) || (link != null && link.equals(LINK_PREVIOUS))) {
			return Strings.getDefaultStrings().getString("Links.PreviousPage");
		} else if ((linkType != null && linkType.equals(LINK_LAST)) || (link != null && link.equals(LINK_LAST))) {
			return Strings.getDefaultStrings().getString("Links.LastPage");
		} else if ((linkType != null && linkType.equals(LINK_FORWARD)) || (link != null && link.equals(LINK_FORWARD))) {
			return Strings.getDefaultStrings().getString("Links.Forward");
		} else if ((linkType != null && linkType.equals(LINK_BACK)) || (link != null && link.equals(LINK_BACK))) {
			return Strings.getDefaultStrings().getString("Links.Back");
		} else if (link instanceof File) {
			return ((File)link).getName();
		} else if (link instanceof VisualComponent) {
			return ((VisualComponent)link).getName();
		}
		
		String s = link.toString();
		if (s.startsWith("mailto:"))
			return s.substring("mailto:".length());
		
		if (s.startsWith("javascript:"))
			return s.substring("javascript:".length());
		
		return s;
	}

	public static Cursor getLinksCursor() {
		return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}
	
	/**
	 * Navigation keywords; getLinkType returns a string equal to one of these as its own type.
	 */
	public static String LINK_NEXT = "next";
	public static String LINK_PREVIOUS = "previous";
	public static String LINK_FIRST = "first";
	public static String LINK_LAST = "last";
	public static String LINK_FORWARD = "forward";
	public static String LINK_BACK = "back";
	
	/**
	 * Type names that getLinkType returns for values that are not navigation keywords.
	 */
	public static String LINK_ANOTHERPAGE = "anotherpage";
	public static String LINK_URL = "url";
	public static String LINK_JAVASCRIPT = "javascript";
	public static String LINK_FILE = "file";
	public static String LINK_MAILTO = "mailto";
	
	/**
	 * Null, or a value whose toString is empty, gives null. A Number or VisualComponent counts as
	 * another page. Strings are then tested in order: navigation keywords first, then any @ as
	 * mailto, then the javascript: prefix, and anything left is a url.
	 */
	public static String getLinkType(Object obj) {
		if (obj == null) return null;
		if (obj.toString().equals("")) return null;
		
		if (obj instanceof File) {
			return LINK_FILE;
		} else if (obj instanceof Number) {
			return LINK_ANOTHERPAGE;
		} else if (obj instanceof com.t4l.visual.VisualComponent) {
			return LINK_ANOTHERPAGE;
		} else {
			String s = obj.toString();
			
			if (isNavigationLinkType(s)) {
				return s;
			}
			
			if (s.indexOf('@') != -1) {
				return LINK_MAILTO;
			} 
			
			if (s.startsWith("javascript:")) {
				return LINK_JAVASCRIPT;
			}
			return LINK_URL;
		}
	}
	
	public static boolean isNavigationLinkType(String s) {
		return (isSeriesLinkType(s) || isHistoryLinkType(s));
	}
	
	public static boolean isSeriesLinkType(String s) {
		if (s == null) return false;
		return (s.equals(LINK_NEXT) || s.equals(LINK_PREVIOUS) || 
				s.equals(LINK_FIRST) || s.equals(LINK_LAST));
	}

	public static boolean isHistoryLinkType(String s) {
		if (s == null) return false;
		return (s.equals(LINK_FORWARD) || s.equals(LINK_BACK));
	}
	
	/**
	 * Only alerts are played back. The message is the text between the first and last quote;
	 * for example, javascript:alert('Hi') shows Hi. Anything else returns false.
	 */
	public static boolean playbackJavascriptLink(String link, Frame owner) {
		// javascript alert
		if (link.indexOf("javascript:alert(") != -1) {
			// The text lies between the first and last quote of the kind that follows "alert(".
			String q = link.substring(link.indexOf("javascript:alert(") + 17);
			// If the first character after alert( is not a double quote, a single quote is
			// assumed.
			char quote = q.length() > 0 && q.charAt(0) == '"' ? '"' : '\'';
			// Math.max keeps the end at or after the start. With alert('Hi there is only one
			// quote, so both indexes are 0 and the message is empty; with no quote at all, start
			// and end are both 0.
			String s = q.substring(q.indexOf(quote)+1, Math.max(q.indexOf(quote)+1, q.lastIndexOf(quote)));
			MessageDialog.showWarningDialog(owner, s);
			return true;
		}
		return false;
	}
	
}
