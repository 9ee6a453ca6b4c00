/*
 * Builds a composite visual object from two children: a scroll pane wrapping a
 * VisualNetcastChannel of episodes, and a one-row, four-column table of subscribe icons and text
 * buttons. Every change of bounds goes through layout, which stretches the scroll pane over the
 * area and, when subscription links are shown, puts the table in a strip along the bottom. Fill,
 * font and background-fill calls are passed on to the channel or the scroll pane. HTML export
 * writes each episode file as a resource and writes two RSS feed files. It then swaps the buttons'
 * placeholder javascript alerts for real feed links while the table is written, and restores the
 * alerts afterwards.
 */
package com.t4l.visual.netcast;

import com.t4l.Tech4Learning;
import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.BackgroundFillable;
import com.t4l.awt.EfficientArea;
import com.t4l.awt.Fillable;
import com.t4l.awt.HasFont;
import com.t4l.awt.MiscAWT;
import com.t4l.html.HTMLResourceManager;
import com.t4l.html.HTMLUtils;
import com.t4l.html.Links;
import com.t4l.html.StyleSheetManager;
import com.t4l.image.ImageUtilities;
import com.t4l.io.FileManager;
import com.t4l.io.FileResourceWriter;
import com.t4l.io.ResourceManager;
import com.t4l.tree.DocumentNode;
import com.t4l.util.Strings;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualComponent;
import com.t4l.visual.VisualGroup;
import com.t4l.visual.VisualMember;
import com.t4l.visual.VisualScrollPane;
import com.t4l.visual.VisualTable;
import com.t4l.visual.VisualTextBox;
import com.t4l.xml.XMLTag;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;

/**
 * assign and the no-argument constructor expect the scroll pane at child index 0 and the subscribe
 * table at index 1.
 */
public class VisualNetcast extends VisualGroup implements BackgroundFillable, Fillable, HasFont {
	
	public static final long serialVersionUID = -4683474669121029878L;
	public static String LINK = "netcast_link";
	public static String DESCRIPTION = "netcast_description";
	public static String COPYRIGHT = "netcast_copyright";
	public static String AUTHOR = "netcast_author";
	public static String EMAIL = "netcast_email";
	public static String IMAGE = "netcast_image";
	public static String PUBDATE = "netcast_pubdate";

	/**
	 * Cached references into the child tree; they must be re-read whenever the children are
	 * replaced, as assign does.
	 */
	VisualNetcastChannel channel;
	VisualScrollPane scroll;

	VisualTable subscribeTable;
	/**
	 * Measured width of the subscribe button text plus padding, which layout uses to size the RSS
	 * text column; it starts at 1 until the text has been measured.
	 */
	float preferredTextWidth = 1;
	
	private static String SUBSCRIBE_POD_KEY = "Subscribe_Podcast";
	private static String SUBSCRIBE_RSS_KEY = "Subscribe_RSS";
	/**
	 * The stored value is a Boolean; when no value is stored the links count as visible.
	 */
	private static String SHOW_SUBSCRIPTION_KEY = "show.subscription";

	public VisualNetcast() {
		// The channel is created with a null netcast because this cannot be referenced before
		// super returns; it is linked to this object a few lines below.
		super(new Object[] {VisualScrollPane.create(new VisualNetcastChannel((VisualNetcast) null), false, true, null), new VisualTable(1,4)}, null, null);
		
		scroll = (VisualScrollPane)getChildAt(0);
		channel = (VisualNetcastChannel)scroll.getChildAt(0);
		channel.setNetcast(this);
		channel.resizeToScrollingPane(scroll.getBounds(false, false));
		subscribeTable = (VisualTable)getChildAt(1);
		// installButtons reads cells 1 and 3 of subscribeTable, so the table field must be set
		// first; layout(null) then fits everything into the default 200x250 area at the origin.
		installButtons();
		layout(null);
	}
	
	/**
	 * Builds fresh default children first, then assign copies x's state and re-reads the child
	 * fields from the copied tree.
	 */
	public VisualNetcast(VisualNetcast x) {
		this();
		assign(x);
	}
	
