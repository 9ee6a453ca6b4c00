package com.t4l.io;

import com.t4l.OSTricks;
import com.t4l.util.Strings;

import java.io.File;
import java.util.Comparator;

public class NaturalFileComparator implements Comparator {
	boolean useLocalization = false;
	public NaturalFileComparator() {
		this(false);
	}
	public NaturalFileComparator(boolean useLocalization) {
		// nc is already built here, because field initializers run before the constructor body
		// even though nc is declared below.
		nc.setCaseSensitive(false);
		this.useLocalization = useLocalization;
	}
	NaturalStringComparator nc = new NaturalStringComparator();
	
	public int compare(Object obj1, Object obj2) {
		File f1 = (File)obj1;
		File f2 = (File)obj2;
		
		// Only on Windows are directories sorted ahead of files regardless of name.
		if (OSTricks.usingWindows) {

			// on Windows, put all folders on top
			// on other platforms, the concept of "folder" is somewhat vague
			// and this is *not* the default behaviour (a folder
			// is just put alphabetically with regular files, not on top of
			// them...

			if (f1.isDirectory() && ! f2.isDirectory()) return -1; // folders < files
			if (f2.isDirectory() && ! f1.isDirectory()) return 1; // folders > files
		}

		String s1, s2;		
		// Prefixing the parent path groups files by folder before names are compared,
		// case-insensitively.
		s1 = f1.getParent()+File.separator;
		if (useLocalization) s1 += Strings.GetLocalizedFilename(f1); else s1 += MiscIO.getFileNameWithoutSuffix(f1);
		s2 = f2.getParent()+File.separator;
		if (useLocalization) s2 += Strings.GetLocalizedFilename(f2); else s2 += MiscIO.getFileNameWithoutSuffix(f2);

		return nc.compare(s1, s2);
	}

}
