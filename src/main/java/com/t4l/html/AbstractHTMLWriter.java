/*
 * Builds one complete HTML 4.0 page for an exporter and registers the files that page depends on.
 * writePage writes the head (title, locale language, meta tags from the canvas group, a layout
 * script call with canvas size and scale code, style sheet and RSS header). It then writes the
 * body: a background colour or registered background image, the body markup already collected in a
 * StringWriter, and finally a sound or TTS object. Subclasses implement the write, flush, progress
 * and index-URL methods. Problems that should not stop publishing are gathered with
 * addNonFatalError and shown together in one dialog by reportNonFatalErrors.
 */
package com.t4l.html;

import com.t4l.audio.AudioEntry;
import com.t4l.audio.AudioUtilities;
import com.t4l.audio.tts.TTSEntry;
import com.t4l.awt.CachingTexturePaint;
import com.t4l.awt.IsTexturePaint;
import com.t4l.awt.MiscAWT;
import com.t4l.error.ErrorManager;
import com.t4l.image.ImageUtilities;
import com.t4l.io.EncodedResourceWriter;
import com.t4l.io.MiscIO;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.io.remote.RemoteResourceWriter;
import com.t4l.swing.FeedbackMonitor;
import com.t4l.util.Strings;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualCanvasGroup;
import com.t4l.visual.VisualMember;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public abstract class AbstractHTMLWriter {
	
	/**
	 * Canvas-group attribute key read in writePage; its three values below map to the scale codes
	 * 2, 1 and 0 passed to initialize().
	 */
	private static final String ATTRIBUTE_HTML_CANVAS_SCALE = "html.canvas.scale";
	private static final String ATTRIBUTE_SCALE_TO_FIT = "scale.to.fit"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SCALE_TO_WIDTH = "scale.to.width"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SCALE_NONE = "scale.none"; //$NON-NLS-1$
	
	/**
	 * The constructor registers the layout script here; writePage's own rm parameter hides this
	 * field, so resources added while writing a page go to the caller's manager instead.
	 */
	HTMLResourceManager rm;
	JavaScriptManager java;
	StyleSheetManager style;
	FeedbackMonitor feedbackMonitor;
	/**
	 * Every line of generated markup ends with CR LF, whatever the platform separator.
	 */
	static String lf = "\r\n";
	
	public static Object placeHolder = new Object();

	/**
	 * Constructor.
	 */
	public AbstractHTMLWriter() {
		java = new JavaScriptManager(null);
		style = new StyleSheetManager();
		rm = new HTMLResourceManager();
	
		// Add the HTML layout script to the resource manager
		RemoteResourceWriter resourceWriter = new RemoteResourceWriter() {
			public void outputResource(OutputStream out) {
				try{
					InputStream fis=AbstractHTMLWriter.class.getResourceAsStream("resources/javascript.js");
					byte[] buf = new byte[1024];
					int i = 0;
					// read returns -1 at end of stream, and only the i bytes actually read are
					// written because the last chunk is usually shorter than 1024.
					while((i=fis.read(buf))!=-1) {
						out.write(buf, 0, i);
					}
					fis.close();					
				}catch(Exception e){
				}
			}
			public boolean isComparable() { 
				return true;
			} 
			public boolean isRequiredResource() {
				return true;
			}
		};
		// Registered with addResource under a fixed name rather than a unique one, since every
		// page's head loads it as media/javascript.js.
		rm.addResource("javascript.js", resourceWriter);

	}
	
	/**
	 * Write the specified items.
	 * 
	 * @param exporters
	 * @param feedbackMonitor
	 * @throws Exception
	 */
	public abstract boolean write(HTMLExporter[] exporters, FeedbackMonitor feedbackMonitor) throws Exception;
	
	/**
	 * Write all pending resources.
	 * 
	 * @throws Exception
	 */
	public abstract void flushResources() throws Exception;

	/**
	 * Indicates if the HTML Writer is performing a write.
	 * 
	 * @return true if web write is in progress
	 */
	public abstract boolean isWriting();

	
	/**
	 * Gets the URL of the index of the written contents.
	 * 
	 * @return an URL to a contents
	 */
	public abstract URL getIndexURL();
	
	/**
	 * The order of writes matters: head, then body tag, then the collected body markup, then
	 * audio, then the closing tags. Resource names are only known after registering with rm, so
	 * each is registered before the markup that refers to it.
	 */
	public void writePage(BufferedWriter out, BufferedWriter html, StringWriter buffer, HTMLExporter exporter, ResourceManager rm) throws Exception {
		String title = "WebBlender Site"; //$NON-NLS-1$
		if (exporter.getName()!=null)
			title = exporter.getName();
		title = HTMLUtils.encode(title);
	
		// Only a two-letter language code from the default locale is used; "fr" gives lang="fr",
		// while anything else falls back to "en".
		String lang = "en";
		Locale l = Strings.getDefaultStrings().getLocale();
		String llang = l.getLanguage();
		if ((llang != null) && (llang.length() == 2)) {
			lang = llang;
		}
	
		out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">"+lf); //$NON-NLS-1$
		
		// Subclass hook; when it returns a line, that line sits between the doctype and the html
		// tag.
		String sfs = getSavedFromString();
		if (sfs != null) {
			out.write(sfs+lf);
		}
		
		out.write("<html lang=\""+lang+"\">"+lf);//$NON-NLS-2$
		out.write("<head>"+lf); //$NON-NLS-1$
		out.write("<title>"+title+"</title>"+lf); //$NON-NLS-1$ //$NON-NLS-2$
		out.write("<meta content=\"text/html; charset=iso-8859-1\" http-equiv=\"Content-Type\">"+lf); //$NON-NLS-1$
		// Add custom meta tags
		if (exporter instanceof VisualCanvas) {
			VisualCanvas vc = ((VisualCanvas)exporter);
			if (vc != null) {
				VisualCanvasGroup vcg = vc.getCanvasGroup();
				if (vcg != null) {
					if (vcg.getValue(HTMLUtils.METATAG_TITLE_KEY) != null) {
						out.write("<meta name=\"name\" content=\""+HTMLUtils.encode(String.valueOf(vcg.getValue(HTMLUtils.METATAG_TITLE_KEY)))+"\">" + lf);
					}
					if (vcg.getValue(HTMLUtils.METATAG_CREATOR_KEY) != null) {
						out.write("<meta name=\"creator\" content=\""+HTMLUtils.encode(String.valueOf(vcg.getValue(HTMLUtils.METATAG_CREATOR_KEY)))+"\">" + lf);
					}
					if (vcg.getValue(HTMLUtils.METATAG_DESCRIPTION_KEY) != null) {
						out.write("<meta name=\"description\" content=\""+HTMLUtils.encode(String.valueOf(vcg.getValue(HTMLUtils.METATAG_DESCRIPTION_KEY)))+"\">" + lf);
					}
					if (vcg.getValue(HTMLUtils.METATAG_KEYWORDS_KEY) != null) {
						out.write("<meta name=\"keywords\" content=\""+HTMLUtils.encode(String.valueOf(vcg.getValue(HTMLUtils.METATAG_KEYWORDS_KEY)))+"\">" + lf);
					}
					// Custom meta keys carry the METATAG_CUSTOM_KEY prefix plus one separator
					// character, which substring strips. With a 4-character prefix, an
					// 11-character key keeps its last 6 characters as the meta name. Values are
					// cast to String.
					Hashtable c = vcg.getFamily(HTMLUtils.METATAG_CUSTOM_KEY);
					if (c != null) {
						for (Enumeration e = c.keys() ; e.hasMoreElements() ;) {
							String key = (String) e.nextElement();
							String value = (String) c.get(key);
							key = key.substring(HTMLUtils.METATAG_CUSTOM_KEY.length() + 1);
							out.write("<meta name=\""+HTMLUtils.encode(String.valueOf(key))+"\" content=\""+HTMLUtils.encode(String.valueOf(value))+"\">" + lf);
						}
					}
				}
			}
		}
		
		out.write(lf+""); //$NON-NLS-1$
		// Defaults used for exporters that are not canvases: an 800 by 600 layout with scale code
		// 0.
		int w = 800;
		int h = 600;
		int t = 0;

		// Set the canvas size
		if (exporter instanceof VisualCanvas) {
			VisualCanvas vc = (VisualCanvas)exporter;
			VisualCanvasGroup vcg = vc.getCanvasGroup();
			w = vc.getWidth();
			h = vc.getHeight();

			// Get the scale type
			String scaleType = vcg == null ? null : (String)vcg.getValue(ATTRIBUTE_HTML_CANVAS_SCALE);
			// A missing scale attribute behaves like scale.to.fit (code 2). An unrecognised value
			// matches no branch and leaves t at 0, the same as scale.none.
			if (scaleType == null) {
				t = 2;
			} else if (scaleType.equals(ATTRIBUTE_SCALE_TO_FIT)) {
				t = 2;
			} else if (scaleType.equals(ATTRIBUTE_SCALE_TO_WIDTH)) {
				t = 1;
			} else if (scaleType.equals(ATTRIBUTE_SCALE_NONE)) {
				t = 0;
			}
		}
	
		// Write the layout scripts
		out.write("<script src=\"media/javascript.js\" language=\"JavaScript\" type=\"text/javascript\"></script>"+lf); //$NON-NLS-1$
		// The page head calls the layout script with the canvas size and scale code. A 1024x768
		// canvas scaled to width produces initialize(1024,768,1).
		out.write("<script language=\"JavaScript\" type=\"text/javascript\" >initialize("+w+","+h+","+t+");</script>"+lf+lf); //$NON-NLS-1$

		out.write(style.toString()+lf + lf);

		//Write the page styles & RSS scripts
		out.write(style.getRSSHeaderString());
		
		out.write("</head>"+lf); //$NON-NLS-1$

		/**
		 * Embed the background image if there is one
		 */

		String bg = "FFFFFF"; //$NON-NLS-1$
		String bgimage = "";  //$NON-NLS-1$
		AudioEntry audio = null;
		
		if (exporter instanceof VisualCanvas) {
			Paint p = ((VisualCanvas)exporter).getFill();
			if (p instanceof IsTexturePaint)
			{
				// The encoder first tries to copy a caching texture's source file when its path
				// contains .gif, .jpg or .png. If that is not possible or the copy throws
				// IOException, it renders the texture and writes it as JPEG.
				ResourceWriter resourceWriter = new EncodedResourceWriter() {
					public void encodeResource(OutputStream out) throws IOException {
						boolean wfile = false; //$NON-NLS-1$
						if (p instanceof CachingTexturePaint) {
							File f = ((CachingTexturePaint)p).getFile();

							String n = f.getAbsolutePath().toLowerCase();
							if ((n.indexOf(".gif") != -1) || (n.indexOf(".jpg") != -1) || (n.indexOf(".png") != -1)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								try {
									MiscIO.writeFileToOutputStream(f, out);
									wfile = true; //$NON-NLS-1$
								} catch (IOException e) {
								}
							}
						}
						if (!wfile) {
							IsTexturePaint tp = (IsTexturePaint)p;
							//duplicate the texture by painting it onto a white
							//background.  This will correctly handle anti alialazing
							//along the bottom and right edgings of the image.
							BufferedImage tb = tp.getImage();

							//create the background image
							BufferedImage bi = ImageUtilities.checkoutImage(tb.getWidth(), tb.getHeight(), BufferedImage.TYPE_INT_ARGB, false);
							// JPEG has no alpha, so the texture is drawn over white; transparent
							// pixels come out white instead of undefined. The checked-out image is
							// checked back in after encoding.
							Graphics2D g = bi.createGraphics();
							g.setColor(Color.WHITE);
							g.fillRect(0,0,bi.getWidth(),bi.getHeight());
							g.drawImage(tb, 0, 0, null);
							g.dispose();
							
							ImageUtilities.writeJPEG(bi,out);
							ImageUtilities.checkinImage(bi);
						}
					}
					public boolean isComparable() {
						return true;
					}
				};

				// The extension defaults to jpg to match the JPEG fallback; a caching texture
				// whose name contains an image suffix keeps that suffix instead.
				String ext = "jpg"; //$NON-NLS-1$
				if (p instanceof CachingTexturePaint) {
					String n = ((CachingTexturePaint)p).getName().toLowerCase();
					if ((n.indexOf(".gif") != -1) || (n.indexOf(".jpg") != -1) || (n.indexOf(".png") != -1)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						ext = MiscIO.getSuffix(n);
					}
				}
				// A random number below 10,000,000 makes a name such as "bkg4821337.png".
				// addUniqueResource returns the name actually used, and that returned name goes
				// into the background attribute.
				String objName = "bkg" + ((int)(Math.random()*10000000)) + "." + ext; //$NON-NLS-1$ //$NON-NLS-2$
				String sourceName = rm.addUniqueResource(objName, resourceWriter); //$NON-NLS-1$
				bgimage = " background=\""+sourceName+"\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				bg = "FFFFFF"; //$NON-NLS-1$
			} else {
				// Any fill that is not a texture paint must be a Color here, because it is cast
				// directly.
				bg = MiscAWT.RGBtoHex((Color)p);	
			}			
			
			audio = (AudioEntry)((VisualCanvas)exporter).getValue(AudioUtilities.KEY_AUDIO);
			
		}
	
		// Write the body first line
		out.write("<body leftMargin=\"0\" topMargin=\"0\" marginheight=\"0\"  marginwidth=\"0\" rightmargin=\"0\" bgcolor=\"#"+bg+"\""+bgimage+"  onload=\"layout()\">"+lf); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	
		// Flushing html first pushes any markup still held in its buffer out, so that when html
		// writes into buffer, buffer.toString() holds the whole body.
		html.flush();
		out.write(buffer.toString());
	
		// Add sound for the page
		if ((audio != null) && (!(audio instanceof TTSEntry))) {
			final File audioFile = audio.getFile();
			ResourceWriter resourceWriter = new ResourceWriter() {
				public void outputResource(OutputStream out) throws IOException {
					MiscIO.writeFileToOutputStream(audioFile, out);
				}
				public boolean isComparable() {
					return true;
				}
			};

			// Create a file name out of first 7 chars of the file name and original suffix
			String fname = audioFile.getName();
			// Names longer than 12 characters are shortened to the first 7 characters of the base
			// name plus the original suffix: "backgroundmusic.mp3" becomes "backgro.mp3".
			if (fname.length() > 12) {
				String trim = MiscIO.getFileNameWithoutSuffix(fname);
				trim = trim.substring(0, 7);
				String ext = MiscIO.getSuffix(fname);
				fname = trim + "." + ext;
			}
			String sourceName = rm.addUniqueResource(fname, resourceWriter);

			out.write(JavaScriptManager.soundScript(sourceName, false)); //$NON-NLS-1$
		} else if ((audio != null) && (audio instanceof TTSEntry)) {
			// Get the TTS text box from the page
			VisualMember ttsMember = ((TTSEntry)audio).getTextBox(((VisualCanvas)exporter).getDocument());
			// The TTS object is written only when the entry's text box is found in the canvas's
			// document.
			if (ttsMember != null) {
				ResourceWriter resourceWriter = new ResourceWriter() {
					public void outputResource(OutputStream out) {
						try{
							InputStream fis=AbstractHTMLWriter.class.getResourceAsStream("resources/tts.dcr");
							byte[] buf = new byte[1024];
							int i = 0;
							while((i=fis.read(buf))!=-1) {
								out.write(buf, 0, i);
							}
							fis.close();					
						}catch(Exception e){
						}
					}
					public boolean isComparable() {
						return true;
					}
				};
				// Uses a fixed name, so every TTS page refers to the same registered player file.
				String sourceName = rm.addResource("tts.dcr", resourceWriter);
				String tts = ((TTSEntry)audio).getTTS();
				if ((tts != null) && (tts.length() > 0)) {
					out.write(HTMLUtils.getTTSObject(sourceName, tts, false));
				}
			}
		}	
		
		out.write("</body>"+lf); //$NON-NLS-1$
		out.write("</html>"+lf); //$NON-NLS-1$
	}
	
	/**
	 * Messages collected by addNonFatalError for the single dialog shown by reportNonFatalErrors.
	 */
	Vector errors = new Vector();

	public void addNonFatalError(String msg, Throwable t) {
		errors.add(msg);
		if (t != null)
			ErrorManager.println(t);
	}

	/**
	 * Returns true and shows all collected messages, each followed by a blank line, when at least
	 * one was added. The list is not cleared here, so a later call shows the same messages again.
	 */
	public boolean reportNonFatalErrors() {
		if (errors.size() > 0) {
			StringBuffer msg = new StringBuffer();
			msg.append(Strings.getDefaultStrings().getString("HTMLWriter.PublishingError") + ":\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < errors.size(); i++) {
				msg.append(((String)errors.get(i)) + "\n\n"); //$NON-NLS-1$
			}
			ErrorManager.showErrorDialog(msg.toString());
			return true;
		}		
		return false;
	}
	
	
	/**
	 * An optional line written right after the doctype; null writes nothing.
	 */
	protected String getSavedFromString() {
		return null;
	}
}
