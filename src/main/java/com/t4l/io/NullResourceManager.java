package com.t4l.io;

/**
 * A ResourceManager that does nothing except print what it was asked to do.
 */
public class NullResourceManager implements ResourceManager {
	
	/**
	 * Prints a message saying this method was called.
	 * 
	 * @return null
	 */
	public String addResource(String resourceName, ResourceWriter writer) {
		// Every add call only logs to standard output and returns null, so no resource name comes
		// back.
		System.out.println("addResource(" +resourceName +", " +writer +" );");
		return null;
	}

	/**
	 * Prints a message saying this method was called.
	 * 
	 * @return null
	 */
	public String addUniqueResource(String resourceName, ResourceWriter writer,
			int priority) {
		System.out.println("addUniqueResource(" +resourceName +", " +writer +", " +priority +" );");
		return null;
	}

	/**
	 * Prints a message saying this method was called.
	 * 
	 * @return null
	 */
	public String addUniqueResource(String resourceName, ResourceWriter writer) {
		System.out.println("addUniqueResource(" +resourceName +", " +writer +" );");
		return null;
	}
	
	static long idCtr = 0;
	/**
	 * Each instance takes the next counter value when it is built; the first one gets 0.
	 */
	long id = idCtr++; 
	public long getID() {return id;}
}
