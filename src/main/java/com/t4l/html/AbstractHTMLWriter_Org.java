/*
 * Builds one HTML 4.0 page for an exporter. It writes a head with fixed meta tags, the style sheet
 * and layout script, then a body with a background colour or registered background image, the
 * previously collected body markup, and a sound or TTS object. The JavaScriptManager field carries
 * the canvas's scale setting into the layout code written in the head. Resources the page
 * references are registered through the ResourceManager passed to writePage, whose returned names
 * go into the markup. Subclasses supply the write, flush and progress methods.
 */
package com.t4l.html;

import com.t4l.SystemConfiguration;
import com.t4l.audio.AudioEntry;
import com.t4l.audio.AudioUtilities;
import com.t4l.audio.tts.TTSEntry;
import com.t4l.awt.CachingTexturePaint;
import com.t4l.awt.IsTexturePaint;
import com.t4l.awt.MiscAWT;
import com.t4l.image.ImageUtilities;
import com.t4l.io.EncodedResourceWriter;
import com.t4l.io.MiscIO;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.swing.FeedbackMonitor;
import com.t4l.util.Strings;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualCanvasGroup;
import com.t4l.wb.WebBlender;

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
import java.util.Locale;

public abstract class AbstractHTMLWriter_Org {
	
	
	/**
	 * Created in the constructor but hidden inside writePage by the parameter of the same name, so
	 * page resources go to the caller's manager.
	 */
	HTMLResourceManager rm;
	/**
	 * Its scaling is set per canvas in writePage before its text is written into the head.
	 */
	JavaScriptManager java = new JavaScriptManager(null);
	StyleSheetManager style = new StyleSheetManager();
	/**
	 * Line endings follow the configured system line separator rather than a fixed CR LF.
	 */
	static String lf = SystemConfiguration.getLineSeparator();
	
	public static Object placeHolder = new Object();

	/**
	 * Constructor.
	 */
	public AbstractHTMLWriter_Org() {
		rm = new HTMLResourceManager();
	}
	
	/**
	 * Write the specified items.
	 * 
	 * @param exporters
	 * @param feedbackMonitor
	 * @throws Exception
	 */
	public abstract void write(HTMLExporter[] exporters, FeedbackMonitor feedbackMonitor) throws Exception;
	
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
	 * setScaling must run before java.toString() is written, and the html writer must be flushed
	 * before buffer is copied; otherwise the head carries stale scaling or the body is incomplete.
	 */
	public void writePage(BufferedWriter out, BufferedWriter html, StringWriter buffer, HTMLExporter exporter, ResourceManager rm) throws Exception {
		String title = "WebBlender Site"; //$NON-NLS-1$
		if (exporter.getName()!=null)
			title = exporter.getName();
		title = HTMLUtils.encode(title);
	
		String lang = "en";
		Locale l = Strings.getDefaultStrings().getLocale();
		String llang = l.getLanguage();
		// Only a two-letter locale language is used; anything else leaves lang as "en".
		if ((llang != null) && (llang.length() == 2)) {
			lang = llang;
		}
	
		out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">"+lf); //$NON-NLS-1$
		
		out.write("<html lang=\""+lang+"\">"+lf);//$NON-NLS-2$
		out.write("<head>"+lf); //$NON-NLS-1$
		out.write("<title>"+title+"</title>"+lf); //$NON-NLS-1$ //$NON-NLS-2$
		// Fixed meta tags written for every page regardless of exporter; the last one carries the
		// application's version string.
		out.write("<meta name=\"name\" content=\"WebBlender Document\">" + lf); //$NON-NLS-1$ //$NON-NLS-2$
		out.write("<meta name=\"Keywords\" content=\"WebBlender,ExampleCorp\">" + lf); //$NON-NLS-1$ //$NON-NLS-2$
		out.write("<meta name=\"description\" content=\"WebBlender Document\">" + lf); //$NON-NLS-1$ //$NON-NLS-2$
		out.write("<meta name=\"description\" content=\"WebBlender "+WebBlender.versionString+"\">" + lf); //$NON-NLS-1$ //$NON-NLS-2$
		out.write("<meta content=\"text/html; charset=iso-8859-1\" http-equiv=\"Content-Type\">"+lf+lf); //$NON-NLS-1$
		
		out.write(style.toString());

