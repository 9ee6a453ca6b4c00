/*
 * Supplies an Animation that works in one of two modes, chosen by whether orig is null. Without
 * orig it is a placeholder of 320x240 pixels and 20 frames, painted as a colour gradient that
 * changes with the frame index. With orig it reports the wrapped animation's size, name, time
 * scale and audio, but shows it as one frame, always painted from the wrapped animation's frame 0.
 * main opens an export dialog on a placeholder instance after initializing preferences.
 */
package com.t4l.animation;

import com.t4l.animation.export.AnimationExportDialog;
import com.t4l.audio.AudioTrack;
import com.t4l.prefs.PreferenceManager;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JFrame;

public class DummyAnimation extends AbstractAnimation {
    /**
     * When non-null, most getters delegate to this animation instead of using the placeholder
     * values.
     */
    Animation orig = null;
    
    public DummyAnimation(){
        
    }
    public DummyAnimation(Animation animation){
        this.orig = animation;
    }
    
    Rectangle	rectangle	= new Rectangle(0,0,320,240);
    
    public int getWidth(){
        if (orig == null){
            return rectangle.width;
        } else {
            return orig.getWidth();
        }    
    }
    
    String name = "Untitled";
    public String getName(){
        if (orig == null){
            return name;
        } else {
            return orig.getName();
        }
    }	
	/**
	 * The local name is updated even when wrapping, so it is still set if the placeholder mode is
	 * used later.
	 */
	public boolean setName(String newName){
		if (orig != null){
			orig.setName(newName);
		}
		
		name = newName;
		return true;
	}
    
    public int getFrameCount(){
        if (orig == null){
            return 20;
        } else {
            // Wrapped animations count as one frame, matching paint, which always asks orig for
            // frame 0.
            return 1;
        }    
    }
	public int getPreferredTimeScale(){
		if (orig == null){
			return 100;
		} else {
			return orig.getPreferredTimeScale();
		}
	}

	public int getAudioTrackCount(){
		if (orig == null) return 0;
		else return orig.getAudioTrackCount();
	}
	public AudioTrack getAudioTrack(int index){
		if (orig == null) return null;
		else return orig.getAudioTrack(index);
	}
    
    public int getFrameLength(int frame, int timeScale){
    	if (orig == null){
            return 10;
    	} else {
			// Scales the wrapped animation's length by timeScale and rounds to the nearest
			// integer; for example, a length of 1.234 at 100 gives 123.9, which becomes 123.
			return (int)(orig.getLength() * timeScale + .5);
    	}    
    }
    
    public int getHeight(){
        
        if (orig == null){
            return rectangle.height;
        } else {
            return orig.getHeight();
        }    
    }
    public Rectangle[] paint(Graphics2D graphics, int frame){
        if (orig == null){
            if (graphics instanceof Graphics2D){
            	// Colour channels scale with frame over 20 frames; at frame 10 the first colour's
            	// red is 255*10/20 = 127 and the second colour's green is 255-127 = 128.
            	GradientPaint p = new GradientPaint(0, 10, 
            										new Color((255 * frame) / getFrameCount(), 0, 255), 
            					frame, 20 - frame, 
            					new Color(0, 255 - ((255) * frame)/getFrameCount(),   (255 * frame) / getFrameCount()), true);
            	graphics.setPaint(p);
            } else {
            	graphics.setColor(new Color((255 * frame) / getFrameCount(), 20, 220));
            }
            graphics.fillRect(0, 0, rectangle.width, rectangle.height);
            // The whole placeholder area is reported as painted.
            return new Rectangle[]{rectangle};	
        } else {
            return orig.paint(graphics, 0);
        }
    }

    
    /**
     * Shows an export dialog for a sample animation.
     */
    public static void main(String[] args) {
        PreferenceManager.initialize("Test.prefs", null);
        JFrame f = new JFrame();
        AnimationExportDialog e = new AnimationExportDialog(f, new DummyAnimation());
        e.setVisible(true);
    }
}
