/*
 * Static front end to the system clipboard that converts between application objects and
 * Transferables through a list of TransferableToolkit instances. initialize lazily takes the
 * system clipboard and registers the toolkits once, and each public entry point calls it before
 * use. Decoding walks the preferred types in order, asks the toolkits from last registered to
 * first for each type, and returns the first non-null result. Encoding expands an object into
 * related forms (paragraph, attributed string, plain string, rendered image) and gathers every
 * toolkit's Transferable for each form into one CombinedTransferable. setClipboardContents places
 * the result on the clipboard.
 */
package com.t4l.datatransfer;

import com.t4l.OSTricks;
import com.t4l.awt.MiscAWT;
import com.t4l.awt.Paintable;
import com.t4l.debug.Debugger;
import com.t4l.error.ErrorManager;
import com.t4l.text.HasAttributedString;
import com.t4l.text.Paragraph;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.text.AttributedString;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class ClipboardManager{
    public final static String TYPE_JAVA_OBJECT="java object";
    public final static String TYPE_FILES="files";
    public final static String TYPE_ALL="all";
    public final static String TYPE_IMAGE="image";
    public final static String TYPE_PLAIN_TEXT="plain text";
    public final static String TYPE_ANIMATION="animation";
    public final static String TYPE_STYLED_TEXT="styled text";
    public final static String TYPE_IMAGE_FILES="image files";  
    /***
     * The object most recently posted with postClipboardContents.
     */
    public static Object javaObjects=null;
    public static boolean debugging=true;
    protected static Clipboard clipboard;
    /**
     * Lookups walk this list from the end, so the toolkit registered last is asked first.
     */
    private static Vector toolkits=new Vector();
    protected static void initialize(){
        // A non-null clipboard marks the toolkits as already registered.
        if(clipboard==null){
            clipboard=Toolkit.getDefaultToolkit().getSystemClipboard();
            // Each toolkit is built in its own try, so one that cannot be created leaves the
            // others registered. Only a failure of the attributed-string toolkit is logged.
            try{toolkits.add(new DefaultJavaClipboardToolkit());}catch(Throwable t){}
            try{toolkits.add(new ImageTransferableToolkit());}catch(Throwable t){}
            try{toolkits.add(new SerializedTransferableToolkit());}catch(Throwable t){}
            try{toolkits.add(new FileTransferableToolkit());}catch(Throwable t){}
            try{toolkits.add(new ClipboardJ141ImageToolkit());}catch(Throwable t){}
    		try{toolkits.add(new AttributedStringTransferableToolkit());}catch(Throwable t){ErrorManager.println(t);}

    		try{toolkits.add(new JavaClipboardToolkit());}catch(Throwable t){}
        }
            
    }//end initialize
    /***
     * Returns the contents of the system clipboard, decoded into the first
     * of the preferred types that one of the toolkits can produce.
     */
    public static Object getClipboardContents(String[] preferredTypes){
        initialize();
        try{
            // Any exception while reading or decoding is logged, and the method returns null.
            Transferable t=clipboard.getContents(null);
            return decodeTransferable(t,preferredTypes);
        }catch(Exception e){
            ErrorManager.println(e);
            return null;
        }
    }
    private static String[] expandTypes(String[] types){
    	boolean hit=false;
		for(int index=0;index<types.length;index++){
			if(types[index].equalsIgnoreCase(ClipboardManager.TYPE_ALL)){
				hit=true;
			}
		}
		// If any entry is TYPE_ALL, ignoring case, the whole list is replaced by this fixed order
		// and the other entries are dropped. For example, {"image","all"} then looks for a java
		// object first.
		if(hit){
			return new String[]{
				ClipboardManager.TYPE_JAVA_OBJECT, 
				ClipboardManager.TYPE_STYLED_TEXT, 
				ClipboardManager.TYPE_IMAGE_FILES,
				ClipboardManager.TYPE_ANIMATION,
				ClipboardManager.TYPE_FILES, 
				ClipboardManager.TYPE_IMAGE,
				ClipboardManager.TYPE_PLAIN_TEXT};			
		}
		return types;
	}
    public static Object decodeTransferable(Transferable transferable, String[] preferredTypes){
        initialize();
        DataFlavor[] d=transferable.getTransferDataFlavors();
	    String info="";
        for(int index=0;index<d.length;index++){
            // The info text is printed only when clipboard debugging is on. A Mac file type line
            // is added unless the lookup returns "????".
            if(d[index]==null)
            	info+="\nFlavor: "+(index+1)+" / "+d.length+" : null";
            else{
	            info+="\nFlavor: "+(index+1)+" / "+d.length+" : "+d[index].getMimeType();
	            String s=ImageTransferableToolkit.getMacFileType(d[index].getMimeType());
	            if(!s.equals("????")){
	            	info+="\n(Mac file type: \""+s+"\")";
	            }
            }
        }
        if(Debugger.getMask(Debugger.CLIPBOARD_MASK)){        
	        if(preferredTypes!=null){
				info+="\n\n Looking for Preferred Types:";
				for(int i=0;i<preferredTypes.length;i++){
				    info+="\n  "+preferredTypes[i];
				}
			}
	        Thread.dumpStack();  
	        System.out.println("Asked to interpret one of the following data flavors:\n"+info);        
        }
        // A null or empty preference means every type.
        if(preferredTypes == null || preferredTypes.length==0){
            preferredTypes=new String[]{TYPE_ALL};
        }
        preferredTypes=expandTypes(preferredTypes);
        //look for a specific type
        for(int i=0;i<preferredTypes.length;i++){
	        // Toolkits are asked about one type at a time, so a match on an earlier preferred type
	        // wins over any later one, whichever toolkit would supply it.
	        String[] thisType=new String[]{preferredTypes[i]};
            for(int index=toolkits.size()-1;index>=0;index--){
                try{
                    // UnsupportedOperationException moves on quietly to the next toolkit; any
                    // other Throwable is logged and the search also goes on.
                    Object obj=((TransferableToolkit)toolkits.elementAt(index)).decodeTransferable(transferable,thisType);
                    if(obj==null){
		                continue;
                    }
                    if(Debugger.getMask(Debugger.CLIPBOARD_MASK) )
                        System.out.println("The toolkit \""+toolkits.get(index)+"\" decoded the clipboard into a \""+obj.getClass().getName()+"\".");
                    return obj;
                }catch(UnsupportedOperationException e){
                    // this toolkit cannot decode; try the next one
                }catch(Throwable t){
                    ErrorManager.println(t);                    
                }
            }// end of for each toolkit
        }//end of processing preferredTypes
        if(Debugger.getMask(Debugger.CLIPBOARD_MASK)){
            System.err.println("None of the available toolkits could decode the transferable object that came in the following flavors:"+info);
        }
        return null;
    }
    public static CombinedTransferable encodeTransferable(Object obj) {
	initialize();
	CombinedTransferable combination = new CombinedTransferable();
	Vector objects = new Vector();
	// A Paragraph adds itself, its attributed string and its plain text. An AttributedString adds
	// a cloned Paragraph built from it, itself and its plain text.
	if (obj instanceof Paragraph) {
	    objects.add(obj);
	    AttributedString attr = ((Paragraph)obj).createAttributedString();
	    objects.add(attr);
	    objects.add(MiscAWT.getString(attr));
	} else if (obj instanceof AttributedString) {
	    objects.add(new Paragraph((AttributedString)obj).clone());
	    objects.add(obj);
	    objects.add(MiscAWT.getString(obj));
	} else {
	    objects.add(obj);
	}
	if (obj instanceof HasAttributedString) {
	    AttributedString as = ((HasAttributedString) obj).getAttributedString();
	    objects.add(as);
	    objects.add(MiscAWT.getString(as));
	}
	if (obj instanceof Paintable) {
	    final Paintable p = (Paintable) obj;
	    Runnable paintRunnable = new Runnable() {
		public void run() {
		    // A Paintable is rendered on a white background, and only when both its width and
		    // height are positive.
		    if (p.getWidth() > 0 && p.getHeight() > 0) {
			BufferedImage bi = MiscAWT.paint(new Object[] { p }, Color.white, false, false, false);
			objects.add(bi);
		    }
		}
	    };
	    MiscAWT.runInEventDispatchThread(true, paintRunnable);
	}
	for (int i = 0; i < objects.size(); i++) {
	    // Every toolkit tries every form, so one object can add several Transferables. Null
	    // results are dropped by addTransferable.
	    for (int index = toolkits.size() - 1; index >= 0; index--) {
		try {
		    combination.addTransferable(((TransferableToolkit) toolkits.elementAt(index)).encodeTransferable(objects.get(i)));
		} catch (UnsupportedOperationException e) {
		    // this toolkit cannot encode; try the next one
		} catch (Throwable t) {
		    ErrorManager.println(t);
		}
	    }
	}
	// Null signals that no toolkit could encode any form of the object.
	if (combination.getDataFlavorCount() == 0) {
	    return null;
	} else {
	    return combination;
	}
    }
    /***
     * Returns the set of class names that corespond to the provided flavors
     */
    public static Set getSupportingClassNames(DataFlavor[] flavors) {
	initialize();
	Set set = new HashSet();
	// Gathers the union of the names that every toolkit reports for these flavors.
	for(int index = toolkits.size() - 1; index >= 0; index--) {
	    try {
		set.addAll(((TransferableToolkit) toolkits.elementAt(index)).getSupportingClassNames(flavors));
	    } catch (UnsupportedOperationException e) {
		// this toolkit cannot answer; try the next one
	    } catch (Throwable t) {
		ErrorManager.println(t);
	    }
	}
	return set;
    }
    public static boolean setClipboardContents(File file, String mimeType, boolean deleteWhenFinished){
        initialize();
        try{
            Transferable t=new FileTransferable(file,mimeType,deleteWhenFinished);
            return setClipboardContents(t);
        }catch(Throwable t){
            t.printStackTrace();
            return false;
        }
    }
    /***
	 * Puts a byte array on the clipboard.
	 */
    public static boolean setClipboardContents(byte[] b, String mimeType){
	initialize();
	try {
	    Transferable t = new ByteArrayTransferable(b, mimeType);
	    return setClipboardContents(t);
	} catch (Throwable t) {
	    t.printStackTrace();
	    return false;
	}
    }
    static public DataFlavor getMacFlavor(String type){
	Class mrjOSTypeClass;
	Class OSTypeFlavorClass;
	// The Mac classes are loaded by reflection, so this class loads where they are absent; in that
	// case the method returns null.
	try{
	    mrjOSTypeClass=Class.forName("com.apple.mrj.MRJOSType");
	    OSTypeFlavorClass=Class.forName("com.apple.mrj.datatransfer.OSTypeFlavor");
	}catch(ClassNotFoundException e){
	    return null;
	}
	try{
	    Class [] pTypeList1 = new Class[]{String.class};
	    Object [] pList1 = new Object[]{type};
	    Constructor mrjOSTypeConstructor=mrjOSTypeClass.getConstructor(pTypeList1);
	    Object mrjOSType=mrjOSTypeConstructor.newInstance(pList1);
	    Class [] pTypeList2 = new Class[]{mrjOSType.getClass()};
	    Object [] pList2 = new Object[]{mrjOSType};
	    Constructor OSTypeFlavorConstructor=OSTypeFlavorClass.getConstructor(pTypeList2);
	    // Builds an MRJOSType from the type string and wraps it in an OSTypeFlavor. Any failure is
	    // logged and gives null.
	    return (DataFlavor)OSTypeFlavorConstructor.newInstance(pList2);
	}catch(Exception e){
	    System.err.println("The Mac DataFlavor for the file type \""+type+"\" could not be created.  See the error log for details.");
	    ErrorManager.println(e);
	}
	return null;
    }
    static String macOSTypeMimePrefix="application/x-mac-ostype-";
    public static String getMacMimeType(String fileType){
	if(OSTricks.usingMac){
	    fileType=fileType.toUpperCase();
	    byte[] bytes = fileType.getBytes();
	    // Packs the first four bytes of the uppercased type into a big-endian int and writes it in
	    // hex. For example, "abcd" gives bytes 41 42 43 44, so the result ends in "41424344".
	    // Fewer than four bytes makes the array access throw.
	    int code = ((bytes[0] & 0xFF) << 24) + ((bytes[1] & 0xFF) << 16) + ((bytes[2] & 0xFF) << 8) + ((bytes[3] & 0xFF) << 0);    
	    return macOSTypeMimePrefix + Integer.toString(code, 16);
	}else{
	    throw new RuntimeException("This method should only be called on Macintosh computers; my internal settings don't reflect this is a Macintosh.");
	}
    }
    public static boolean setClipboardContents(Object obj){
	initialize();
	Transferable t;
	// A Transferable is posted as given, and anything else is encoded first. The method returns
	// false when no toolkit could encode it.
	if(obj instanceof Transferable){
	    t=(Transferable)obj;
	}else{
	    t=encodeTransferable(obj);
	    if(t==null)return false;
	}
	if( Debugger.getMask(Debugger.CLIPBOARD_MASK)){
	    DataFlavor[] f=t.getTransferDataFlavors();
	    System.out.println("Copied "+obj.getClass().getName()+" using the following data flavors:");
	    for(int index=0;index<f.length;index++){
		System.out.println("flavor["+index+"] = "+f[index]);
	    }
	}
        try{
            // A Transferable that is also a ClipboardOwner, such as CombinedTransferable, is
            // registered as owner, so it hears lostOwnership.
            if(t instanceof ClipboardOwner ){
        	clipboard.setContents(t,(ClipboardOwner)t);
            }
            else{
		clipboard.setContents(t,null);
	    }
            return true;
        }catch(Exception e){
            ErrorManager.println(e);
            return false;
        }
    }
    /**
     * @param obj the Object to post to the clipboard
     *
     * This method posts an object to the clipboard on a separate CopyThread
     */
    public static void postClipboardContents(Object obj){
        // The latest posted object is recorded before the thread starts, and this method returns
        // without waiting for the copy.
        javaObjects=obj;
        CopyThread copyThread=new CopyThread(obj);
        copyThread.start();
    }
    
}//end ClipboardManager
