/*
 * Pools BufferedImages by width, height and type so callers can reuse them: checkoutImage hands
 * out a pooled image or builds a new one, and checkinImage puts it back. imageTable maps each
 * ImageUtilities.ImageKey to one image or, once a second image with that key returns, to a Vector
 * of them. suspend and resume hold check-ins on a stack until the last resume, and a static switch
 * makes both calls bypass the pool. A scheduled task drops entries whose key is older than
 * LIFETIME, and Debugger masks add stack-trace reports of new images and repeated check-ins.
 */
package com.t4l.image;

import com.t4l.OSTricks;
import com.t4l.action.ActionManager;
import com.t4l.debug.Debugger;
import com.t4l.error.ErrorManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An image recycler. When an image is created it can be checked out from here instead.
 * This mechanism will either return an image from its cache or it will create a new
 * one via ImageUtilities.createBufferedImage().
 * When an image is no longer in use it should be
 * returned via a call to checkinImage().
 */
public class ImageFactory
{
    /**
     * Milliseconds an entry may stay in imageTable, measured from its key's time, before the
     * cleaner removes it. It is public and static, so a change affects every factory.
     */
    public static long LIFETIME = 5000;
    /**
     * Maps an ImageKey to a single BufferedImage or to a Vector of them. An entry stays in place
     * even after its Vector has emptied.
     */
    Hashtable imageTable = new Hashtable();

    /** Creates a new ImageFactory and schedules removal of stale cached entries. */
    public ImageFactory()
    {
        // Compares the current time in milliseconds with each key's time. For example, a key
        // stamped 6000 ms ago exceeds the 5000 ms LIFETIME and is removed, together with every
        // image stored under it. The cleaner takes no lock on the factory; each Hashtable call
        // synchronizes on the table itself.
        Runnable cleaner = new Runnable()
        {
            public void run()
            {
                long t = System.currentTimeMillis();
                for(Enumeration e = imageTable.keys(); e.hasMoreElements();)
                {
                    Object key = e.nextElement();
                    if(key instanceof ImageUtilities.ImageKey)
                    {
                        ImageUtilities.ImageKey ikey = (ImageUtilities.ImageKey) key;
                        long storedTime = ikey.time;
                        if(t - storedTime > LIFETIME)
                            imageTable.remove(key);
                    }
                }
                
            }
        };
        ActionManager.scheduleTimedRunnable(cleaner, 500);
    }
    

    /**
     * Static and shared by all factories. While it is true, checkout always builds a fresh image
     * and checkin drops images instead of pooling them.
     */
    private static boolean shutdownCheckoutImage = false;
    /**
     * Mirrors the image-output debug mask and switches on the creation report in checkoutImage.
     */
    private static boolean imageOutput = false;
    /**
     * Nesting depth of suspend calls; while it is positive, check-ins go to suspendedImages.
     */
    private int ctr;
    /**
     * Created on the first suspend and never cleared, so it exists whenever ctr is above zero.
     */
    private Stack suspendedImages;
    
