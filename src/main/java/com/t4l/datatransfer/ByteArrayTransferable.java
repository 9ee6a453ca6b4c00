/*
 * Offers one byte array under two flavors. The flavor parsed from mimeType returns a new
 * ByteArrayInputStream, and a byte[] representation flavor, whose primary type is overridden to
 * the full mimeType, returns the array itself. Both flavors are kept in a set for the flavor
 * queries.
 */
package com.t4l.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.util.HashSet;

public class ByteArrayTransferable implements Transferable{
    byte[] array;
    String mimeType;
    HashSet set;
    DataFlavor inputStreamFlavor, customFlavor;
    public ByteArrayTransferable(byte[] array,String mimeType){
        this.array=array;
        this.mimeType=mimeType;
        set=new HashSet();
        // If mimeType names a representation class that cannot be loaded, only the byte[] flavor
        // is registered, and inputStreamFlavor stays null, so it never matches.
        try {
            inputStreamFlavor=new DataFlavor(mimeType);
            set.add(inputStreamFlavor);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        customFlavor=new DataFlavor(array.getClass(),"Byte Array"){
        	public String getPrimaryType(){
        		return mimeType;
        	}
        };
        set.add(customFlavor);
    }
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException{
        if(flavor.equals(inputStreamFlavor)){
            // Each request gets a fresh stream positioned at the first byte.
            return new ByteArrayInputStream(array);
        }else if(flavor.equals(customFlavor)){
            return array;
        }
        throw new UnsupportedFlavorException(flavor);
    }
    public DataFlavor[] getTransferDataFlavors(){
        return (DataFlavor[])set.toArray(new DataFlavor[set.size()]);
    }
    public boolean isDataFlavorSupported(DataFlavor dataFlavor){
        return set.contains(dataFlavor);
    }
}