		//set layout scaling
		if (exporter instanceof VisualCanvas) {
			VisualCanvasGroup vcg = ((VisualCanvas)exporter).getCanvasGroup();
			// The canvas group is dereferenced without a check, so every canvas exporter needs a
			// non-null group here.
			String scaleType = (String)vcg.getValue("html.canvas.scale"); //$NON-NLS-1$
			if (scaleType == null) {
				// A missing attribute is treated as the fit-to-window setting, and the raw string
				// is handed to setScaling.
				scaleType="scale.to.fit";
			}
			java.setScaling(scaleType);
		}
		
		//Write the default layout code
		out.write(java.toString());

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
				// Copies a caching texture's source file when its path has a gif, jpg or png
				// suffix. Otherwise, or when the copy throws IOException, it renders the texture
				// over white and writes it as JPEG, since JPEG cannot hold transparency.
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

				// Defaults to a random name such as "bkg4821337.jpg". A caching texture whose name
				// contains an image suffix uses its lowercased name instead, so "Sky.PNG" is
				// registered as "sky.png". The name returned by addUniqueResource is what the
				// background attribute uses.
				String objName = "bkg"+((int)(Math.random()*10000000))+".jpg"; //$NON-NLS-1$ //$NON-NLS-2$
				if (p instanceof CachingTexturePaint) {
					String n = ((CachingTexturePaint)p).getName().toLowerCase();
					if ((n.indexOf(".gif") != -1) || (n.indexOf(".jpg") != -1) || (n.indexOf(".png") != -1)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						objName = n;
					}
				}
				String sourceName = rm.addUniqueResource(objName, resourceWriter); //$NON-NLS-1$
				bgimage = " background=\""+sourceName+"\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				bg = "FFFFFF"; //$NON-NLS-1$
			} else {
				// A fill that is not a texture is cast to Color, so it must be one.
				bg = MiscAWT.RGBtoHex((Color)p);	
			}			
			
			audio = (AudioEntry)((VisualCanvas)exporter).getValue(AudioUtilities.KEY_AUDIO);
			
		}
	
		//Write the body first line
		out.write("<body leftMargin=\"0\" topMargin=\"0\" marginheight=\"0\"  marginwidth=\"0\" rightmargin=\"0\" bgcolor=\"#"+bg+"\""+bgimage+"  onload=\"layout()\">"+lf); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	
		// Pushes any markup still buffered in html out before buffer's contents are copied into
		// the page.
		html.flush();
		out.write(buffer.toString());
	
		// Add sound for the page
		if ((audio != null) && (!(audio instanceof TTSEntry)))
		{
			final File audioFile = audio.getFile();
			ResourceWriter resourceWriter = new ResourceWriter() {
				public void outputResource(OutputStream out) throws IOException {
					MiscIO.writeFileToOutputStream(audioFile, out);
				}
				public boolean isComparable() {
					return true;
				}
			};

			//trim the file name
			String fname = audioFile.getName();
			// Names over 12 characters keep the first 7 characters of the base name plus the
			// suffix, so "backgroundmusic.mp3" becomes "backgro.mp3".
			if (fname.length() > 12) {
				String trim = MiscIO.getFileNameWithoutSuffix(fname);
				trim = trim.substring(0,7);
				fname = trim + "." + MiscIO.getSuffix(fname); //$NON-NLS-1$
			}
				
			String sourceName = rm.addUniqueResource(fname, resourceWriter);			

			out.write(JavaScriptManager.soundScript(sourceName, false)); //$NON-NLS-1$
		}
		else if ((audio != null) && (audio instanceof TTSEntry))
		{
			
			// Streams the bundled resources/tts.dcr file in 1024-byte chunks; read returns -1 at
			// end, and only the bytes actually read are written.
			ResourceWriter resourceWriter = new ResourceWriter() {
				public void outputResource(OutputStream out) {
					try{
						InputStream fis=AbstractHTMLWriter_Org.class.getResourceAsStream("resources/tts.dcr");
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
			// Registered under a fixed name, so every TTS page shares one player file.
			String sourceName = rm.addResource("tts.dcr", resourceWriter);
			
			String tts = ((TTSEntry)audio).getTTS();
			if ((tts != null) && (tts.length() > 0))
			{
				// Replace double quotes with spaces
				tts = MiscIO.replaceText(tts, "\"", " "); //$NON-NLS-1$ //$NON-NLS-2$
				 
				out.write(HTMLUtils.getTTSObject(sourceName, tts, false));
			}
		}	
		
		// Closes the body and document after any audio markup, which must sit inside the body.
		out.write("</body>"+lf); //$NON-NLS-1$
		out.write("</html>"+lf); //$NON-NLS-1$
	}
}
