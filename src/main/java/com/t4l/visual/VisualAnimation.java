/*
 * Wraps an animated GIF as a drawable document member by decoding each frame into a VisualImage
 * held in members, with per-frame delays in milliseconds kept in the parallel delays array.
 * Playback runs through AnimatorThread, which start hands to ActionManager; each run advances
 * elapsed time and, once a frame's delay is reached, repaints through the Repaintable in frame and
 * moves ctr to the next member. paintMember draws only the member at ctr, so the timer and
 * painting share ctr, threadctr and finishedLoops. For saving, the class writes either the
 * unchanged source GIF or a GIF re-encoded from the frames in memory, and HTML export places the
 * image in a percentage-positioned div.
 */
package com.t4l.visual;

import com.t4l.Cancellable;
import com.t4l.UserCancelledException;
import com.t4l.action.ActionManager;
import com.t4l.animation.Animation;
import com.t4l.audio.AudioTrack;
import com.t4l.awt.ColorReducer;
import com.t4l.awt.Flippable;
import com.t4l.awt.Repaintable;
import com.t4l.gif.Gif;
import com.t4l.html.HTMLUtils;
import com.t4l.html.StyleSheetManager;
import com.t4l.image.ImageUtilities;
import com.t4l.io.MiscFile;
import com.t4l.io.MiscIO;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.tree.DocumentNode;
import com.t4l.xml.XMLTag;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class VisualAnimation 
extends VisualMember 
implements Flippable, Animation, Serializable
{
	public static final int LOOP_FOREVER = -45; // arbitrary negative number

	// ensure proper object streaming
	private static final float version = 1.0f;

    // object serialization
    private void writeObject(ObjectOutputStream out) throws IOException
    {
    	// The version float is written first; readObject reads it back and discards it, so the two
    	// methods must keep the same field order.
    	out.writeFloat(version);

    	super.writeObjectData(out);

    	out.writeObject(members);
    	out.writeObject(delays);
    	out.writeInt(imageWidth);
    	out.writeInt(imageHeight);
    	out.writeObject(originalFile);
    	out.writeLong(originalFileModificationTime);

 		out.writeInt(loops);
    }


    /**
     * Transient fields are not restored here, and field initializers do not run on
     * deserialization, so runnable comes back null and threaddelay 0; start and stop handle both
     * cases.
     */
    private void readObject(ObjectInputStream in)	throws IOException, ClassNotFoundException
    {
    	in.readFloat();

    	super.readObjectData(in);

    	members = (Vector) in.readObject();
        delays = (int[]) in.readObject();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
    	originalFile = (File) in.readObject();
    	originalFileModificationTime = in.readLong();

        loops = in.readInt();
    }


    /**
     * Every entry is expected to be a VisualMember; setBounds, cache and paint further cast
     * entries to VisualImage.
     */
    Vector members; // holds VisualMembers
    /**
     * Holds one delay in milliseconds per frame, indexed like members.
     */
    int[] delays;
    transient boolean running = true;
    int loops = 1;
    private int imageWidth;
    private int imageHeight;

    transient Thread animator;
    transient AnimatorThread runnable = new AnimatorThread();
    File originalFile;
    long originalFileModificationTime;
    Repaintable frame;

    /**
     * ctr is the index of the frame being shown; threadctr is the milliseconds accumulated toward
     * that frame's delay; finishedLoops counts complete passes through all frames.
     */
    transient int ctr = 0;
    transient int threadctr = 0;
    transient int finishedLoops = 0;
    transient int threaddelay = 50;  // default delay


	public static final String IMAGE_BOUNDS_KEY = "bounds";
	public static final String CROPPING_BOUNDS_KEY = "cropping bounds";


    public VisualAnimation()
    {
        members = new Vector();
    }


    public VisualAnimation(Repaintable f, File gifFile, Cancellable cancellable)
    {
        frame = f;
        this.originalFile = gifFile;
        // outputXML compares the file's current timestamp with this value to decide whether the
        // original bytes can be reused.
        originalFileModificationTime = gifFile.lastModified(); // use this to only export when something has changed

        extractGIFImages(gifFile, cancellable);
		save();

		// Places every frame at the origin with the GIF's logical size.
		setBounds(new Rectangle2D.Float(0, 0, imageWidth, imageHeight));
    }

	public File[] getAudioFiles() 
	{ 
		return new File[0]; 
	}

    // cloning constructor
    public VisualAnimation(VisualAnimation v)
    {
        frame = v.getRepaintable();

        // assign shares the other animation's members and delays, so the member list is replaced
        // below with cloned frames; the delays array stays shared with the source.
        assign(v);
    	VisualMember[] temp = v.getMembers();

        members = new Vector();
        for (int i = 0; i < temp.length; i++)
        {
            members.add(temp[i].cloneNode());
        }
    }

    public VisualAnimation(XMLTag tag, Hashtable resources, Cancellable cancellable)
    {
		// ENTER EMERGENCY  "PANIC MODE"
		if (cancellable != null && cancellable.isCancelled())
		{
			throw new UserCancelledException();
		}


        // The "animation" key loaded here must hold a URL; only file URLs can be read, and any
        // other URL reaches the exception below.
        loadKeys(tag, resources);

        boolean wasLocked = isLocked(); // store previous value
        setLocked(false);  // unlock while loading

        URL url = (URL) getValue("animation");

	    // only local files are supported
		if (url.toString().startsWith("file:"))
		{
			File file = MiscFile.getFile(url);

	        this.originalFile = file;
	        this.originalFileModificationTime = file.lastModified(); // use this to only export when something has changed

	        extractGIFImages(file, cancellable);
	        save();

			if (cancellable != null && cancellable.isCancelled()) throw new UserCancelledException();

	        save();

			// The lock state is restored only on this path, after loading is complete.
			setLocked(wasLocked);

			if (cancellable != null && cancellable.isCancelled()) throw new UserCancelledException();
		}
		else
		{
			throw new RuntimeException("I couldn't read an image file.  It's possible that the machine this file was written on supports file formats that this machine doesn't support.  See the help files for more details.");
		}
    }


    // VisualMember methods

    // straightforward for VisualAnimations, just return the file's name & contents
	public void outputXML(PrintStream out, String offset, ResourceManager rm)
	{
		String resourceName = null;

		// If the file is missing or changed since loading, the frames in memory are written as a
		// new GIF instead.
		if (originalFile != null && originalFile.exists() && originalFile.lastModified() <= originalFileModificationTime)
		{
			final File theFile = originalFile;

			ResourceWriter rw = new ResourceWriter()
			{
				public void outputResource(OutputStream out) throws IOException
				{
					MiscIO.writeFileToOutputStream(theFile, out);
				}


				public boolean isComparable()
				{
					return true;
				}
			};
	
			resourceName = rm.addUniqueResource(theFile.getName(), rw);
		}
		else
		{
			ResourceWriter rw = new ResourceWriter()
			{
				public void outputResource(OutputStream out) throws IOException
				{
					// Builds one shared palette of at most 256 colors from every frame, because a
					// GIF frame can only use an indexed palette.
					ColorReducer reducer = new ColorReducer();
					for (int i = 0; i < getFrameCount(); i++)
						reducer.addImage(getBufferedImage(i));
					reducer.reduceTo(256);
					Gif gif = new Gif(reducer.getIndexColorModel(true), getFrameCount());
					gif.setLogicalDisplay(new Dimension(imageWidth, imageHeight), -1);
					for (int i = 0; i < getFrameCount(); i++)
					{
						gif.addFrame(getBufferedImage(i), false);
						// getFrameLength with a denominator of 100 converts the stored
						// milliseconds to GIF centiseconds, e.g. 70 ms becomes 7.
						gif.getFrameAt(i).setDelay(getFrameLength(i, 100));
					}
					// GIF uses 0 for endless looping, so LOOP_FOREVER is mapped back to 0 here.
					gif.setLoopCount(loops == LOOP_FOREVER ? 0 : loops);
					gif.encode(out);
				}


				public boolean isComparable()
				{
					return true;
				}
			};

			resourceName = rm.addUniqueResource(originalFile != null ? originalFile.getName() : "animation.gif", rw);
		}

		out.println(offset + "<key>animation</key>\n" + offset + "<resource>" + resourceName + "</resource>");
		// The animation key was written by hand above, so it is cleared from the stored values
		// before the superclass writes the remaining keys.
		setValue("animation", null);
		super.outputXML(out, offset, rm);
	}
	
	
    public VisualMember[] getMembers()
    {
        return (VisualMember[]) members.toArray(new VisualMember[members.size()]);
    }


	public VisualMember getMemberAt(int i)
	{
		return (VisualMember) members.get(i);
	}


	public File getFile()
	{
		return originalFile;
	}

    
	public Repaintable getRepaintable()
	{
		return frame;
	}


    public void setBounds(Rectangle2D r)
    {
        // Locked animations keep their bounds; otherwise every frame receives the same rectangle.
        if (isLocked()) return;
        for (int i = 0; i < members.size(); i++)
        {
            ((VisualImage) members.get(i)).setBounds(r);
		}
    }


    public void save()
    {
        for (int i = 0; i < members.size(); i++)
        {
        	if (members.get(i) instanceof VisualImage)
	            ((VisualImage) members.get(i)).save();
        }
    }
    

    public void assign(Object obj)
    {
        super.assignMember((VisualMember) obj, false);

	    if (obj instanceof VisualAnimation)
	    {
	        VisualAnimation other = (VisualAnimation) obj;

	        // "frame" is not assigned
			originalFile = other.originalFile;
			originalFileModificationTime = other.originalFileModificationTime;

			// Members and delays are shared by reference, not copied, so later changes through
			// either object are seen by both.
			members = other.members;

			imageWidth = other.imageWidth;
			imageHeight = other.imageHeight;
			
			delays = other.delays;
			loops = other.loops;
		}
	}


	// the outline is the bounds of the first frame
	public Shape getMemberOutline(boolean includeTransparent)
	{
		// Only the first frame is consulted, so all frames are treated as sharing its bounds.
		if (members == null || members.size() < 1 || members.get(0) == null)
		{
			 return null;
		}
		else
			return ((VisualMember) members.get(0)).getBounds();
	}


	// Use optional dest for recycling as needed.
	public GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest)
	{
		if (dest == null)
			dest = new GeneralPath();
		else
		{
			dest.reset();
			// A new GeneralPath keeps Java's default non-zero winding rule; only a recycled path
			// is switched to even-odd.
			dest.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		}
			
		dest.append(getMemberOutline(false), true);
		
		return dest;
	}


	public Rectangle2D getBounds(boolean applyTransform, boolean considerClipping)
	{
		// With no frames a 1x1 rectangle at the origin is returned so callers always receive a
		// bounds object.
		if (getMemberOutline(false) == null)
			return new Rectangle2D.Double(0, 0, 1, 1);
		else if (applyTransform)
		{
			GeneralPath p = new GeneralPath();
			// getPathIterator with flatness 1 flattens curves into line segments before the bounds
			// of the transformed outline are measured.
			p.append(getMemberOutline(false).getPathIterator(getTransform(), 1), true);
			
			return p.getBounds2D();
		}
		else
			return getMemberOutline(false).getBounds2D();
	}


	public boolean isPaintCacheable(boolean previewMode)
	{
		return false;
	}


	public void paintMember(Graphics2D g, boolean destOver)
	{
		// For example, if frames were removed while ctr was 5 and only 3 remain, drawing restarts
		// at frame 0.
		if (ctr >= members.size()) ctr = 0; // the counter may point past the available frames
		
		VisualMember m = (VisualMember) members.get(ctr);

		boolean wasCached = m.isCached();

		AffineTransform t = g.getTransform();
		// At zoom factors above 2.5 the superclass's preview hints are applied before the frame is
		// drawn.
		if (t.getScaleX() > 2.5)
		{
			g.setRenderingHints(previewHints);
		}

		m.paintMember(g, destOver);

		// The frame is cached again after painting if it was cached before.
		if (wasCached)
			m.cache();
	}


    public void cache()
    {
        if (members != null)
        {
            for (int i = 0; i < members.size(); i++)
            {
            	((VisualImage) members.get(i)).cache();
			}
		}

		super.cache();
    }


	public void translate(double x, double y)
	{
		if (isLocked()) return;

		// The translation is applied to the transform first, and then the superclass moves the
		// member.
		AffineTransform translation = new AffineTransform();
		translation.translate(x, y);
		transform(translation);

		super.translate(x, y);
	}


	// nothing to do here
	public void translateMember(double x, double y)
	{
	}


    public DocumentNode cloneNode()
    {
        return new VisualAnimation(this);
    }


    public String getXMLObjectType()
    {
        return "animation";
    }
    

	// flipping is not supported for animations
	public void flipHorizontal(Rectangle2D r)
	{
	}


	// flipping is not supported for animations
	public void flipVertical(Rectangle2D r)
	{
	}

    
    // Animation-specific methods

    public void addMember(VisualMember m)
    {
        members.add(m);
    }


	public void addMember(int pos, VisualMember m)
	{
		members.add(pos, m);
	}


    public void clear()
    {
        members.clear();
    }


	/**
	* Searches out and extracts Images from a java.io.File
	*/
	public void extractGIFImages(File gifFile, Cancellable cancellable)
	{
		try
		{
			extractGIFImages(new FileInputStream(gifFile), cancellable);
		}
		catch (FileNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}


	/**
	* Reads the frames, delays and loop count of a GIF from a stream.
	*/
	public void extractGIFImages(InputStream gifInput, Cancellable cancellable)
	{
		// Width and height are reset so a failed read leaves a 0x0 size instead of the previous
		// one.
		imageWidth = 0; 
		imageHeight = 0;

		try
		{
			Gif filter = new Gif(gifInput);
			filter.getGifColorTable();

			loops = filter.getLoopCount();

			// GIF stores endless looping as 0, which is replaced by LOOP_FOREVER so AnimatorThread
			// never reaches the stop condition.
			if (loops == 0) // loop forever looks like 0!
				loops = LOOP_FOREVER;  

			Dimension d = filter.getSize();
			imageWidth = d.width;
			imageHeight = d.height;

			int count = filter.getFrameCount();

			members = new Vector();
			delays = new int[count]; // internal storage

			// render each GIF frame on top of the previous one
			BufferedImage lastFrame = null;
			for (int i = 0; i < count; i++)
			{
				// ENTER EMERGENCY  "PANIC MODE"
				if (cancellable != null && cancellable.isCancelled())
				{
					throw new UserCancelledException();
				}

				delays[i] = filter.getFrameAt(i).getDelay() * 10; // internal storage: centiseconds -> milliseconds

				// Each frame is rendered over the previous result, so every VisualImage holds a
				// complete picture, not just the region the GIF frame changed.
				BufferedImage bi = filter.renderFrame(i, lastFrame, false);
				VisualImage vi = new VisualImage(bi);
				members.add(vi);
				lastFrame = bi;
			}
		}
		catch (Exception e)
		{
			// If the failure came after the frame list was created, the frames read so far are
			// kept and loading continues.
			e.printStackTrace();
			// With no frame list at all, the animation cannot be used.
			if (members == null)
				throw new RuntimeException(e);
		}

		// Any cached rendering from before the reload is dropped.
		uncache();

		if (cancellable != null && cancellable.isCancelled())
		{
			throw new UserCancelledException();
		}
	}


	public void exportHTML(BufferedWriter writer, String offset, ResourceManager rm, StyleSheetManager style, Dimension d)
	throws IOException
	{
		ResourceWriter resourceWriter = new ResourceWriter()
		{
			public void outputResource(OutputStream out) throws IOException
			{
				// Writing the file is wrapped so that a cached state in place before the write is
				// restored afterwards.
				boolean wasCached = isCached();
				MiscIO.writeFileToOutputStream(originalFile, out);
				if (wasCached) cache();
			}


			public boolean isComparable()
			{
				return true;
			}
		};

		Rectangle2D r = getBounds();

		String objName = nameExtension("anim");
		String sourceName = rm.addUniqueResource(objName, resourceWriter);
		String altTag = sourceName.substring(6);
		if (getName() != null)
		{
			altTag = getName();
		}

		VisualCanvas canvas = getCanvas();
		Rectangle2D c = canvas.getBounds();

		// Positions are percentages of the canvas, e.g. a frame at y=50 on a 400-high canvas gives
		// top 12.5%.
		String ptop = HTMLUtils.formatDouble(100 * (r.getY() / c.getHeight()));
		String pleft = HTMLUtils.formatDouble(100 * (r.getX()/ c.getWidth()));
		String pwidth = HTMLUtils.formatDouble(100 * (r.getWidth() / c.getWidth()));
		String pheight = HTMLUtils.formatDouble(100 * (r.getHeight() / c.getHeight()));

		writer.write("\n");
		writer.write(offset + "<div id=\"" + sourceName + "\" style=\"position:absolute; top:" + ptop + "%; left:" + pleft + "%; width:" + pwidth + "%; height:" + pheight + "%;\">\n");
		writer.write(offset + "\t");

		Object link = getLink();
		String linkType = getLinkType();

		// The anchor opens the link around the image; it is closed after the img tag when a link
		// is set.
		if (link != null)
		{
			String anchor = HTMLUtils.formatLinking(link, linkType, rm);
			if (anchor != null)
			{
				writer.write(anchor);
			}
		}

		writer.write("<img src=\"" + sourceName + "\" alt=\"" + altTag + "\" width=\"100%\" height=\"100%\"  border=\"0\">");
		if (link != null)
		{
			writer.write("</a>");
		}
		
		writer.write("\n");
		writer.write(offset + "</div>\n");
		writer.write("\n");
	}


	/**
	 * Builds a resource name from the original file name when there is one, otherwise from the
	 * given name, always ending in the gif extension.
	 */
	private String nameExtension(String name)
	{
		if (originalFile != null)
		{
			name = originalFile.getName().toLowerCase();
		}

		// may not have an extension, append one
		String ext = "gif";
		if (name.lastIndexOf('.') >= 0)
		{
			ext = MiscIO.getSuffix(name);
		}

		// Any extension other than gif, in any case, is replaced, since the exported data is a
		// GIF.
		if (!ext.equalsIgnoreCase("gif"))
		{
			ext = "gif";
		}

		name = MiscIO.getFileNameWithoutSuffix(name);
		name = MiscIO.normalize(name, true);
		// Dots are removed from the base name so the only dot left is the one before the
		// extension.
		name = MiscIO.replaceText(name, ".", "", true);
		name = name + "." + ext;

		return name;
	}


    // Animation methods

    long lastCall = 0;

    // advances the frame counter according to the frame delays
	class AnimatorThread implements Runnable
	{
	    public void run()
	    {
			if (frame == null)
			{
                return;
	        }

            if (threadctr >= delays[ctr])
            {
                // When not visible the frame stays the same, but threadctr is still reset below,
                // so the wait starts over.
                if (isVisible())
                {
					// tell the repaintable we can be drawn
                    frame.repaint(VisualAnimation.this);

                    ctr++;
                    if (ctr >= members.size())
                    {
	                    ctr = 0;
						finishedLoops++;
					}
	
	                // after the loops have completed (not indefinite looping)...
	                if (loops != LOOP_FOREVER && loops == finishedLoops)
	                {
	                    stop();
					}
				}

                threadctr = 0;
            }
            else
                 threadctr += threaddelay;
		}
	}


	public Object getFrame(int frame)
	{
		return members.get(frame);
	}


	public boolean isFrameAlphaEnabled(int frame)
	{
		return true;
	}


	public int getFrameCount()
	{  
		return members.size(); 
	}


	public int getAudioTrackCount()
	{
		return 0;
	}


	public AudioTrack getAudioTrack(int index)
	{
		return null;
	}


	public BufferedImage getBufferedImage(int f)
	{
		// Frames that are not VisualImage are painted into a pooled ARGB image of this animation's
		// width and height.
		if (members.get(f) instanceof VisualImage)
			return ((VisualImage) members.get(f)).getBufferedImage();

		// create an image and render the member to it
		BufferedImage b = ImageUtilities.checkoutImage(getWidth(), getHeight(),BufferedImage.TYPE_INT_ARGB);
		
		// make a canvas
		Graphics2D g = b.createGraphics();
		
		// paint the member
		((VisualMember) members.get(f)).paintMember(g, false);

		// finished with canvas
		g.dispose();
		
		return b;
	}


	public void uncache()
	{
		super.uncache();
	}

	
	// look up the array index
	public int getFrameLength(int which, int denominator)
	{
		// Scales the millisecond delay to the requested unit with rounding, e.g. 125 ms with
		// denominator 100 gives 12.5 + 0.5, truncated to 13.
		return (int) (((delays[which] * denominator) / (double) getPreferredTimeScale()) + 0.5);
	}


	// milliseconds
	public int getPreferredTimeScale()
	{
		return 1000;
	}


	public double getLength()
	{
		double d = 0;

		for (int index = 0; index < getFrameCount(); index++)
		{
			// Each frame's length is added in whole milliseconds, then divided to seconds, e.g.
			// 70, 70 and 100 ms give 0.24.
			d += getFrameLength(index, getPreferredTimeScale());
		}

		d /= getPreferredTimeScale();

		return d;
	}


	public void setFps(int i)
	{
		int index = 0;
		while (index < delays.length)
		{
			// Integer division is used, so 30 frames per second gives 33 ms per frame.
			delays[index] = 1000/i; // convert frames/ second to ms/frame
			index++;
		}
	}


	public Rectangle[] paint(Graphics2D g, int f)
	{
		Rectangle2D r = ((VisualImage) members.get(f)).getBounds(false, true);
		// need to reverse this translation afterwards
		g.translate(-r.getX(), -r.getY());

		((VisualImage) members.get(f)).paintMember(g, isUsingDestOverComposite(g));
		
		g.translate(r.getX(), r.getY());

		return new Rectangle[] { new Rectangle(0, 0, getWidth(), getHeight()) };
	}

	public boolean canAdjustFps()
	{
		return false;
	}
	
	
	public void setRepaintable(Repaintable r)
	{
		frame = r;

		// forward the message to any embedded animations
		for (int i = 0; i < members.size(); i++)
		{
			if (members.get(i) instanceof VisualAnimation)
			{
				((VisualAnimation) members.get(i)).setRepaintable(r);
			}
		}
	}


	public void start()
	{
		if (frame != null)
		{
			if (runnable == null)
				runnable = new AnimatorThread();

			// A value of 0, as after deserialization, falls back to the 50 ms default tick.
			if (threaddelay <= 0)
				threaddelay = 50;

			// schedule the animator
			ActionManager.scheduleTimedRunnable(runnable, threaddelay);
		}
		
		// start, stop and pause also forward to nested VisualAnimation members, so a whole tree is
		// controlled together.
		finishedLoops = 0;	// reset loop count
		setRunning(true);

		// forward the message to any embedded animations
		for (int i = 0; i < members.size(); i++)
		{
			if (members.get(i) instanceof VisualAnimation)
			{
				((VisualAnimation) members.get(i)).start();
			}
		}
	}

	
	public void stop()
	{
		if (runnable == null)
			runnable = new AnimatorThread();
				
		ActionManager.stopRunnable(runnable);
		// Resetting both counters makes the next start begin at the first frame with no elapsed
		// time.
		ctr = 0;          // reset counter
		threadctr = 0;    // reset counter
		setRunning(false);
		
		// forward the message to any embedded animations
		for (int i = 0; i < members.size(); i++)
		{
			if (members.get(i) instanceof VisualAnimation)
			{
				((VisualAnimation) members.get(i)).stop();
			}
		}
	}

    
    public void pause()
    {
		// Unlike stop, the counters are kept, so playback resumes at the same frame and elapsed
		// time.
		ActionManager.stopRunnable(runnable);
		setRunning(false);
		
		// forward the message to any embedded animations
		for (int i = 0; i < members.size(); i++)
		{
			if (members.get(i) instanceof VisualAnimation)
			{
				((VisualAnimation) members.get(i)).pause();
			}
		}
    }

    
    public boolean isRunning()
    {
		return running;
    }

    
    public void setRunning(boolean tf)
    {
		running = tf;
    }
    
    
    /**
     * Requires a .gif ending in any case and a file that Gif.isAnimatedGif accepts, so a
     * single-frame GIF is rejected.
     */
    public static boolean isSupportedAnimation(File file)
    {
		if (!file.toString().toLowerCase().endsWith(".gif"))  // only gif right now....
		{
			return false;
		}
		else if (Gif.isAnimatedGif(file))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	// this one just compares the name (doesn't compare the header of the file)
	public static boolean isSupportedAnimation(String name)
	{
	if (!name.toLowerCase().endsWith(".gif"))  // only gif right now....
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
