/*
 * Shows cropping controls when every selected object is an image or a group not marked as a
 * button, and applies crop rectangles to a selected member through SetClipAction. Crop state is
 * read from the member's clipping, while interactive cropping is a mode of the frame's
 * VisualCanvasPanel that setCropping(boolean) turns on or off. The member to crop is found by
 * looking first at the leading selection and then at the rest of the selection in order.
 */
package com.t4l.editor;

import com.t4l.action.LockedException;
import com.t4l.awt.Polygon2D;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.visual.VisualGroup;
import com.t4l.visual.VisualImage;
import com.t4l.visual.VisualMember;
import com.t4l.visual.action.SetClipAction;
import com.t4l.visual.swing.VisualCanvasPanel;

import java.awt.geom.Rectangle2D;

public abstract class CropImageEditor extends Editor {
	ApplicationFrame f;
  
    public CropImageEditor (ApplicationFrame f) {
    	super (f.getSelectionModelDelegate());
    	this.f = f;
    }

    public boolean acceptsObject(Object obj) {
        if (obj instanceof VisualGroup) {
            // A group whose "button" value is Boolean.TRUE is refused; a missing or false value
            // lets the group through.
            Boolean b2 = (Boolean)((VisualGroup)obj).getValue("button");
            if (b2!= null && b2.equals(Boolean.TRUE)) {
                return false;
            }
        }
        if (! ((obj instanceof VisualImage) || (obj instanceof VisualGroup))) {
            return false;
        }
        return true;
    }
    
    public VisualImage getLeadingImage() {
        Object lead = f.getSelectionModel().getLeadingSelection();
        
        if (lead == null) {
        	return null;
        }
        
        if (lead instanceof VisualImage) {
        	return (VisualImage)lead;
        }
        
        return null;
    }
    
    /**
     * Every selected object must be accepted, and an empty selection hides the editor.
     */
    public boolean shouldShow() {
        Object[] obj = getSelectionModel().getSelection();
        for (int a = 0; a < obj.length; a++) {
            if (! acceptsObject(obj[a])) {
                return false;
            } 
        }
    
        if (obj.length > 0) {
            return true;
        }
        return false;
    }

	public boolean hasCropping() {
		VisualMember m = getMember();
		if (m == null) {
			return false;
		}
		
		if (m.getClipping() != null) {
			return true;
		} else {
			return false;
		}
	}
	
    public boolean isCropping() {
    	VisualCanvasPanel vcp = f.getVisualCanvasPanel();
    	if (vcp == null) {
    		return false;
    	}
    	
    	if (vcp.getMode() == VisualCanvasPanel.CROPPING_MODE) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    private VisualMember getMember() {
    	Object obj = f.getSelectionModel().getLeadingSelection();
    	if (obj instanceof VisualMember) {
    		return (VisualMember)obj;
    	}
    	Object[] t = f.getSelectionModel().getSelection();
    	for (int a = 0; a < t.length; a++) {
    		if (t[a] instanceof VisualMember) {
    			return (VisualMember)t[a];
    		}
    	}
    	return null;
    }
    
    public void setDefaultCropping() {
    	VisualMember theMember = getMember();
    	
        // Only a member without clipping gets the default, which keeps the middle 60% of its
        // bounds inset 20% on each side: bounds at (0, 0) sized 100 by 50 give a crop at (20, 10)
        // sized 60 by 30.
        if (theMember.getClipping() == null) {
            Rectangle2D r = theMember.getBounds(false, false);
            double x1 = r.getX();
            double y1 = r.getY();
            r.setFrame(x1 + r.getWidth()*.2, y1 + r.getHeight()*.2, 
                        r.getWidth()*.6, r.getHeight()*.6);
            setCropping(r, null);
        }
    }
    
    public void setCropping(Rectangle2D r, Object eventKey) {
    	// A null rectangle leaves the polygon null, and that null clip is passed to SetClipAction
    	// as it is.
    	Polygon2D p = null;
    	
    	if (r != null) {
    		p = new Polygon2D.Float();
    		p.append(r);
    	}
    	try {
        	VisualMember theMember = getMember();
            SetClipAction action = new SetClipAction(
                f.getDocumentEditor(), theMember, p, false, eventKey);
            f.getDocumentEditor().getActionManager().perform(action);
        } catch (LockedException e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Returns true only when the canvas mode actually changed: turning on while already cropping,
     * turning off while in another mode, or having no canvas panel all return false.
     */
    public boolean setCropping (boolean b) {
        VisualCanvasPanel vcp = f.getVisualCanvasPanel();

        if (vcp == null) {
        	return false;
        }
		
		int i = vcp.getMode();
		
        if (i == VisualCanvasPanel.CROPPING_MODE) {
        	if (b) {
        		return false;
        	} else {
        		vcp.setMode(VisualCanvasPanel.NO_MODE);
        		return true;
        	}
        }
        
        if (!b) {
        	return false;
        }
        
        vcp.setMode(VisualCanvasPanel.CROPPING_MODE);
            
        return true;
    }
}
