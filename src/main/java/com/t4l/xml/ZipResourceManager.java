package com.t4l.xml;

import com.t4l.UserCancelledException;
import com.t4l.io.EncodedResourceWriter;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.swing.FeedbackMonitor;
import com.t4l.util.Strings;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A resource manager that collects named resources and
 * writes them as entries of a zip file.
 */
class ZipResourceManager implements ResourceManager {

    FeedbackMonitor feedbackMonitor;
    int resourceCount = 0;
    
    //if enabled, used to determine whether
    //two resources with the same length and checksum are identical
    boolean compareResources = true; 

    ZipResourceManager() {}
    
    ZipResourceManager(FeedbackMonitor fm) { 
        this.feedbackMonitor = fm;
    }
    
    ZipResourceManager(FeedbackMonitor fm, boolean compareResources) { 
        this.feedbackMonitor = fm;
        this.compareResources = compareResources;
    }

    private static Object placeHolder =new Object();
    Vector entryNames = new Vector();
    Hashtable writerTable = new Hashtable();
    Hashtable priorityTable = new Hashtable();
    
    private static long idCtr=0;
    /**
     * Ids count up from 0 in construction order across all instances.
     */
    public final long id=idCtr++;
    public long getID() {
        return id;
    }
    
    
    /**
     * Flush all resources managed by this object to an <code>ZipOutputStream</code>
     */
    public void flush(ZipOutputStream destination) throws IOException {
        
        if(feedbackMonitor!=null) {
            feedbackMonitor.setProgress(0);
            feedbackMonitor.setMaximum(resourceCount);
            feedbackMonitor.setIndeterminate(false);
        }
        int ctr=0;
        // Priorities must lie in 0 to 4. An entry with any other priority is never matched below
        // and never removed, so this loop would not end.
        while( writerTable.size() != 0 ) {
            //handled in order of priority
            for(int j=4; j>=0 ;j--) {
                Integer j2=new Integer(j);
                for(Enumeration e=writerTable.keys(); e.hasMoreElements();) {
                    
                    Object k=e.nextElement(); 
                   
                    if(priorityTable.get(k).equals(j2)) {
                        
                        String resourceName=(String)k;
                        Object o = writerTable.get(k);
                        
                        // Placeholders only reserve a name. They make no zip entry and are not
                        // counted, in line with resourceCount, which rises only for real writers.
                        if(o != placeHolder) {
                            ctr++;
                            ResourceWriter ew = (ResourceWriter)o;
                            
                            destination.putNextEntry(new ZipEntry(resourceName));
                            if(feedbackMonitor!=null) {
                                // The check runs after putNextEntry, so a cancel leaves this entry
                                // open and earlier entries already written.
                                if(feedbackMonitor.isCancelled()) {
                                    throw new UserCancelledException();                            
                                }
                                
                                feedbackMonitor.setProgress(ctr);
                                feedbackMonitor.setMaximum(resourceCount);
                                feedbackMonitor.setNote(Strings.getDefaultStrings().get("XMLZipWriter.SaveProgressWritingNote") + " " + resourceName);
                            }
                            
                            ew.outputResource(destination);
                            try {
                                destination.closeEntry();
                            } catch(IOException ioe) {
                                 System.err.println("Error occurred while trying to close zip entry \"" + resourceName + "\" with a " + ew.getClass().getName());
                                 throw ioe;
                            }                            
                        }
                        
                        writerTable.remove(resourceName);
                        priorityTable.remove(resourceName);

                    }
                }
            }
        }
        
        // Checksum records are dropped, so later resources are never matched to names already
        // flushed. entryNames is kept, so those names stay reserved.
        sizeTable.clear();
    }

    /**
     * Get a filename that is based on the filename passed in this argument, 
     * and that is unique for this document. Currently, this does not take 
     * precautions against the case where the name is not resolved due to the 
     * addition of a large number of resources with similar names...
     * @param fileName A string reprentation of a filename
     * @see addUniqueResource
     */
    public String getUniqueResourceName(String fileName) {

        // Names are compared in upper case, so "A.png" and "a.png" clash.
        if(entryNames.contains(fileName.toUpperCase())) {
            String ext,base;
            int i = fileName.lastIndexOf(".");
            
            // Only a dot among the last four characters marks an extension, so at most three
            // characters may follow it. "pic.png" becomes "pic 2.png", but "pic.jpeg" becomes
            // "pic.jpeg 2".
            if( i!=-1 && i > fileName.length() - 5) {
                base = fileName.substring(0,i);
                ext = fileName.substring(i);
            } else {
                ext = "";
                base = fileName;
            }

            base=base + " " ;

            int ctr=2;
            fileName = base +Integer.toString(ctr) + ext;

            while(entryNames.contains(fileName.toUpperCase())) { 
                fileName = base + Integer.toString(++ctr) + ext;
            }
        }

        // The name is reserved even when it was already free, so calling again with it yields a
        // numbered variant.
        entryNames.add(fileName.toUpperCase());
        return fileName;
    }

    /**
     * Add a new resource to this manager
     * @param fileName The name that this resource should have in the final document
     * @return Afterwards, the new filename (which may be identical if no conflict
     *  occurs) is returned.
     * @see getUniqueResourceName
     */
    public String addUniqueResource(String fileName, ResourceWriter writer) {
        return addUniqueResource(fileName, writer, 2);
    }

