/*
 * Plain holder for one call detail entry, with the name, number, type, time, spoken time and count
 * all kept as strings. The fields are public and have matching getters and setters.
 * CallLogDetailsAdapter reads the number, time and spoken time from it to draw each detail row.
 */
package app.Ui.ui.calllog;

public class CallLogDetailPojo {

	
	public String contactName;
	  public String contactNo;
	  public String contactType;
	  public String time;
	  public String spokenTime;
	  /**
	   * The count is kept as text, like the other fields, so callers compare it as a string rather
	   * than parse it.
	   */
	  public String noOfTimes;

	  public String getContactName() {
	    return contactName;
	  }
	  
	  public String getContactNo() {
		    return contactNo;
		  }
	  
	  public String getContactType() {
		    return contactType;
		  }
	  
	  public String getNoOfTimes() {
		    return noOfTimes;
		  }

	  public String getSpokenTime() {
		    return spokenTime;
		  }
	  
	  public String getTime() {
		    return time;
		  }
	  
	  public void setContactName(String name) {
		  contactName = name;
	  }
	  
	  public void setContactNo(String contact_no) {
		  contactNo = contact_no;
	  }
	  
	  public void setContactType(String contact_type) {
		  contactType = contact_type;
	  }
	  
	  public void setNoOfTimes(String noOftimes) {
		  noOfTimes = noOftimes;
	  }
	  
	  public void setSpokenTime(String spoken_time) {
		  spokenTime = spoken_time;
	  }
	  
	  public void setTime(String cTime) {
		  time = cTime;
	  }
	  
	 
	

}
