/*
 * Merges several Transferables into one. Flavors are listed in insertion order with duplicates
 * kept, and a data request goes to the first member that supports the flavor. Ownership loss is
 * passed on to each member that is a ClipboardOwner.
 */
package com.t4l.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

public class CombinedTransferable implements Transferable,ClipboardOwner{
    Vector list=new Vector();
    public void addTransferable(Transferable t){
        // Null is ignored, so a toolkit's null result can be passed straight in.
        if(t==null)return;
        list.add(t);
    }
    public String toString(){
        String s="";
        for(int index=0;index<list.size();index++){
            if(index>0)s+="\n";
            s+="*"+(index+1)+" : "+list.get(index);
        }
        if(s.length()==0)return "No objects in this CombinedTransferable";
        return  s;
    }
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,IOException{
        Transferable t;
        for(int index=0;index<list.size();index++){
            t=(Transferable)list.get(index);
            // When two members support the same flavor, the one added earliest supplies the data.
            if(t.isDataFlavorSupported(flavor)){
                return t.getTransferData(flavor);
            }
        }
        // No member supports the flavor, including the case of an empty list.
        throw new UnsupportedFlavorException(flavor);
    }    
    public DataFlavor[] getTransferDataFlavors(){
        Transferable t;
        DataFlavor[] d;
        Vector flavors=new Vector();
        for(int index=0;index<list.size();index++){
            t=(Transferable)list.get(index);
            d=t.getTransferDataFlavors();
            for(int i=0;i<d.length;i++){
                flavors.add(d[i]);
            }
        }
        // Duplicate flavors from different members are not removed.
        return (DataFlavor[])flavors.toArray(new DataFlavor[flavors.size()]);
    }
    public boolean isDataFlavorSupported(DataFlavor d){
        for(int index=0;index<list.size();index++){
            if(((Transferable)list.get(index)).isDataFlavorSupported(d))return true;
        }
        return false;
    }
    public int getDataFlavorCount(){
	// Counts flavors including duplicates, so an empty combination gives zero.
	return getTransferDataFlavors().length;
    }
    public void lostOwnership(Clipboard clipboard,
			      Transferable contents){
	for(int index = 0; index < list.size(); index++){
	    // Each member is notified with itself as the lost contents rather than with the combined
	    // object.
	    if(list.get(index) instanceof ClipboardOwner){
		((ClipboardOwner)list.get(index)).lostOwnership(clipboard,(Transferable)list.get(index));
	    }
	}
    }
}
