package com.t4l.visual;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import com.t4l.Cancellable;
import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.HasTransparency;
import com.t4l.html.StyleSheetManager;
import com.t4l.io.ResourceManager;
import com.t4l.tree.DocumentNode;
import com.t4l.util.Nameable;
import com.t4l.xml.XMLParser;
import com.t4l.xml.XMLTag;

/**
 * A visual object of a document. Its state lives in its values: "name", "transform" (from
 * member to canvas coordinates), "locked", "clipping" (in member coordinates), "alpha",
 * "visible", "link" and "linkType". A locked member keeps its transform and refuses actions
 * that would change it.
 */
public abstract class VisualMember extends VisualComponent implements Nameable, HasTransparency {
	/** Quality hints for painting zoomed in. */
	public static RenderingHints previewHints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	static {
		previewHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		previewHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	/** The loading class of each saved type name. */
	private static final String[][] TYPES = { { "box", "com.t4l.visual.VisualBox" }, { "shape", "com.t4l.visual.VisualShape" },
			{ "group", "com.t4l.visual.VisualGroup" }, { "textbox", "com.t4l.visual.VisualTextBox" },
			{ "scrollpane", "com.t4l.visual.VisualScrollPane" }, { "table", "com.t4l.visual.VisualTable" },
			{ "animation", "com.t4l.visual.VisualAnimation" }, { "netcast", "com.t4l.visual.netcast.VisualNetcast" },
			{ "netcastchannel", "com.t4l.visual.netcast.VisualNetcastChannel" },
			{ "netcastepisode", "com.t4l.visual.netcast.VisualNetcastEpisode" } };

	/** Which part getAlpha and setAlpha act on; 0 is the whole member. */
	private int mode = 0;
	private transient boolean dirty;

	/** Writes what readObjectData reads: the member state kept outside the values. */
	protected void writeObjectData(ObjectOutputStream out) throws IOException {
		out.writeInt(mode);
	}

	protected void readObjectData(ObjectInputStream in) throws IOException, ClassNotFoundException {
		mode = in.readInt();
	}

	/**
	 * The members an XML snippet at the URL describes, as outputXML writes them, each built by
	 * its type name; resources are resolved against the URL.
	 */
	public static VisualMember[] createVisualMember(URL url, Cancellable cancellable) throws Exception {
		InputStream in = url.openStream();
		XMLTag main;
		try {
			main = new XMLParser(in).getTags();
		} finally {
			in.close();
		}
		Hashtable resources = new Hashtable();
		Vector tags = new Vector();
		find(main, url, resources, tags, false);
		VisualMember[] members = new VisualMember[tags.size()];
		for (int i = 0; i < members.length; i++) {
			members[i] = load((XMLTag) tags.get(i), resources, cancellable);
		}
		return members;
	}

	/** Collects the top member tags and maps each resource name to its URL. */
	private static void find(XMLTag tag, URL base, Hashtable resources, Vector members, boolean inMember) throws Exception {
		for (int i = 0; i < tag.getTagCount(); i++) {
			XMLTag t = tag.getTag(i);
			if (t.getName().equals("resource") && t.getValue() != null) resources.put(t.getValue(), new URL(base, t.getValue()));
			if (t.getName().equals("member") && !inMember) members.add(t);
			find(t, base, resources, members, inMember || t.getName().equals("member"));
		}
	}

	static VisualMember load(XMLTag tag, Hashtable resources, Cancellable cancellable) throws Exception {
		Vector children = new Vector();
		for (int i = 0; i < tag.getTagCount(); i++) {
			if (tag.getTag(i).getName().equals("member")) children.add(load(tag.getTag(i), resources, cancellable));
		}
		String type = tag.getTag("type").getValue();
		Class c = null;
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i][0].equals(type)) c = Class.forName(TYPES[i][1]);
		}
		if (c == null) throw new IllegalArgumentException("Unknown member type \"" + type + "\"");
		VisualMember m;
		try {
			m = (VisualMember) c.getConstructor(new Class[] { Object[].class, XMLTag.class, Hashtable.class })
					.newInstance(new Object[] { children.toArray(), tag, resources });
			children.clear();
		} catch (NoSuchMethodException e) {
			try {
				m = (VisualMember) c.getConstructor(new Class[] { XMLTag.class, Hashtable.class, Cancellable.class })
						.newInstance(new Object[] { tag, resources, cancellable });
			} catch (NoSuchMethodException e2) {
				m = (VisualMember) c.newInstance();
				m.loadKeys(tag, resources);
			}
		}
		m.addAll(-1, children);
		return m;
	}

	public String getName() {
		return (String) getValue("name");
	}

	public boolean isRenameable() {
		return true;
	}

	public boolean setName(String name) {
		return setValue("name", name);
	}

	/** The nearest VisualCanvas ancestor, or null. */
	public VisualCanvas getCanvas() {
		for (DocumentNode n = getParent(); n != null; n = n.getParent()) {
			if (n instanceof VisualCanvas) return (VisualCanvas) n;
		}
		return null;
	}

	/** The untransformed outline. */
	public Shape getMemberOutline(boolean includeTransparent) {
		return getMemberOutline(includeTransparent, null);
	}

	/** The untransformed outline, appended to dest when it is given. */
	public abstract GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest);

	/** Draws the member in member coordinates. */
	public abstract void paintMember(Graphics2D g, boolean destOver);

	/** The outline with the member's transform applied. */
	public GeneralPath getOutline(boolean includeTransparent, GeneralPath dest) {
		GeneralPath p = getMemberOutline(includeTransparent, dest);
		p.transform(getTransform());
		return p;
	}

	/** A new rectangle each call; with considerClipping it is cut to the clip. */
	public Rectangle2D getBounds(boolean applyTransform, boolean considerClipping) {
		Rectangle2D r = getMemberOutline(true, null).getBounds2D();
		Shape clip = (Shape) getClipping();
		if (considerClipping && clip != null) Rectangle2D.intersect(r, clip.getBounds2D(), r);
		if (applyTransform) r = getTransform().createTransformedShape(r).getBounds2D();
		return r;
	}

	public Rectangle2D getBounds() {
		return getBounds(true, true);
	}

	/** Transforms the member so that getBounds() equals r; nothing happens while locked. */
	public void setBounds(Rectangle2D r) {
		if (!isLocked()) transform(AffineTransformUtils.createTransform(getBounds(), r));
	}

	/** The rounded width of getBounds(). */
	public int getWidth() {
		return (int) Math.round(getBounds().getWidth());
	}

	public int getHeight() {
		return (int) Math.round(getBounds().getHeight());
	}

	/** Calls the translateMember hook; it does not transform the member itself. */
	public void translate(double x, double y) {
		translateMember(x, y);
	}

	public void translateMember(double x, double y) {
	}

	public boolean isUsingDestOverComposite(Graphics2D g) {
		return g.getComposite() instanceof AlphaComposite && ((AlphaComposite) g.getComposite()).getRule() == AlphaComposite.DST_OVER;
	}

	public boolean isVisible() {
		return !Boolean.FALSE.equals(getValue("visible"));
	}

	public void setVisible(boolean visible) {
		setValue("visible", visible ? null : Boolean.FALSE);
	}

	public Object getLink() {
		return getValue("link");
	}

	public void setLink(Object link) {
		setValue("link", link);
	}

	/** One of the Links.LINK_* types. */
	public String getLinkType() {
		return (String) getValue("linkType");
	}

	public void setLinkType(String type) {
		setValue("linkType", type);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Drops cached outline and paint data. */
	public void clearCachedInfo() {
		clearCachedInfo(true, true);
	}

	public void clearCachedInfo(boolean a, boolean b) {
	}

	/** A copy of the transform from member to canvas coordinates. */
	public AffineTransform getTransform() {
		AffineTransform t = (AffineTransform) getValue("transform");
		return t == null ? new AffineTransform() : new AffineTransform(t);
	}

	public void setTransform(AffineTransform t) {
		if (!isLocked()) setValue("transform", new AffineTransform(t));
	}

	/** Applies t after the member's transform. */
	public void transform(AffineTransform t) {
		AffineTransform n = getTransform();
		n.preConcatenate(t);
		setTransform(n);
	}

	public void removeTransform() {
		if (!isLocked()) setValue("transform", null);
	}

	public boolean isLocked() {
		return Boolean.TRUE.equals(getValue("locked"));
	}

	public void setLocked(boolean locked) {
		setValue("locked", locked ? Boolean.TRUE : null);
	}

	/** Takes the state (the values, but not the ID) of a member of the same kind, even while locked. */
	public void assign(Object member) {
		assignMember((VisualMember) member, false);
	}

	/** The VisualMember part of assign. */
	protected void assignMember(VisualMember member, boolean b) {
		Object id = values.get("id");
		values = new Hashtable(member.values);
		values.remove("id");
		if (id != null) values.put("id", id);
		mode = member.mode;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public float getAlpha() {
		Float a = (Float) getValue(mode == 0 ? "alpha" : "alpha." + mode);
		return a == null ? 1 : a.floatValue();
	}

	public void setAlpha(float alpha) {
		setValue(mode == 0 ? "alpha" : "alpha." + mode, new Float(alpha));
	}

	/** The clip (a Polygon2D), or null. */
	public Object getClipping() {
		return getValue("clipping");
	}

	/** Writes nothing by default. */
	public void exportHTML(BufferedWriter writer, String offset, ResourceManager rm, StyleSheetManager style, Dimension d)
			throws IOException {
	}

	/** Paints the member in canvas coordinates: transform, clip and alpha, then paintMember. */
	public void paint(Graphics2D g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.transform(getTransform());
		if (getClipping() != null) g2.clip((Shape) getClipping());
		Float alpha = (Float) getValue("alpha");
		if (alpha != null) g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha.floatValue()));
		paintMember(g2, false);
		g2.dispose();
	}
}
