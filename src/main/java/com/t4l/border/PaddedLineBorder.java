/*
 * Reserves totalWidth pixels of border insets through LineBorder but paints only the outer
 * partialWidth rings in borderColor. The inner rings stay unpainted, so they act as padding.
 */
package com.t4l.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

public class PaddedLineBorder extends LineBorder{
    int partialWidth;   
    Color borderColor;
    public PaddedLineBorder(Color borderColor,int totalWidth,int partialWidth){
        super(borderColor,totalWidth);
        // Rejects a painted width larger than the reserved width, because the extra rings would
        // fall inside the content area.
        if(partialWidth>totalWidth)throw new IllegalArgumentException("PartialWidth ("+partialWidth+") > TotalWidth ("+totalWidth+")");
        this.partialWidth=partialWidth;
        this.borderColor=borderColor;
    }
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        g.setColor(borderColor);
        // Ring i is inset by i on every side. For w=10 and i=2, the width is 10-4-1=5, so drawRect
        // covers x+2 through x+7, which mirrors x+9-2. Math.max stops the size from going negative
        // on tiny components.
        for (int i = 0; i < partialWidth; i++){
            g.drawRect(x + i, y + i,
                       Math.max(0, w-2*i-1), Math.max(0, h-2*i-1));
        }
    }  

}
