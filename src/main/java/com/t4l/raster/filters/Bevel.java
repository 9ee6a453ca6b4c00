/*
 * Makes a bevel by lighting a height field built from the image. eMap draws the image tinted white
 * by SourceInComposite, blurs it with scaledBlur and turns the result into an ElevationMap. filter
 * lights that map with one directional light and draws the lit result back over the source.
 * Scratch images are checked out from ImageUtilities' pool and checked back in. previewFilter runs
 * filter on the preview with amount and height scaled by the magnification.
 */
package com.t4l.raster.filters;

import com.sun.glf.goodies.DirectionalLight;
import com.sun.glf.goodies.ElevationMap;
import com.sun.glf.goodies.LightOp;
import com.sun.glf.goodies.LitSurface;
import com.sun.glf.goodies.LitSurfaceType;
import com.t4l.awt.SourceInComposite;
import com.t4l.image.ImageUtilities;
import com.t4l.raster.filters.editors.BevelEditor;
import com.t4l.raster.filters.editors.ImageFilterEditor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * imageFilter that renders a bevel effect based on the image intensity.
 */
public class Bevel extends ImageFilter {

    /**
     * Defaults used by the no-argument constructor; the angle is in radians, as filter passes it
     * to cos and sin.
     */
    public static float DEFAULT_AMOUNT = 0.5f;
    public static float DEFAULT_HEIGHT = 0.5f;
    public static float DEFAULT_ANGLE = 2f;
    public static float DEFAULT_QUALITY = 0.5f;

    /**
     * amount sets the blur radius, height the elevation scale, angle the light direction, and
     * quality the size factor for the blurred copy.
     */
    float amount;
    float height;
    float angle;
    float quality;
    transient BevelEditor editor;

    public Bevel() {
        this(DEFAULT_AMOUNT, DEFAULT_HEIGHT, DEFAULT_ANGLE, DEFAULT_QUALITY);
    }

    public Bevel(float amount, float height, float angle, float quality) {
        this.amount = amount;
        this.height = height;
        this.angle = angle;
        this.quality = quality;
    }

