package com.t4l.io;

import com.t4l.util.Strings;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts files by their parent path plus the name without its suffix (or the localized name),
 * compared without regard to case.
 */
public class CaseInsensitiveFileComparator implements Comparator {
	
	boolean useLocalization = false;
	
  /**
    * Constructor. Sets useLocalization to false.
    */
  public CaseInsensitiveFileComparator() {
    this(false);
  }

  /**
    * Constructor.
    * @param useLocalization use localized file name for sorting?
    */
  public CaseInsensitiveFileComparator(boolean useLocalization) {
    this.useLocalization = useLocalization;
  }
  

	CaseInsensitiveStringComparator stringComparator = new CaseInsensitiveStringComparator();
	
	/**
	* @param obj1 is the first File object that you want to compare.
	* @param obj2 is the second File object that you want to compare.
	* @return the result of comparing the two paths case-insensitively.
	* <br>This method is designed to sort directories and files by their complete
	* path (differing directories will be broken out first, followed by
	* file name)
	*/
	public int compare(Object obj1, Object obj2) {
    String s1, s2;
    
		File f1 = (File)obj1;
		File f2 = (File)obj2;
    
    // The separator keeps directory and name apart. Because of it, "/a/b.txt" and "/a/B.png" give
    // the same string and compare as equal.
    s1 = f1.getParent() + File.separator;
    if (useLocalization) {
      s1 += Strings.GetLocalizedFilename(f1);
    } else {
      s1 += MiscIO.getFileNameWithoutSuffix(f1);
    }
    
    s2 = f2.getParent() + File.separator;
    if (useLocalization) {
      s2 += Strings.GetLocalizedFilename(f2);
    } else {
      s2 += MiscIO.getFileNameWithoutSuffix(f2);
    }
    
    //the file name without its suffix is used instead of getName(), because
		//getName() returns the file extension as part of the file name, but we
		//only want to compare the file name, not the suffix
		
		return stringComparator.compare(s1,s2);
	}
	
}
