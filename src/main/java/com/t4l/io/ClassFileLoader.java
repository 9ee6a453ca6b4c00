package com.t4l.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * This is used to reload classes after they have been modified.  Warning, do not reference 
* non-core Java classes (that is, outside of the java.* framework) outside of the class defined in this loader, 
* or else it will either fail, or it will  operate on some older copy of that class that
* was loaded in the system class loader.
  *
 */

public class ClassFileLoader extends ClassLoader {

	/**
	 * Shared by all loaders. It maps class names to the classes loaded by getClassesFromDirectory,
	 * so one loaded class can resolve another from the same scan.
	 */
	static Hashtable table = new Hashtable();
	
	public static Class[] getClassesFromDirectory(File directory) {
		if(directory.isDirectory() == false) throw new IllegalArgumentException("The file \"" + directory.getName() + "\" is not a directory.");
		File[] files = directory.listFiles();
		HashSet set = new HashSet();
		// Entries that are not ".class" files throw in the constructor and are skipped along with
		// any class that fails to define.
		for(int i = 0; i < files.length; i++) {
			try {
				ClassFileLoader loader = new ClassFileLoader(files[i]);
				Class loaded = loader.loadClass();
				table.put(loaded.getName(), loaded);
				if(set.contains(loaded) == false) set.add(loaded);
			}
			catch(Throwable any) {
				//files that cannot be loaded as classes are skipped
			}
		}
		return (Class[])set.toArray(new Class[set.size()]);
	}
 
  protected File file;  

  /** Creates a new instance of ClassFileLoader */
  public ClassFileLoader(File file) {
    super();
    if(file == null) throw new NullPointerException("A file must be specified for a FileClassLoader to load.");
    
    String suffix = MiscIO.getSuffix(file.getAbsolutePath(), true);
    if(suffix.equals("class") == false) throw new IllegalArgumentException("The file \"" + file.getName() + "\" could not be loaded, because it is not a class file (or does not end in \".class\".");
    
    this.file = file;
  }
  
  public Class loadClass() throws java.io.IOException {
	  byte[] classData = loadClassData();
	  
	  try {
		  // First the class name is taken from the class bytes. If that fails, the file name is
		  // tried, and then the name found in the "(wrong name: ...)" error message.
		  return defineClass(classData, 0, classData.length);
	  }
	  catch(Throwable any) {
		  try {
			return defineClass(getClassName(), classData, 0, classData.length);
		  }
		  catch(NoClassDefFoundError error) {
			  String realname = error.getMessage();
			  String prefix = "(wrong name: ";
			  realname = realname.substring(realname.indexOf(prefix) + prefix.length());
			  realname = realname.substring(0,realname.indexOf(')'));
			  return defineClass(realname, classData, 0, classData.length);
		  }
	  }
  }
  
@Override
public Class findClass(String name) throws ClassNotFoundException {
	try {
		if(name.equals(getClassName())) return loadClass();
		else {
			if(table.containsKey(name)) {
				return (Class)table.get(name);
			}
			else {
				// A name not in the shared table falls back to Class.forName. Failure is reported
				// as IllegalArgumentException, not ClassNotFoundException.
				try {
					return Class.forName(name);
				}
				catch(Exception e) {
					e.printStackTrace();
					throw new IllegalArgumentException("This ClassFileLoader was defined to load the class \"" + getClassName() + "\".  Illegal attempt to load the class \"" + name + "\".");
				}
			}
		}
	}
	catch(IOException e) {
		throw new ClassNotFoundException(e.getLocalizedMessage());
	}
}

	
	/**
	 * Strips the suffix from the file name, so "Foo.class" gives "Foo".
	 */
	public String getClassName() {
		String fileName = file.getName();
		String suffix = MiscIO.getSuffix(file.getAbsolutePath(), false);
		suffix = "." + suffix;
		if(fileName.indexOf(suffix) != -1)
			fileName = fileName.substring(0,fileName.indexOf(suffix));
		return fileName;
	}
	
	private byte[] loadClassData() throws java.io.IOException {
	  ByteArrayOutputStream out = new ByteArrayOutputStream();
	  MiscIO.writeFileToOutputStream(file, out);
	  return out.toByteArray();
	}
}
