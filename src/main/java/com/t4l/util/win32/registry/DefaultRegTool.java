package com.t4l.util.win32.registry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * This class allows code to read values from the regsitry using a call to an
 * external process (Windows console tool REG.EXE)
 */
public class DefaultRegTool implements RegTool {

	boolean isAvailable = false;
	
	private final String REGSTR_TOKEN = "REG_SZ";
	private final String REGDWORD_TOKEN = "REG_DWORD";
	
    public DefaultRegTool(){
    	isAvailable = test();
    }
	
	/**
	 * Probes by listing HKLM\Software and is true only if some output line contains
	 * "software\windows"; any exception, such as reg not being found, leaves it false.
	 */
	private boolean test(){
		boolean tested = false;
		
		try{
			String[] cmd = {"reg","query","HKLM\\Software"};
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				String l = line.trim().toLowerCase();
				if(l.indexOf("software\\windows")!=-1){
					tested=true;
				}
			}     
			input.close();
		} catch(Exception e){
			// not available
		}
		return tested;
	}

	/**
     * Get a string value from the registry
     */
    public String get(String root, String path, String value) throws Exception {
    	if(!isAvailable()) return null;
    	 String[] cmd = {"reg","query","\"" + root+"\\"+path+"\"","/v",value};
         Process process = Runtime.getRuntime().exec(cmd);
         BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
         StringBuffer sb = new StringBuffer();
         String line;
         String lv = value.toLowerCase();
    
         // Only lines whose trimmed text starts with the value name are kept, compared without
         // case, so several similarly named values may be collected and the first typed one wins.
         while ((line = input.readLine()) != null) {
             String l = line.trim().toLowerCase();
            if(l.startsWith(lv) ){
                sb.append(line+"\n");
            }
         }
         input.close();
         // Null when no collected line holds REG_SZ or REG_DWORD, for example when the value does
         // not exist.
         return trimResult(sb.toString());
    }
	/**
	 * Get the names of the subkeys of a key in the registry
	 */
	public String[] getSubkeys(String root, String path) {
		if(!isAvailable()) return null;
		try{
			String[] cmd = {"reg","query","\"" + root+"\\"+path+"\""};
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			Vector result = new Vector();

			while ((line = input.readLine()) != null){
				if (line.startsWith("HKEY")){
					// Subkey name is the text after the path and its backslash, e.g.
					// "HKEY_LOCAL_MACHINE\SOFTWARE\A\B" with path "SOFTWARE\A" gives "B"; the
					// queried key's own line ends at the path, so it is skipped.
					int i = line.indexOf(path) + path.length() + 1;
					if (i < line.length()) result.add(line.substring(i));
				}
			}
			input.close();

			return (String[])result.toArray(new String[result.size()]);
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

    /**
     * Put a a string value into the registry
     */
    public void put(String root, String path, String value,String string_value) throws Exception {
    	if(!isAvailable()) return;
    	 // /f overwrites an existing value without REG.EXE asking for confirmation.
    	 String[] cmd = {"reg","add","\"" + root+"\\"+path+"\"","/v","\""+value+"\"","/t",REGSTR_TOKEN,"/d","\""+string_value+"\"","/f"};
         Process process = Runtime.getRuntime().exec(cmd);
         // reg.exe exits with 1 when the value could not be written
         if (process.waitFor() != 0) throw new Exception("Could not write " + root + "\\" + path + "\\" + value);
    }
    
	/**
	 * Is the service implementation available
	 */
	public boolean isAvailable(){
		return isAvailable;
	}
    
	/**
	 * Returns the text after the first REG_SZ, or failing that REG_DWORD, up to the end of that
	 * line, trimmed. REG_DWORD data keeps its hex form such as "0x10".
	 */
	private String trimResult(String result){

		int p = result.indexOf(REGSTR_TOKEN);
		if(p>-1){
			p+=REGSTR_TOKEN.length();
		}
		else{
			p = result.indexOf(REGDWORD_TOKEN);
			if(p>-1) p+=REGDWORD_TOKEN.length();
		}
		if(p>-1){
			result = result.substring(p);
			int lf = result.indexOf("\n");
			if(lf>-1){
				result = result.substring(0,lf);
			}
			return result.trim();
		}

		return null;
	}
	/**
	 * Does this key exist in the registry
	 */
	public boolean keyExists(String root, String path) throws Exception {
		 // The key counts as existing unless reg fails or some output line starts with "error".
		 boolean result = true;
		String[] cmd = {"reg","query","\"" + root+"\\"+path+"\""};
		 Process process = Runtime.getRuntime().exec(cmd);
		 BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
		 String line;
		 
		 while ((line = input.readLine()) != null) {
			String l = line.trim().toLowerCase();
			if(l.startsWith("error") ){
	            // we found an error so the keypath is invalid
	            result=false;
			}
		 }
		 input.close();
		 // reg.exe reports a missing key on stderr with exit code 1
		 if (process.waitFor() != 0) result = false;
		return result;
	}
	
}