    //Strip whitespace and characters above 255 from this filename,
    //then keep the name between 3 and 60 characters long
    private String strip (String fileName) {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<fileName.length();i++ ) {
            char c = fileName.charAt(i);
            if( c < 256 && !isWhitespace(c) )
                sb.append(c);
        }

        fileName = sb.toString();
        // Short names get a "rsrc" prefix: an empty or fully stripped name becomes "rsrc", and
        // "ab" becomes "rsrcab".
        if(fileName.length()<3)
            fileName = "rsrc"+fileName;
        // Keeping the last 60 characters preserves the extension.
        if(fileName.length()>60) {
            fileName = fileName.substring(fileName.length()-60);
        }
        return fileName;
    }

    private boolean isWhitespace(char c) {
        // Carriage returns and other Latin-1 control characters are kept.
        if(c==' ' || c=='\t' || c=='\n') return true;
        return false;
    }

    /**
     * Add a new resource to this manager, specifying a priority
     * @param fileName The name that this resource should have in the final document
     * @param priority The priority of this resource, 0-4, where new files are given priority 2
     * @return Afterwards, the new filename (which may be identical if no conflict
     *  occurs) is returned.
     * @see getUniqueResourceName
     */
    public String addUniqueResource(String fileName, ResourceWriter writer, int priority) {

        //remove whitespace and non-Latin-1 chars
        fileName = strip(fileName);

        //get a unique name, and reserve the filename.
        fileName = getUniqueResourceName(fileName);
        
        //if an identical resource was already added, reuse its name
        String comparisonResult = resourceCompare(fileName, writer);
        // On a match, the name reserved just above stays in entryNames, but nothing is queued
        // under it.
        if(comparisonResult!=null) {
            return comparisonResult;
        }

        //put the resource into the queue
        if(writer==null) {
            writerTable.put(fileName, placeHolder);
        } else {
            resourceCount ++;
            writerTable.put(fileName, writer);
        }
        priorityTable.put(fileName, new Integer(priority));    
        
        //return final resource name
        return fileName;
    }

    /**
     * Add a new resource with priority 2 (the default) to this manager. If a 
     * resource with the specified name exists, it is not overwritten. If you
     * desire this behavior, use the <code>addUniqueResource()</code> method.
     * @param fileName The name that this resource should have in the final document
     * @return Afterwards, the stripped filename is returned.
     * @see getUniqueResourceName
     */
    public String addResource(String fileName, ResourceWriter writer) {    

        //remove whitespace and non-Latin-1 chars
        fileName = strip(fileName);

        //only add the resource if the name is not already contained in table
        if(!writerTable.containsKey(fileName)) {
            
            //put the resource into the queue
            if(writer==null) {
                writerTable.put(fileName, placeHolder);
            } else {
                resourceCount ++;
                writerTable.put(fileName, writer);
            }
            priorityTable.put(fileName, new Integer(2));    
            // Reserved, so a unique name asked for later is another one.
            entryNames.add(fileName.toUpperCase());
        }
        
        // An existing entry under the name is kept, and the checked keys leave writerTable at
        // each flush.
        return fileName;
    }

    //used in resourceCompare
    Hashtable sizeTable=new Hashtable();
    
    
    /**
     * Returns the name of an earlier resource with the same output size and checksum. Otherwise it
     * records this checksum under fileName and returns null. It also returns null when comparing
     * is off, the writer is null or not comparable, or any exception occurs.
     */
    public String resourceCompare(String fileName, ResourceWriter writer) {
        //do nothing if resource comparing is not allowed
        if(!compareResources) {  
            return null;
        }  
        //nothing to do with a missing or noncomparable stream
        if(writer==null || !writer.isComparable()) {
            return null;
        }
        
        //activate temporary caching if necessary
        if(writer instanceof EncodedResourceWriter) {
            ((EncodedResourceWriter)writer).setCachingActive(true);
        }
        
        //resources are considered identical if their sizes and checksums match
        
        try {
                  
            if(feedbackMonitor!=null) {
                feedbackMonitor.setNote(Strings.getDefaultStrings().get("XMLZipWriter.SaveProgressComparingNote") + " " + fileName);
            }

            //create  temporary output stream that will not actually write data,
            //but will compute checksum
            CRCFakeOutputStream crc=new CRCFakeOutputStream();
            
            // The writer is output here once for the checksum and again in flush, so a match holds
            // only if both outputs are the same.
            writer.outputResource(crc);
            crc.close();
            
            //get size, look for a record corresponding to size
            int size=crc.size();
            Object sizeObj=new Integer(size);
            
            Hashtable subTable=(Hashtable)sizeTable.get(sizeObj);
            
            if(subTable==null) {
                //no record for this size
                //create one
                subTable=new Hashtable(); 
                //put the CRC checksum into it
                subTable.put(new Long(crc.getChecksum()), fileName);
                //we must reference the new table
                sizeTable.put(new Integer(size), subTable);
                
                return null;
            } else {
                //a record for this size exists, look for subrecords for
                //the same checksum
                
                Object checkObj = new Long(crc.getChecksum());
                
                // Equal size and checksum count as identical; the bytes themselves are not
                // compared.
                String matchCheck = (String) subTable.get(checkObj);
                
                if(matchCheck!=null) {
                    //a resource with the same size and checksum exists, return its name
                    return matchCheck;
                } else {
                    //a match was not found, and the checksums are not in the table
                    subTable.put(checkObj, fileName);
                    
                    return null;
                } 
            }  
        } catch(Exception e) {
            //something happened, so skip record verification
            return null;
        }
    }
    

}
