package com.zaldetra.arsys.api;

import java.util.List;

/**
 * ARSetGetEntryException is raised for the 2 segment set and get method. In 2 segment API, 1st API (or 1st method) is set
 * operation, and 2nd API (or 2nd method) is get operation. This exception keep list of Status object for each operation.
 */
public class ARSetGetEntryException extends ARMultiStatusException {

  private static final long serialVersionUID = 4665375696399375789L;

  /**
   * Constructs a new exception with null as its detail message. The cause is not initialized, and may subsequently be
   * initialized by a call to initCause.
   */
  public ARSetGetEntryException() {
    super();
  }

  /**
   * Constructs a new exception with a list of StatusInfo Object
   */
  public ARSetGetEntryException(List<StatusInfo> status1, List<StatusInfo> status2) {
    super(status1, status2);
  }

  /**
   * Index 0 holds the set operation's status and index 1 the get operation's status.
   */
  public List<List<StatusInfo>> getSetGetEntryStatus() {
    return super.getMultiLastStatus();
  }

  /**
   * Sets the SetGetEntry status
   * 
   * @param setGetEntryStatus, MultiLastStatus list
   */
  public void setSetGetEntryStatus(List<List<StatusInfo>> setGetEntryStatus) {
    setMultiLastStatus(setGetEntryStatus);
  }
  
  /**
   * get the status of set part
   */
  public  List<StatusInfo> getSeStatus() {
    // Null when no status lists are set or the set operation's list is null.
    return super.getStatus1();
  }

  /**
   * get the status of get part
   */
  public List<StatusInfo> getGeStatus() {
    // Null when no status lists are set or the get operation's list is null.
    return super.getStatus2();
  }

}