	/**
	 * Used for loading and grouping: every non-null element must be a VisualMember, and each one
	 * that has a parent is detached from that parent. A VisualScrollPane in obj becomes scroll,
	 * and its first child becomes the channel. Because outputXML leaves the subscribe table out,
	 * this constructor always builds a new table and appends it after the given members.
	 */
	public VisualNetcast(Object[] obj, XMLTag tag, Hashtable resources) {
		boolean wasLocked = false;
		if(tag != null) {
			// loadKeys restores stored values, including the lock flag; the group stays unlocked
			// while children are added and laid out, and the old lock state is set back at the
			// end.
			loadKeys(tag, resources);
			wasLocked = isLocked();
			setLocked(false);
		}
		// Bounds taken before any child is added; layout later fits the children into this
		// rectangle.
		Rectangle2D r = getBounds();		
		DocumentNode parent = null;
		// remove each of the objects from their parents and add them to this group.
		Vector kiddos = new Vector();
		if(obj == null) {
		} else {
			for(int i=0;i<obj.length;i++) {
				// Null entries are skipped without error; any other non-VisualMember ends
				// construction with an IllegalArgumentException.
				if(obj[i] instanceof VisualMember || obj[i] == null) {
					if(obj[i] instanceof VisualMember) {
						try {
							DocumentNode parentNode = ((VisualMember)obj[i]).getParent();
							if(parentNode != null) {
								if(parent == null) {
									parent = parentNode;
								} else if(parent == parentNode) {
								} else {
									throw new IllegalArgumentException("When grouping objects, all the objects being grouped must have the same parent.");
								}
								parentNode.remove(((VisualMember)obj[i])); // remove it from the old parent 
							}
							if(obj[i] instanceof VisualScrollPane) {
								scroll = ((VisualScrollPane)obj[i]);
								channel = (VisualNetcastChannel)scroll.getChildAt(0);
							}
							kiddos.add(obj[i]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					throw new IllegalArgumentException("At least one of the objects being grouped was not a VisualMember.  The object at index " + i + " was a "  +  obj[i].getClass().getName() + ".");
				}
			}
		}
		subscribeTable = new VisualTable(1,4);
		installButtons();
		kiddos.add(subscribeTable);
		addAll(-1, kiddos); 
		layout(r);
		clearCachedInfo();
		recalculateOutline();
		setLocked(wasLocked);
		
	}
	
	/**
	 * Transient fields are not restored by deserialization, so myLocale is null afterwards, and
	 * updateLocale treats null as a change of locale.
	 */
	transient Locale myLocale = Locale.getDefault();
	/**
	 * Warning icon, loaded on first need by paintAlertImage and kept for later paints.
	 */
	transient BufferedImage alertImage;
	
	/**
	 * Re-applies the localized tooltips, alert links and button text only when the locale differs
	 * from the last one applied. myLocale starts as the default locale, so a first call with that
	 * same locale changes nothing. Each member is unlocked for the edit and its earlier lock state
	 * is put back.
	 */
	public void updateLocale(Locale locale) {
		super.updateLocale(locale);
		if(this.myLocale == null || !this.myLocale.equals(locale)) {
			if(buttonFont == null) {
				buttonFont = new Font("Arial", Font.PLAIN, 13);
			}
			// update the button labels, link's, etc.

			// first Pod
			VisualMember sPod = subscribeTable.getChildAt(0, 0);
			boolean sPodLocked = sPod.isLocked();
			sPod.setLocked(false);
			sPod.setName(Strings.getDefaultStrings().get("subscribeNetcastTip"));
			sPod.setValue(SUBSCRIBE_POD_KEY, Boolean.TRUE);
			sPod.setLinkType(Links.LINK_JAVASCRIPT);
			sPod.setLink("javascript:alert('"+Strings.getDefaultStrings().get("podSubscribePlaybackError")+"')");
			sPod.setValue("tableHAlign", new Float(1f)); 
			sPod.setLocked(sPodLocked);
			
			// then RSS
			VisualMember sRSS = subscribeTable.getChildAt(2, 0);
			boolean sRSSLocked = sRSS.isLocked();
			sRSS.setLocked(false);
			sRSS.setName(Strings.getDefaultStrings().get("subscribeRSSTip"));
			sRSS.setValue(SUBSCRIBE_RSS_KEY, Boolean.TRUE);
			sRSS.setLinkType(Links.LINK_JAVASCRIPT);
			sRSS.setLink("javascript:alert('"+Strings.getDefaultStrings().get("rssSubscribePlaybackError")+"')");
			sRSS.setValue("tableHAlign", new Float(1f)); 
			sRSS.setLocked(sRSSLocked);
			
			// then the buttons
			String text = Strings.getDefaultStrings().get("subscribeNetcastButton");
			VisualTextBox vtb1 = (VisualTextBox)subscribeTable.getChildAt(1,0).getChildAt(0);
			boolean vtb1Locked = vtb1.isLocked();
			vtb1.setLocked(false);
			vtb1.setText(text);
			vtb1.setFont(buttonFont);
			vtb1.setLinkType(Links.LINK_JAVASCRIPT, Color.black, Boolean.FALSE);
			vtb1.setLink("javascript:alert('"+Strings.getDefaultStrings().get("podSubscribePlaybackError")+"')",
					Color.black, Boolean.FALSE, true);
			vtb1.setLocked(vtb1Locked);

			VisualTextBox vtb2 = (VisualTextBox)subscribeTable.getChildAt(3,0).getChildAt(0);
			boolean vtb2Locked = vtb2.isLocked();
			vtb2.setLocked(false);
			vtb2.setText(text);
			vtb2.setFont(buttonFont);
			vtb2.setLinkType(Links.LINK_JAVASCRIPT, Color.black, Boolean.FALSE);
			vtb2.setLink("javascript:alert('"+Strings.getDefaultStrings().get("rssSubscribePlaybackError")+"')",
					Color.black, Boolean.FALSE, true);
			vtb2.setLocked(vtb2Locked);
			
			FontRenderContext frc = new FontRenderContext(new AffineTransform(),true, true);
			// The text width is measured again for the new language, here plus 2. This method does
			// not run layout, so the new RSS column width only takes effect at the next layout
			// call.
			this.preferredTextWidth = (float)vtb1.getTextBox().getWidth(frc) + 2;

			this.myLocale = locale;
		}
	}
	
	/**
	 * Loads the two icon snippets from class resources into columns 0 and 2, and sets up the text
	 * boxes already present in columns 1 and 3 of the table's single row. Until HTML export
	 * replaces them, every link is a javascript alert showing a localized playback-error message.
	 * Any failure is printed and swallowed, and layout still runs with the bounds read on entry.
	 */
	private void installButtons() {
		Rectangle2D r = getBounds();
		try {
			if(buttonFont == null) {
				buttonFont = new Font("Arial", Font.PLAIN, 13);
			}

 			// createVisualMember returns an array, and only its first member is used as the icon.
 			VisualMember sPod = VisualMember.createVisualMember(com.t4l.visual.netcast.VisualNetcast.class.getResource("resources/pod_icon.snippet"), null)[0];
 			sPod.setName(Strings.getDefaultStrings().get("subscribeNetcastTip"));
 			VisualMember sRSS = VisualMember.createVisualMember(com.t4l.visual.netcast.VisualNetcast.class.getResource("resources/rss_icon.snippet"), null)[0];
 			sRSS.setName(Strings.getDefaultStrings().get("subscribeRSSTip"));

 			FontRenderContext frc = new FontRenderContext(new AffineTransform(),true, true);
			String text = Strings.getDefaultStrings().get("subscribeNetcastButton");
			VisualTextBox vtb1 = (VisualTextBox)subscribeTable.getChildAt(1,0).getChildAt(0);
			vtb1.setText(text);
			vtb1.setFont(buttonFont);
			vtb1.setVerticalAlignment(SwingConstants.CENTER);
			vtb1.setLinkType(Links.LINK_JAVASCRIPT, Color.black, Boolean.FALSE);
			vtb1.setLink("javascript:alert('"+Strings.getDefaultStrings().get("podSubscribePlaybackError")+"')",
					Color.black, Boolean.FALSE, true);

			VisualTextBox vtb2 = (VisualTextBox)subscribeTable.getChildAt(3,0).getChildAt(0);
			vtb2.setText(text);
			vtb2.setFont(buttonFont);
			vtb2.setVerticalAlignment(SwingConstants.CENTER);
			vtb2.setLinkType(Links.LINK_JAVASCRIPT, Color.black, Boolean.FALSE);
			vtb2.setLink("javascript:alert('"+Strings.getDefaultStrings().get("rssSubscribePlaybackError")+"')",
					Color.black, Boolean.FALSE, true);

			// Measured with an identity transform so the width does not depend on zoom; layout
			// adds a further 7 when it sizes the RSS text column.
			preferredTextWidth = (float)vtb1.getTextBox().getWidth(frc) + 5;

			sPod.setValue(SUBSCRIBE_POD_KEY, Boolean.TRUE);
			sPod.setLinkType(Links.LINK_JAVASCRIPT);
			sPod.setLink("javascript:alert('"+Strings.getDefaultStrings().get("podSubscribePlaybackError")+"')");
			sPod.setValue("tableHAlign", new Float(1f));

			sRSS.setValue(SUBSCRIBE_RSS_KEY, Boolean.TRUE);
			sRSS.setLinkType(Links.LINK_JAVASCRIPT);
			sRSS.setLink("javascript:alert('"+Strings.getDefaultStrings().get("rssSubscribePlaybackError")+"')");
			sRSS.setValue("tableHAlign", new Float(1f));

 			subscribeTable.add(sPod, 0,0);
 			subscribeTable.add(sRSS, 2,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		layout(r);
		setDirty(true);
		this.clearCachedInfo(true, true);
	}
	
	
	/**
	 * Clones through the copy constructor, which builds new children before assign copies this
	 * object's state into them.
	 */
	public DocumentNode cloneNode() {
		return new VisualNetcast(this);
	}

	/**
	 * After super.assign the children may be different objects, so the cached fields are read
	 * again by index and the channel is linked to this netcast rather than to the source.
	 */
	public void assign(Object other) {
		super.assign(other);
		scroll = (VisualScrollPane)getChildAt(0);
		channel = (VisualNetcastChannel)scroll.getChildAt(0);
		channel.setNetcast(this);
		subscribeTable = (VisualTable)getChildAt(1);
	}
	
	public VisualNetcastChannel getChannel() {
		return channel;
	}


	/**
	 * Stores the flag, then lays out again on the current bounds; hiding the links lets the scroll
	 * pane grow 28 units taller into the strip the table used.
	 */
	public void setSubscriptionLinksVisible(boolean visible) {
		Rectangle2D r = getBounds();
		setValue(SHOW_SUBSCRIPTION_KEY, new Boolean(visible));
		this.layout(r);
	}
	
	/**
	 * A stored value that is not a Boolean would throw ClassCastException at the cast.
	 */
	public boolean isSubscriptionLinksVisible() {
		Object o = getValue(SHOW_SUBSCRIPTION_KEY);
		if(o == null) {
			return true;
		} else  {
			return ((Boolean)o).booleanValue();
		}
	}


	/**
	 * Returns true when the channel holds no episodes, and children that are not episodes are not
	 * checked.
	 */
	public boolean isPodcastAvailable() {
		for(int i=0;i<channel.getChildCount();i++) {
			if(channel.getChildAt(i) instanceof VisualNetcastEpisode) {
				// if one of the episode files isn't accepted by the podcast filter, we can't podcast.
				VisualNetcastEpisode m = ((VisualNetcastEpisode)channel.getChildAt(i));
				boolean accepts = Tech4Learning.getPodcastFileFilter().accept(m.getFile());
				if(!accepts) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Episodes go into the channel, not among this group's own children.
	 */
	public void add(VisualNetcastEpisode episode) {
		channel.add(episode);
	}

	/**
	 * Width and height may change independently because layout rebuilds the children for any
	 * rectangle.
	 */
	public boolean scalesProportionally() {
		return false;
	}
	
	public boolean isUngroupable() {
		return false;
	}
	
	/**
	 * Keeps the table's visibility in step with the stored flag before caches are cleared, so a
	 * flag read by loadKeys or set later is reflected.
	 */
	public synchronized void clearCachedInfo() {
		boolean b = isSubscriptionLinksVisible();
		if(subscribeTable != null)
			subscribeTable.setVisible(b);
		super.clearCachedInfo(false, true);
	}
		
	/**
	 * The background is filled only over the scroll pane's bounds, not the subscribe strip, and
	 * the children are painted over it.
	 */
	public void paintMember(Graphics2D g, boolean destOver) {
		Rectangle2D bounds = scroll.getBounds(false, false);
		if (isBackgroundFillActive()) {
			Paint b = getBackgroundFill();
			if(b != null) {
				g.setPaint(b);
				g.fill(bounds);
			}
		}
		super.paintMember(g, destOver);
	}
	
	/**
	 * The podcast icon and its button cell are hidden on every paint when any episode file fails
	 * the podcast filter. The children are painted next, then a black frame around the scroll
	 * pane, then the missing-link warning when controls are being painted.
	 */
	protected synchronized void paintMemberChildren(Graphics g, boolean previewMode) {
		boolean podcastable = isPodcastAvailable();
		VisualMember podImage = subscribeTable.getChildAt(0, 0);
		podImage.setVisible(podcastable);
		subscribeTable.getChildAt(1, 0).setVisible(podcastable);
		super.paintMemberChildren(g, previewMode);
		Rectangle2D bounds = scroll.getBounds(false, false);
		g.setColor(Color.black);
		((Graphics2D)g).draw(bounds);
		paintAlertImage((Graphics2D)g);
	}
	
	/**
	 * The subscribe table is taken out while writing so it is not saved, because the loading
	 * constructor builds a new one. add puts it back at the end, which is its original place when
	 * the table was the last child.
	 */
	public void outputXML(PrintStream out, String offset, ResourceManager rm) {
		remove(subscribeTable);
		super.outputXML(out, offset, rm);
		add(subscribeTable);
	}

	public String getXMLObjectType() {
		return "netcast";
	}
	
	//  **********  From VisualMember **********
	public synchronized void transform (AffineTransform t) {
		// Locked netcasts ignore transforms. Otherwise the target rectangle is computed from the
		// bounds before super.transform runs, and layout then fits both children into it, applying
		// its 200-unit minimum.
		if(this.isLocked())
			return;
		Rectangle2D r = getBounds();
		r = AffineTransformUtils.transform(t, r);
		super.transform(t);
		layout(r);
	}

	/**
	 * The group itself ends up with an identity transform. t is only used to map the current
	 * bounds to the rectangle that layout fills.
	 */
	public void setTransform(AffineTransform t) {
		Rectangle2D r = getBounds();
		r = AffineTransformUtils.transform(t,r);
		super.setTransform(new AffineTransform());
		layout(r);
	}
	
	/**
	 * Fits the scroll pane and the subscribe row into r. A null r means 0,0,200x250, and width and
	 * height are never below 200. For example, a 300x250 rect with visible links gives a 300x222
	 * scroll pane and a 300x28 row at y+222. The column fractions are 28/300 ≈ 0.093 for each icon
	 * and (preferredTextWidth+7)/300 for the RSS text. The podcast text column takes whatever
	 * remains.
	 */
	private void layout(Rectangle2D r) {
		// the scroll pane fills the area above the subscribe row; the subscribe row
		// (when visible) takes the bottom strip.
		if(r==null) 
			r = new Rectangle2D.Float(0,0,200,250);
		
		boolean b = isSubscriptionLinksVisible();
		
		// Hidden links make both sizes 0, so the strip takes no height and the column fractions
		// are not computed.
		int buttonWidth = b? 28:0;
		int buttonHeight = b? 28:0;
		
		float w = (float)Math.max(r.getWidth(), 200);
		float h = (float)Math.max(r.getHeight(), 200);
		float x = (float)r.getX();
		float y = (float)r.getY();
		VisualCanvas vc = this.getCanvas();
		// When the canvas constrains children, the area is shifted up or left to end at the canvas
		// edge, and its size is kept. For example, h=200 on a canvas 180 high gives y=-20.
		if(vc != null && vc.isConstrainingChildren()) {
			if(y+h > vc.getHeight()) {
				y = vc.getHeight()-h;
			}
			if(x + w > vc.getWidth()) {
				x = vc.getWidth()-w;
			}
		}
		
		// The scroll pane takes the full width and all of h except the strip height.
		Rectangle2D r2 = new Rectangle2D.Float(x,y,w,h-buttonHeight);
		setBounds(this.scroll, r2);
		subscribeTable.setVisible(b);
		if(b) {
			r2.setRect(x, y + h-buttonHeight, w, buttonHeight);
			setBounds(subscribeTable, r2);
			subscribeTable.setStrokeActive(false);
			
			float[] colpercents = new float[4];
			colpercents[0] = buttonWidth / (w*1.0f);
			colpercents[2] = buttonWidth / (w*1.0f);
			colpercents[3] = (preferredTextWidth + 7) / (w*1.0f);
			// The podcast text column gets what is left. For example, w=300 and
			// preferredTextWidth=80 give fractions of about 0.093, 0.523, 0.093 and 0.29.
			colpercents[1] = 1-colpercents[0]-colpercents[2]-colpercents[3];
			subscribeTable.setColPercents(colpercents);
		}
		this.clearCachedInfo(true, true);
	}	
	
	/**
	 * Moves and scales m by the transform that maps its current bounds onto r, so r is where m
	 * ends up, not an offset.
	 */
	private static void setBounds(VisualMember m, Rectangle2D r) {
		Rectangle2D orig = m.getBounds();
		AffineTransform t = AffineTransformUtils.createTransform(orig, r);
		m.transform(t);
	}
	
	//  **********  From Fillable **********

	public Paint getFill() {
		// Fill and font calls are all passed to the channel; apart from buttonFont the netcast
		// holds no fill or font of its own.
		return channel.getFill();
	}
	
	public void setFill(Paint paint) {
		channel.setFill(paint);
	}
	
	//  **********  From HasFont **********

	public Font getFont() {
		return channel.getFont();
	}
	
	public float getFontSize() {
		return channel.getFontSize();
	}
	
	public boolean isFontUnderline() {
		return channel.isFontUnderline();
	}

	public void setFont(Font font) {
		channel.setFont(font);
	}

	public void setFontBold(boolean bold) {
		channel.setFontBold(bold);
	}

	public void setFontItalic(boolean italic) {
		channel.setFontItalic(italic);
	}

	public void setFontName(String name) {
		channel.setFontName(name);
	}

	public void setFontSize(float size) {
		channel.setFontSize(size);
	}

	public void setFontUnderline(boolean underline) {
		channel.setFontUnderline(underline);
	}



	
	/**
	 * Writes an absolutely positioned scrolling div with each episode's HTML and, when the table
	 * is visible and the channel has a link, the subscribe table with real feed links. Episode
	 * files are registered first so each episode has an encodedName value for exportFeed to read.
	 * Both feeds are written before the HTML that links to them.
	 */
	public void exportHTML(BufferedWriter writer, String offset,
			ResourceManager rm, StyleSheetManager style, Dimension d)
			throws IOException {
		String lf = "\r\n";
		// make the resources.
		for(int i=0;i<channel.getChildCount();i++) {
			if(channel.getChildAt(i) instanceof VisualNetcastEpisode) {
				VisualNetcastEpisode m = ((VisualNetcastEpisode)channel.getChildAt(i));
				String name = m.getName();
				// An episode without a file gets no resource, and so no enclosure in the feed;
				// with a file, the resource is named after the original file name.
				if(m.getFile() != null) {
					name = m.getOriginalFileName();
				
		
					String encodedName = rm.addResource(name, new FileResourceWriter(m.getFile()));
					m.setTransientValue("encodedName", "./"+encodedName);
				}
			}
		}
		String rssFeed = exportFeed(rm, false);
		String itunesFeed = this.exportFeed(rm, true);
		// Placement comes from the scroll pane alone, as percentages of the canvas, so y=50 on a
		// canvas 500 high gives top 10%. Height has 2 subtracted first, so 202 on 500 gives 40%.
		Rectangle2D r = scroll.getBounds();
		r = MiscAWT.round(r);
		String objName = getName();
		if (objName == null || objName.length() == 0) {
			// Fallback base for the div id when the object has no name; addUniqueResource makes
			// the id unique.
			objName = "visualtextbox";
		}
		String sourceName = rm.addUniqueResource(objName, null);
		VisualCanvas canvas = getCanvas();
		Rectangle2D c = canvas.getBounds();
		String ptop = HTMLUtils.formatDouble(100 * (r.getY() / c.getHeight()));
		String pleft = HTMLUtils.formatDouble(100 * (r.getX() / c.getWidth()));
		String pwidth = HTMLUtils.formatDouble(100 * (r.getWidth() / c.getWidth()));
		String pheight = HTMLUtils.formatDouble(100 * ((r.getHeight() - 2) / c.getHeight()));
		String bgcss = "";
		if (isBackgroundFillActive() && getBackgroundFill() != null) {
			Paint p = getBackgroundFill();
			String bgcolor = MiscAWT.RGBtoHex((Color) p);
			bgcss = " background-color:#" + bgcolor + ";";
		}
		String textAlign = "left";
		writer.write(lf);
		writer.write(offset+"<div id=\"" + sourceName
				+ "\" style=\"overflow: auto;border: black 2px solid;"+bgcss +" text-align: " + textAlign + " ;"
				+ " position:absolute;"
				+ " top:" + ptop + "%;"
				+ " left:" + pleft + "%;"
				+ " width:" + pwidth + "%;"
				+ " height:" + pheight + "%;"
				+ "\">");
		writer.write(lf);
		writer.write(offset+"<div style=\"padding:2px\">");
		writer.write(lf);
		boolean first = true;
		// Episodes are separated by an hr line, with none before the first one.
		for(int i=0;i<channel.getChildCount();i++) {
			if(channel.getChildAt(i) instanceof VisualNetcastEpisode) {
				if(!first) writer.write(offset+"<hr>"+lf);
				VisualNetcastEpisode m = ((VisualNetcastEpisode)channel.getChildAt(i));
				m.exportHTML(writer, offset+"\t", rm, style, d);
				first = false;
			}
		}
		writer.write(offset+"</div>"+lf);
		writer.write(offset+"</div>"+lf);
		writer.write(lf);

		if(this.subscribeTable.isVisible()) {
			// the podcast button is only shown if all episodes are accepted as podcasts.
			boolean podcastable = isPodcastAvailable();
			// we replace these buttons with links.
			VisualMember podImage = subscribeTable.getChildAt(0,0);
			VisualTextBox podText = 	(VisualTextBox)subscribeTable.getChildAt(1,0).getChildAt(0);
			VisualMember rssImage = subscribeTable.getChildAt(2, 0);
			VisualTextBox rssText = 	(VisualTextBox)subscribeTable.getChildAt(3,0).getChildAt(0);
			podImage.setVisible(podcastable);
			subscribeTable.getChildAt(1, 0).setVisible(podcastable);
			String oldPodType = podImage.getLinkType();
			Object oldPodLink = podImage.getLink();
			String oldRSSType = rssImage.getLinkType();
			Object oldRSSLink = rssImage.getLink();

			// Without a channel link, no subscribe table is written at all.
			if(channel.getNetcastLink() != null) {
				String plink = channel.getNetcastLink();
				String rlink = channel.getNetcastLink();
				if(plink.indexOf("://") != -1) {
					plink = plink.substring(plink.indexOf("://")+3);
				}
				if(!plink.endsWith("/")) {
					plink += "/";
					rlink += "/";
				}
				plink = "itpc://"+plink+itunesFeed;
				rlink += rssFeed;
				style.addRSSFeed(getName(), rlink);

				podImage.setLinkType(Links.LINK_URL);
				podImage.setLink(plink);
				podText.setLinkType(Links.LINK_URL);
				podText.setLink(plink, Color.black, Boolean.FALSE, false);
				rssImage.setLinkType(Links.LINK_URL);
				rssImage.setLink(rlink);
				rssText.setLinkType(Links.LINK_URL);
				rssText.setLink(rlink, Color.black, Boolean.FALSE, false);

				subscribeTable.exportHTML(writer, offset, rm, style, d);
				
				// Restores the placeholder links so that export leaves the document's links as
				// they were; both text boxes get the corresponding image's old link type and link.
				podImage.setLinkType(oldPodType);
				podImage.setLink(oldPodLink);
				podText.setLinkType(oldPodType);
				podText.setLink(oldPodLink);
				rssImage.setLinkType(oldRSSType);
				rssImage.setLink(oldRSSLink);
				rssText.setLinkType(oldRSSType);
				rssText.setLink(oldRSSLink);
			}
			
		}		
	}
	
	
	/**
	 * Writes one RSS 2.0 document in UTF-8 to a temp file and registers it as a uniquely named
	 * resource, returning the name it was given. Both calls write the same content, and only the
	 * resource name differs: index.rss when iTunes is true, index.xml otherwise. rm must be an
	 * HTMLResourceManager, or the cast throws ClassCastException.
	 */
	private String exportFeed(ResourceManager rm, boolean iTunes) throws IOException {
		HTMLResourceManager htmlrm = (HTMLResourceManager)rm;
		File tempRSS = FileManager.createTempFile();
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempRSS), "UTF-8"));
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.write("<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\" version=\"2.0\">\n");
		out.write("<channel>\n");
		String tab ="\t";
		// Each optional channel field is written only when it is non-null; the description appears
		// twice, as a summary and as the plain description.
		if(channel.getName()!=null){out.write(tab+"<title>" + escapeXML(channel.getName())+"</title>\n");}
		if(channel.getNetcastLink()!=null){out.write(tab+"<link>" + escapeXML(channel.getNetcastLink())	+"</link>\n");}
		if(channel.getCopyright()!=null){out.write(tab+"<copyright>" + escapeXML(channel.getCopyright()) +"</copyright>\n");}
		if(channel.getDescription()!=null){out.write(tab+"<itunes:summary>" + escapeXML(channel.getDescription()) +"</itunes:summary>\n");out.write(tab+"<description>" + escapeXML(channel.getDescription()) +"</description>\n");}
		if(channel.getEmail()!=null){out.write(tab+"<itunes:owner>\n");out.write(tab+tab+"<itunes:email>" + escapeXML(channel.getEmail()) +"</itunes:email>\n");out.write(tab+"</itunes:owner>\n");}
		if(channel.getPubDate()!=null){out.write(tab+"<pubDate>" + escapeXML(channel.getPubDate()) +"</pubDate>\n");}
		
		for(int i=0;i<channel.getChildCount();i++) {
			if(channel.getChildAt(i) instanceof VisualNetcastEpisode) {
				VisualNetcastEpisode m = ((VisualNetcastEpisode)channel.getChildAt(i));
				out.write(tab+"<item>\n");
				if(m.getName()!=null){out.write(tab+tab+"<title>" + escapeXML(m.getName())+"</title>\n");}
				if(m.getAuthor()!=null){out.write(tab+tab+"<itunes:author>" + escapeXML(m.getAuthor())+"</itunes:author>\n");}
				if(m.getDescription()!=null){out.write(tab+tab+"<itunes:summary>" + escapeXML(m.getDescription())+"</itunes:summary>\n");}
				
				if(channel.getNetcastLink()!=null && m.getValue("encodedName")!=null) {
					String link = channel.getNetcastLink();
					if(link.indexOf("://")==-1) {
						link = "http://" + link;
					}
					if(!link.endsWith("/")) {
						link += "/" + m.getValue("encodedName");
					} else {
						link += m.getValue("encodedName");
					}
					String length = m.getFileSize();
					String type = m.getFileType();
					out.write(tab+tab+"<enclosure url=\"" + escapeXML(link) + "\" length=\"" + escapeXML(length) +"\" type=\""+ escapeXML(type) +"\" />\n");
					out.write(tab+tab+"<guid>" + escapeXML(link.toLowerCase()) +"</guid>\n");
				}
				if(m.getPubDate()!=null){out.write(tab+tab+"<pubDate>" + escapeXML(m.getPubDate()) +"</pubDate>\n");}
				out.write(tab+"</item>\n");
			}
		}
		out.write("</channel>\n");
		out.write("</rss>\n");
		
		// Closed before registration so the whole feed is flushed to the temp file before it is
		// handed to the resource writer.
		out.close();
		if(iTunes) {
			return htmlrm.addUniqueResource("index.rss", new FileResourceWriter(tempRSS){public boolean isComparable(){return false;}});
		} else {
			return htmlrm.addUniqueResource("index.xml", new FileResourceWriter(tempRSS){public boolean isComparable(){return false;}});
		}
	}
	/**
	 * Escapes the five XML special characters, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A
	 * null value becomes the text "null", so callers check for null first where that matters.
	 */
	private static String escapeXML(Object value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for(int i=0;i<s.length();i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * The background fill lives on the scroll pane, which is why paintMember fills only the pane's
	 * bounds.
	 */
	public Color getBackgroundFill() {
		return scroll.getBackgroundFill();
	}
	public boolean isBackgroundFillActive() {
		return scroll.isBackgroundFillActive();
	}
	
	/**
	 * The outline is the union of the bounding boxes of the visible children, each mapped into
	 * this group's space by its own transform. Hidden children, such as the table when links are
	 * off, are left out. The result is always stored as a rectangle, even when the children's
	 * outlines are curved.
	 */
	public synchronized void recalculateOutline()  {
		if (getChildCount() == 0) {
			return;
		}
		Rectangle2D rectBounds = null;
		getTransform();
		EfficientArea scratch = new EfficientArea();
		for (int i = 0; i < getChildCount(); i++) {
			VisualMember obj = (VisualMember) getChildAt(i);
			Shape newShape = obj.getMemberOutline(false);
			if (obj.isVisible()) {
				// getMemberOutline gives us coordinates
				// relative to the member itself.
				// we want coordinates relative to the parent
				// so we transform by the child's transform.
				AffineTransform t = obj.getTransform();
				if (EfficientArea.isEfficientTransform(t)
						&& (newShape instanceof EfficientArea)) {
					scratch = new EfficientArea(newShape);
					scratch.transform(t);
				} else {
					scratch = new EfficientArea(t.createTransformedShape(newShape));
				}
				if (rectBounds == null) {
					rectBounds = scratch.getBounds2D();
				} else {
					Rectangle2D.union(rectBounds, scratch.getBounds2D(),
							rectBounds);
				}
			}
		}
		setValue("untransformed member outline", new GeneralPath(rectBounds));
	}
	
	public void setBackgroundFill(Color paint) {
		scroll.setBackgroundFill(paint);
	}
	public void setBackgroundFillActive(boolean active) {
		scroll.setBackgroundFillActive(active);
	}
	
	/**
	 * Attributes are not supported: the getter returns null and the setter ignores its argument.
	 */
	public AttributeSet getAttributes() {
		return null;
	}

	public void setAttributes(AttributeSet set) {
	}
	

	public boolean setValue(String key, Object o) {
		// if the id changes, the channel needs to be told about this netcast again.
		boolean returnVal = super.setValue(key, o);
		// The null check covers values set before channel is assigned, such as those that loadKeys
		// sets at the start of the loading constructor.
		if("id".equals(key) && channel != null) {
			channel.setNetcast(this);
		}
		return returnVal;
	}

	
	/**
	 * Only when the graphics carries the include-controls hint and the channel link is null or
	 * empty, it draws a warning icon 5 pixels in from the top-left of the bounds. If the image
	 * fails to load, alertImage stays null and loading is tried again on the next paint.
	 */
	public void paintAlertImage(Graphics2D g) {
		boolean paintingControls = VisualComponent.VALUE_INCLUDE_CONTROLS_TRUE.equals(g.getRenderingHint(VisualComponent.KEY_INCLUDE_CONTROLS));
		if(!paintingControls) return;

		String link = this.getChannel().getNetcastLink();
		if(link == null || link.length()==0) {
			// no subscription link has been set: show a warning icon.
			if (alertImage == null) {
				alertImage = ImageUtilities.createBufferedImage(VisualComponent.class.getResource("resources/iconWarning.png"));
			}
			if(alertImage != null) {
				Rectangle2D r = getBounds(false, true);
				AffineTransform originalTransform = g.getTransform();
				AffineTransform nt = new AffineTransform(originalTransform);
				nt.translate(r.getX(), r.getY());
				nt.scale(1/originalTransform.getScaleX(), 1/originalTransform.getScaleY());
				// undo the canvas' scale so the icon is drawn at the right spot
				// without being affected by zooming.

				g.setTransform(nt);
				g.drawImage(alertImage, 5, 5,null);
				// The original transform is put back so the children and later painting keep the
				// canvas scale.
				g.setTransform(originalTransform);
			}
		}
	}

	/**
	 * A 13-point plain font created on first use by installButtons or updateLocale and shared by
	 * both text buttons.
	 */
	Font buttonFont;

}
