package de.rennotro.dsj;

/**
 * EPGData is a simple class, containing information
 * about a specific EPG program entry.
 * 
 */

public class EPGData {

	public String title 		= "?";
	public String description 	= "";
	public String program 		= "";
	public String programName 	= "";
	public String descID 		= "";
	
	public String start 		= "";
	public String end 			= "";
	public String startTime		= "";
	
	public long gpsStart;
	public long gpsEnd;
	
	/**
	 * Minimal constructor.
	 */
	EPGData() {
		
	}
	
	/**
	 * Adapted constructor
	 * @param title the title, whose first character is skipped
	 * @param start the start string, from which the start time is extracted
	 */
	EPGData(String title, String start) {
		// The first character is dropped; a null title leaves "?".
		try	{	this.title = title.substring(1, title.length());	} catch(Exception ex) {}
		
		this.start = start;
		try {	
			int ts = this.start.indexOf(":");
			// The start time runs from two characters before the first colon up to the next space,
			// then loses its last three characters: "Mon 20:15:00 CET" gives "20:15". Without a
			// colon, or without a space after it, startTime stays "".
			startTime = this.start.substring(ts-2, this.start.indexOf(" ", ts));	
		} catch(Exception ex) {}
		
		try {	startTime = startTime.substring(0, startTime.length()-3);	}	catch(Exception ex) {}
	}
	
	void setEndTime(String end) {
		this.end = end;
		
		// The last three characters are dropped, so "21:45:00" becomes "21:45"; a string shorter
		// than three characters is kept whole.
		try {	this.end = this.end.substring(0, this.end.length()-3);	} catch(Exception ex) {}
	}

	void setDescription(String description) {
		try	{	this.description = description.substring(1, description.length());	} catch(Exception ex) {}
	}
	
	void setProgram(String program) {
		this.program = program;
	}
	
	void setDescID(String descID) {
		this.descID = descID;
	}
	
	void setProgramName(String programName) {
		this.programName = programName;
	}
	
	void setGPSTimes(long gpsStart, long gpsEnd) {
		this.gpsStart = gpsStart;
		this.gpsEnd = gpsEnd;
	}
	
	/**
	 * @return the programName
	 */
	public String getProgramName() {
		return programName;
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * @return the start time string 
	 */
	public String getStartTimeString() {
		return startTime;
	}
	
	/**
	 * @return the start time
	 */
	public long getStartTime() {
		return gpsStart; 
	}
	
	/**
	 * @return the end time
	 */
	public long getEndTime() {
		return gpsEnd; 
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(programName);
		sb.append(", ");
		sb.append(startTime);
		sb.append(", ");
		sb.append(title);
		if(!title.equalsIgnoreCase(description)) {
			sb.append(" - ");
			sb.append(description);
		}
		return sb.toString();
	}
}