    static
    {
        // Each Debugger change copies both masks into the static flags, which overwrites any state
        // set by suspendImageCheckout or resumeImageCheckout.
        Debugger.addStaticChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                imageOutput = Debugger.getMask(Debugger.IMAGE_OUTPUT_MASK);
                shutdownCheckoutImage = Debugger.getMask(Debugger.SHUTDOWN_CHECKOUT_IMAGE_MASK);
            }
        });
    }

    public static void suspendImageCheckout()
    {
        shutdownCheckoutImage = true;
    }

    public static void resumeImageCheckout()
    {
        shutdownCheckoutImage = false;
    }

    public BufferedImage checkoutImage(int w, int h)
    {
        return checkoutImage(w, h, BufferedImage.TYPE_INT_ARGB, false);
    }

    public BufferedImage checkoutImage(int w, int h, int type)
    {
        return checkoutImage(w, h, type, false);
    }

    /**
     * @param clear Indicates whether the image should be cleared.
     */
    public BufferedImage checkoutImage(int w, int h, int type, boolean clear)
    {
        // With the pool switched off, the request skips the table and its lock entirely.
        if(shutdownCheckoutImage)
            return ImageUtilities.createBufferedImage(w, h, type, true);
        ImageUtilities.ImageKey key = new ImageUtilities.ImageKey(w, h, type);

        synchronized(this)
        {
            BufferedImage ret = null;
            Object obj = imageTable.get(key);
            // Records which branch built a new image, for the debug report; -1 means a pooled
            // image was reused.
            int creationPoint = -1;
            if(obj == null)
            {
                // The image comes from createBufferedImage when there is no compatible-image
                // table, when the table lists no transparency for this type, on Linux, or when
                // getOS() returns 9. Otherwise the graphics configuration builds a compatible
                // image with the listed transparency. The second test runs only while ret is still
                // null, which means transparencyValue is non-null there.
                if(ImageUtilities.compatibleImageTable == null)
                {
                    creationPoint = 0;
                    ret = ImageUtilities.createBufferedImage(w, h, type, true);
                }
                else
                {
                    Integer transparencyValue = (Integer) ImageUtilities.compatibleImageTable.get(new Integer(type));
                    if(transparencyValue == null || OSTricks.usingLinux || OSTricks.getOS() == 9)
                    {
                        ret = ImageUtilities.createBufferedImage(w, h, type, true);
                        creationPoint = 1;
                    }
                    if(ret == null && !OSTricks.usingLinux)
                    {
                        creationPoint = 2;
                        ret = ImageUtilities.gc.createCompatibleImage(w, h, transparencyValue.intValue());
                    }
                }
            }

            // A lone cached image is the entry's whole content, so the key is removed rather than
            // left pointing at an image that is now handed out.
            if(ret == null && obj instanceof BufferedImage)
            {
                ret = (BufferedImage) obj;
                imageTable.remove(key);
            }
            else if(obj instanceof Vector)
            {
                // An emptied Vector stays in the table until later check-ins fill it. When it is
                // empty, a new image is built under the same rules as above (points 3 to 5);
                // otherwise the first pooled image is taken.
                Vector c = (Vector) obj;
                if(c.size() == 0)
                {
                    if(ImageUtilities.compatibleImageTable == null)
                    {
                        creationPoint = 3;
                        ret = ImageUtilities.createBufferedImage(w, h, type, true);
                    }
                    else
                    {
                        Integer transparencyValue = (Integer) ImageUtilities.compatibleImageTable.get(new Integer(type));
                        if(ret == null && (transparencyValue == null || OSTricks.usingLinux || OSTricks.getOS() == 9))
                        {
                            creationPoint = 4;
                            ret = ImageUtilities.createBufferedImage(w, h, type, true);
                        }
                        if(ret == null && !OSTricks.usingLinux)
                        {
                            ret = ImageUtilities.gc.createCompatibleImage(w, h, transparencyValue.intValue());
                            creationPoint = 5;
                        }
                    }
                }

                if(ret == null)
                    ret = (BufferedImage) c.remove(0);
            }

            ImageUtilities.prepImageForTiger(ret, false);
            // AlphaComposite.Clear sets every pixel, alpha included, to zero, which a plain colour
            // fill under the default composite would not do.
            if(ret != null && clear)
            {
                Graphics2D g = ret.createGraphics();
                g.setComposite(AlphaComposite.Clear);
                g.fill(new Rectangle(0, 0, ret.getWidth(), ret.getHeight()));
                g.dispose();
            }
            ImageUtilities.prepImageForTiger(ret, false);
            
            // Debug output: report where new images get created and flag call sites that keep creating them
            if(creationPoint != -1 && imageOutput)
            {
                // Counts new-image creations for each full stack trace. The first creation from a
                // call site stores 1. Once a site's count reaches 20, its 21st creation prints the
                // trace to standard error and removes the count, so the tally starts again.
                if(checkoutTraces == null)
                    checkoutTraces = new Hashtable();
                System.out.println("\t...checkoutImage called at point " + creationPoint + " for " + w + "x" + h + " type=" + type);
                String s = ErrorManager.getStackTrace();
                Integer i = (Integer) checkoutTraces.get(s);
                if(i != null && i.intValue() >= 20)
                {
                    System.err.println("This stack trace has occurred 20 times now:\n" + s);
                    checkoutTraces.remove(s);
                }
                else
                {
                    int k = 0;
                    if(i != null)
                        k = i.intValue();
                    checkoutTraces.put(s, new Integer(k + 1));
                }
            }

            // Erases the check-in history, so a later duplicate check-in reports only traces made
            // after this checkout.
            if(ret instanceof MutableBufferedImage)
            {
                MutableBufferedImage m = (MutableBufferedImage) ret;
                m.setProperty("t4l.checkInTraces", null);
            }

            return ret;
        }
    }

    public void suspend()
    {
        // Calls nest: two suspends need two resumes before the held images are pooled.
        if(suspendedImages == null)
            suspendedImages = new Stack();
        ctr++;
    }

    public void resume()
    {
        // Extra resumes stop at zero rather than going negative. At zero, held images are checked
        // in last-first, and because ctr is now 0 they reach the table.
        ctr--;
        if(ctr < 0)
            ctr = 0;
        if(ctr == 0)
        {
            while(suspendedImages != null && suspendedImages.size() > 0)
                checkinImage((BufferedImage) suspendedImages.pop());
            return;
        }
    }

    public boolean isSuspended()
    {
        if(ctr > 0)
            return true;
        return false;
    }

    static Color blankColor = new Color(0, 0, 0, 0);

    /**
     * Runs only on Mac when getOS() is at least 4. It clears the clip and paints one fully
     * transparent pixel at the origin; under the default source-over composite a zero-alpha colour
     * leaves that pixel's value unchanged.
     */
    public static void fixTigerImage(BufferedImage image)
    {
        if(OSTricks.usingMac && OSTricks.getOS() >= 4)
        {
            Graphics2D g = image.createGraphics();
            g.setClip(null);
            g.setColor(blankColor);
            g.fillRect(0, 0, 1, 1);
            g.dispose();
        }
    }

    private static Hashtable checkoutTraces;

    public void checkinImage(BufferedImage image)
    {
        if(image == null)
            return;

        // Reads the mask directly instead of the cached imageOutput flag, and adds this call's
        // stack to the image's trace list for later duplicate reports.
        if(Debugger.getMask(Debugger.IMAGE_OUTPUT_MASK) && image instanceof MutableBufferedImage)
        {
            String s = ErrorManager.getStackTrace();
            MutableBufferedImage m = (MutableBufferedImage) image;
            Vector v = (Vector) m.getProperty("t4l.checkInTraces");
            if(v == null)
            {
                v = new Vector();
                m.setProperty("t4l.checkInTraces", v);
            }
            v.add(s);
        }

        // Every check-in is touched by fixTigerImage and flushed first, including those that end
        // up held or dropped.
        fixTigerImage(image);
        image.flush();

        // While the factory is suspended the image waits on the stack; resume checks it in again
        // later, which repeats the trace, fix and flush steps.
        if(ctr > 0)
        {
            suspendedImages.push(image);
            return;
        }

        // With the pool switched off, the image is simply not stored.
        if(shutdownCheckoutImage)
            return;

        ImageUtilities.ImageKey key = new ImageUtilities.ImageKey(image);
        synchronized(this)
        {
            Object obj = imageTable.get(key);
            if(obj == null)
                imageTable.put(key, image);
            else
            {
                Vector v;
                // A second image for the key turns the entry into a Vector. If the stored image is
                // this same image, the double check-in is reported through its stored traces or a
                // stack dump, and the Vector holds it once; otherwise the Vector holds the old and
                // new images.
                if(obj instanceof BufferedImage)
                {
                    v = new Vector();
                    if(obj == image)
                    {
                        if(image instanceof MutableBufferedImage)
                        {
                            MutableBufferedImage m = (MutableBufferedImage) image;
                            Vector v2 = (Vector) m.getProperty("t4l.checkInTraces");
                            if(v2 == null)
                                Thread.dumpStack();
                            else
                                System.err.println(v2);
                        }
                        else
                            Thread.dumpStack();
                    }
                    else
                        v.add(obj);
                    v.add(image);
                }
                else
                {
                    v = (Vector) obj;
                    // An image already in the Vector is not added again; the warning is followed
                    // by its traces or a stack dump.
                    if(!v.contains(image))
                        v.add(image);
                    else
                    {
                        System.err.println("warning: repeated check in " + image);
                        if(image instanceof MutableBufferedImage)
                        {
                            MutableBufferedImage m = (MutableBufferedImage) image;
                            Vector v2 = (Vector) m.getProperty("t4l.checkInTraces");
                            if(v2 == null)
                                Thread.dumpStack();
                            else
                                System.err.println(v2);
                        }
                        else
                            Thread.dumpStack();
                    }
                }
                // Replaces a single-image entry with the new Vector; for an existing Vector it
                // stores the same object again.
                imageTable.put(key, v);
            }
        }
    }

}
