package com.t4l.util.win32.registry;

import com.t4l.OSTricks;

/**
 * This class allows code to read values from the regsitry, either by calling the
 * JNI get/subkeys methods or a REG.EXE process
 */
public class Registry{

    public static String HKLM = "HKLM";
    public static String HKCU = "HKCU";

    public static String PATH_T4L = "SOFTWARE\\Tech4Learning";
    public static String PATH_SHELLFOLDERS = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
    
    /* product specific values */
    public static String VALUE_VERSION = "VERSION";
    public static String VALUE_REGCODE = "REGCODE";
    public static String VALUE_INSTALL_LOC = "INSTALL_LOC";
    public static String VALUE_INSTALL_DATE = "INSTALL_DATE";

    /* shell folder values */
    public static String VALUE_PERSONAL = "Personal";
    public static String VALUE_MYVIDEO = "My Video";
    public static String VALUE_MYPICTURES = "My Pictures";
    public static String VALUE_MYVIDEOS = "My Video";
    public static String VALUE_MYMUSIC = "My Music";
    public static String VALUE_LOCALAPPDATA = "Local AppData";
    public static String VALUE_DESKTOP = "Desktop";
    public static String VALUE_APPDATA = "AppData";
    public static String VALUE_RECENT = "Recent";

    /**
     * Stays null off Windows or when no tool reports itself available; every accessor then returns
     * null or false, or does nothing.
     */
    private static RegTool regtool;

    
    private static boolean inited = false;
    
	/**
	 * inits the registry tool either using the JNI or a .EXE
	 */
	private static void init(){
		if(inited) return;
		if(!OSTricks.usingWindows) {
			inited = true;
			return;
		}
		try{
			// check for the JNI tool
			Class jniClass = Class.forName("com.t4l.util.win32.registry.JNIRegTool");
			regtool = (RegTool)jniClass.newInstance();
			// make sure the DLL or other method for getting to the reg is available
			if(regtool!=null && !regtool.isAvailable()) {
				regtool=null;
			}
		}
		catch(Exception e){
		}

		if(regtool==null){
			regtool = new DefaultRegTool();
			// make sure the DLL or other method for getting to the reg is available
			if(!regtool.isAvailable()){
				regtool=null;
			}
		}
		
		if(regtool!=null) System.out.println("Registry Tool: "+regtool.getClass());
		else System.err.println("Registry Tool: NOT LOADED");
		
		// Set even when no tool was found, so the probes run only once and later calls use the
		// null tool.
		inited=true;
	}
	
	
    public static void dumpCommonValues(){
    	if(!OSTricks.usingWindows) return;
    	System.out.println("Version="+getAppValue("Twist",VALUE_VERSION));
    	System.out.println("Registration="+getAppValue("Twist",VALUE_REGCODE));
    	System.out.println("Install loc="+getAppValue("Twist",VALUE_INSTALL_LOC));
    	
    	System.out.println("Media loc="+getT4LMediaFolder());
    	
    	System.out.println("My Documents="+getShellFolder(VALUE_PERSONAL));
    	System.out.println("Desktop="+getShellFolder(VALUE_DESKTOP));
    	System.out.println("My Video="+getShellFolder(VALUE_MYVIDEO));
    	System.out.println("My Pictures="+getShellFolder(VALUE_MYPICTURES));
    	System.out.println("My Music="+getShellFolder(VALUE_MYMUSIC));
    	System.out.println("Local AppData="+getShellFolder(VALUE_LOCALAPPDATA));
    	System.out.println("AppData="+getShellFolder(VALUE_APPDATA));   
    	
    	System.out.println("CPU="+getCPU());
    	
	}
	