    public String getName() {
        return "fxBevel";
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getQuality() {
        return quality;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public boolean previewFilter(
        BufferedImage bi,
        BufferedImage preview,
        Rectangle2D rect,
        double magnification) {
        // syncLock is held while amount and height are temporarily scaled, so a concurrent filter
        // call never sees the scaled values. Both are restored after the preview is filtered.
        synchronized(syncLock) {
            float lamount = amount;
            float lheight = height;
            amount *= magnification;
            height *= magnification;
            filter(preview);
            amount = lamount;
            height = lheight;
        }
        return true;
    }

    public void filter(BufferedImage bi) {
        // Both factors are scaled by 50; for example, the default 0.5 gives a blur radius and
        // height scale of 25.
        int blurRadius = (int) (amount * 50);
        int heightScale = (int) (height * 50);

        // With the default angle 2, the light angle is 2 − 4.712 = −2.712 rad, giving a direction
        // of about (−0.91, −0.42, 1.0).
        double lightangle = angle - Math.PI * 1.5;
        double lightIntensity = 1.66;
        double L[] =
            {
                Math.cos(lightangle),
                Math.sin(lightangle),
                1.0 };

        DirectionalLight dl =
            new DirectionalLight(L, lightIntensity, Color.white);

        ElevationMap map =
            eMap(bi, blurRadius, true, heightScale, quality);

        LitSurfaceType t = LitSurfaceType.NORMAL;
        LitSurface ls = new LitSurface(0, t, map);
        ls.addLight(dl);

        LightOp op = new LightOp(ls);

        // LightOp writes into this pooled image, which is then drawn over bi and checked back in.
        BufferedImage destImage = ImageUtilities.checkoutImage(bi.getWidth(),bi.getHeight(),BufferedImage.TYPE_INT_ARGB);
        destImage = op.filter(bi, destImage);
        
        Graphics2D g=bi.createGraphics();
        g.drawImage(destImage,0,0,null);
        g.dispose();
        ImageUtilities.checkinImage(destImage);
    }

    // eMap takes a source image and a width for the fade edge.
    // whiteIsHigh determines whether the white portion of the source or
    // the dark portion will be higher.  It returns an elevation map for the
    // source image.
    private ElevationMap eMap(
        BufferedImage source,
        int blurRadius,
        boolean whiteIsHigh,
        int heightScale,
        float quality) {

        BufferedImage bi = ImageUtilities.checkoutImage(source.getWidth(),source.getHeight(),BufferedImage.TYPE_INT_ARGB,true);

        Graphics2D g2 = bi.createGraphics();
        g2.drawImage(source, 0, 0, null);
        g2.dispose();

        // Tints the drawn copy white before it is used as the height source.
        SourceInComposite.compose(bi,Color.white);
        

        // Padding by the blur radius on every side gives the blur room to spread beyond the image
        // edges before the padding is cropped away.
        int boundswidth = bi.getWidth() + 2 * blurRadius;
        int boundsheight = bi.getHeight() + 2 * blurRadius;
        BufferedImage graphic = ImageUtilities.checkoutImage(
                boundswidth,
                boundsheight,
                BufferedImage.TYPE_INT_ARGB,
                true);
        Graphics2D g2d = graphic.createGraphics();
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setPaint(Color.black);
        // Black fills the padded area, so the blur fades the white shape toward black at its
        // edges.
        g2d.fillRect(0, 0, boundswidth, boundsheight);
        g2d.drawImage(bi, blurRadius, blurRadius, null);
        g2d.dispose();

        BufferedImage texture = scaledBlur(graphic, blurRadius, quality);

        g2d = graphic.createGraphics();
        // Clears the padded image and draws the shape again, this time over transparency.
        g2d.setComposite(AlphaComposite.Clear);
        g2d.fillRect(0, 0, boundswidth, boundsheight);
        g2d.setPaint(Color.white);
        g2d.setComposite(AlphaComposite.SrcOver);
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.drawImage(bi, blurRadius, blurRadius, null);
        g2d.setTransform(new AffineTransform());
        // SrcIn keeps the blurred texture only where the shape is already drawn, and DstOver then
        // fills black behind it.
        g2d.setComposite(AlphaComposite.SrcIn);
        g2d.drawImage(texture, 0, 0, null);
        g2d.setComposite(AlphaComposite.DstOver);
        g2d.setPaint(Color.black);
        g2d.fillRect(0, 0, boundswidth, boundsheight);
        g2d.dispose();

        // Crops away the padding so the elevation map matches the source size exactly.
        graphic = graphic.getSubimage(
                blurRadius,
                blurRadius,
                boundswidth - 2 * blurRadius,
                boundsheight - 2 * blurRadius);

        ElevationMap map =
            new ElevationMap(graphic, whiteIsHigh, heightScale);
        ImageUtilities.checkinImage(bi);
        ImageUtilities.checkinImage(texture);
        return map;
    }

    /**
     * Blurs the source at a size reduced by the scale factor, then
     * resizes the result back to the source size.
     * @param scale
     *            - size factor for the blurred copy
     */
    private BufferedImage scaledBlur(
        BufferedImage source,
        int blurRadius,
        float scale) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The blur runs on a copy shrunk by the quality factor. For example, a 150-pixel width at
        // quality 0.5 becomes 75, and blur radius 25 becomes 12.
        int swidth = (int) (width * scale);
        int sheight = (int) (height * scale);
        int sblurRadius = (int) (blurRadius * scale);
        // The shrunken radius never drops below 3, so a low quality still blurs.
        if (sblurRadius < 3) {
            sblurRadius = 3;
        }

        BufferedImage scaled = ImageUtilities.checkoutImage(
                swidth,
                sheight,
                BufferedImage.TYPE_INT_ARGB,
                true);
        Graphics2D g2 = scaled.createGraphics();
        g2.drawImage(source, 0, 0, swidth, sheight, null);
        g2.dispose();

        Blur b = new Blur(sblurRadius/47f);
        b.filter(scaled);

        BufferedImage resized = ImageUtilities.checkoutImage(width,height,BufferedImage.TYPE_INT_ARGB);
        g2 = resized.createGraphics();
        // Stretches the blurred copy back to the full source size; the scratch copy goes back to
        // the pool and the resized one is returned.
        g2.drawImage(scaled, 0, 0, width, height, 0, 0, swidth, sheight, null);
        g2.dispose();
        ImageUtilities.checkinImage(scaled);

        return resized;
    }

    /**
     * Copies the four settings but not the editor, which getEditor creates again when needed.
     */
    public Object clone() throws CloneNotSupportedException {
        return new Bevel(amount, height, angle, quality);

    }

    public ImageFilterEditor getEditor() {
        if (editor == null)
            editor = new BevelEditor(this);
        return editor;
    }

    /**
     * Any editor that is not a BevelEditor is replaced with a new BevelEditor bound to this
     * filter.
     */
    public void setEditor(ImageFilterEditor editor) {
        if (editor instanceof BevelEditor) {
            this.editor = (BevelEditor) editor;
            editor.setImageFilter(this);
        } else
            this.editor = new BevelEditor(this);
    }
    
    public String toString() {
        return "Bevel amount:"
            + amount
            + " height="
            + height
            + " angle=" 
            + angle;
    }
}
