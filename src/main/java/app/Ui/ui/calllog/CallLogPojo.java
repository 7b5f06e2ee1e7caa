/*
 * Plain holder for one call log entry, with the name, number, type, time, spoken time and count
 * all kept as strings. CallLogAdapter reads the name, number, count and both times from it, and
 * ChildCallLogAdapter reads the number and both times.
 */
package app.Ui.ui.calllog;

public class CallLogPojo {
	
	public String contactName;
	  public String contactNo;
	  public String contactType;
	  public String time;
	  public String spokenTime;
	  /**
	   * CallLogAdapter compares this against the string "1" to decide whether to append "(count)"
	   * after the name.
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