    /**
     * Get a string value from the registry
     */
    public static String get(String root, String path, String value) {
    	init();
    	if(regtool==null) return null;

    	try{
    		return regtool.get(root,path,value);
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
	/**
	 * Get the names of the subkeys of a key under HKLM
	 */
	public static String[] getSubkeys(String path) {
		init();
		if(regtool==null) return null;
		return regtool.getSubkeys(HKLM, path);
	}

    /**
     * Put a registry value into the registry
     */
    public static void put(String root, String path, String value,String string_value) throws Exception {
       	init();
       	if(regtool==null) return;
       	regtool.put(root,path,value,string_value);
    }
    
    /**
     * Get a registry value for "app" from under our main T4L key in the registry.
     */
    public static String getAppValue(String app, String value){
    	return getAppValue(app,-1,value);
    }
    
    public static String getAppValue(String app, int version, String value){
    	// Off Windows this returns before init is ever called.
    	if(!OSTricks.usingWindows) return null;
        String path = PATH_T4L+"\\"+app;
        
        String searchValue=value;
        // Only positive versions get a suffix; -1 and 0 both mean the unversioned value.
        if(version>0){
        	// INSTALL_DATE and REGCODE get a "_V<version>" suffix, e.g. "REGCODE_V2" when version=2
			String newValue = value;
			if(value.equals(VALUE_INSTALL_DATE)){
				newValue+="_V"+version;
			}
			else if(value.equals(VALUE_REGCODE)){
				newValue+="_V"+version;
			}
			
			// we don't know if this new value exists; if it doesn't, the get below gives null
			//  and we fall back to the unversioned value
			searchValue=newValue;
        }
        String registryValue = get(HKLM, path, searchValue);
		// Retrying with version 0 skips the suffix logic, so this recursion goes one level deep at
		// most.
		if(registryValue==null && version>0){
			registryValue = getAppValue(app, 0/*nonVersioned try*/, value); 
		}
        return registryValue;
    }
    
    
	/**
	 * Put a registry value into the registry for "app" from under our main T4L key
	 * This is a shortcut to put() above
	 */
	public static void putAppValue(String app, String value,String string_value) throws Exception {
		putAppValue(app, -1, value, string_value);
	}
    /**
     * For a positive version, INSTALL_DATE and REGCODE are written with a suffix, e.g. REGCODE
     * with version 3 becomes "REGCODE_V3"; other values keep their name.
     */
    public static void putAppValue(String app, int version, String value,String string_value) throws Exception {
    	if(!OSTricks.usingWindows) return;
        String path = PATH_T4L+"\\"+app;
        String originalValue = value;
		if(version>0){
			// INSTALL_DATE and REGCODE get a "_V<version>" suffix
			String newValue = value;
			if(value.equals(VALUE_INSTALL_DATE)){
				newValue+="_V"+version;
			}
			else if(value.equals(VALUE_REGCODE)){
				newValue+="_V"+version;
			}
			value=newValue;
       	}
       	put(HKLM, path, value,string_value);
       	// REGCODE is also written under its plain name; the nested call uses -1, so it does not
       	// recurse again.
       	if(version>0 && originalValue.equals(VALUE_REGCODE)){
			// write a non-versioned key for older versions if regcode is written with version
			putAppValue(app, -1, originalValue,string_value);
       	}
    }

	/**
	 * Get a ShellFolder value. This is a shortcut to get() above.
	 */
    public static String getShellFolder(String value){
        if(!OSTricks.usingWindows) return null;
    	return get(HKCU,PATH_SHELLFOLDERS,value);
    }

	/**
	 * Get the registry-installed shared media folder
	 */
    public static String getT4LMediaFolder(){
        if(!OSTricks.usingWindows) return null;
    	return get(HKLM,PATH_T4L,"SHARED");
    }
    
	/**
	 * Is the app installed? i.e., does "app" exist in our main T4L key
	 */
	public static boolean appExists(String app){
		if(!OSTricks.usingWindows) return false;
		String path = PATH_T4L+"\\"+app;
		return keyExists(HKLM, path);
	}
    
	/**
	 * Does this key exist in the registry
	 */
	public static boolean keyExists(String root, String path){
		init();
		if(regtool==null) return false;
		try{
			return regtool.keyExists(root,path);
		} catch(Exception e){}
		return false;
	}
	
    /**
     * Get the cpu info. Note this uses values in a key that is this
     * machines hardware descrpition tree, NOT
     * HKEY_LOCAL_MACHINE\SYSTEM\CurrentControlSet\Control\Session Manager\Environment
     * @return the cpu
     */
    public static String getCPU() {
    	if(!OSTricks.usingWindows) return null;
        String ret = get(HKLM, "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0", "ProcessorNameString");
        ret = null;
        if (ret != null){
            ret=ret.trim();
        }else{
            String vi = get(HKLM, "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0", "VendorIdentifier");
            String i = get(HKLM, "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0", "Identifier");
            String mhz = get(HKLM, "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0", "~MHz");
            // Starts empty, so an empty string rather than null comes back when all three values
            // are missing.
            ret=""; 
            if(vi!=null) ret+=vi;
            if(i!=null) ret+=" "+i;
            if(mhz!=null){
            	// ~MHz is a DWORD and comes back as hex text, e.g. "0x960" becomes "2400"; if
            	// parsing fails the hex text is kept.
            	if(mhz.startsWith("0x")){
            		try{ mhz = ""+Integer.parseInt(mhz.substring(2),16); } catch(Throwable e){}
            	}
            	// The result looks like "<vendor> <identifier> 2400~Mhz".
            	ret+=" "+mhz+"~Mhz";
            }
        }
        
        return ret;
    }
    
	public static void main(String[] args){
		System.out.println("Desktop = "+getShellFolder(VALUE_DESKTOP));
		
		init();
		System.out.println("mediaDirectory = "+get(HKLM,PATH_T4L,"SHARED"));
		System.out.println("mediaDirectory = "+getT4LMediaFolder());
	}


}
