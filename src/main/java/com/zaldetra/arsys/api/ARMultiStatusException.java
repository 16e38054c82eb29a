package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one status list per operation, in call order. The first non-empty list also becomes the
 * inherited last status, so getMessage shows it.
 */
public class ARMultiStatusException extends ARException {

  private static final long serialVersionUID = 5430626068333556230L;
  /**
   * m_statusList contains reference to a list of the two StatusInfo lists
   */
  protected List<List<StatusInfo>> m_statusList;

  public ARMultiStatusException() {
    super();
  }

  /**
   * Constructs a new exception object with 2 set of StatusInfo list
   * 
   * @param status1 status of Operation1
   * @param status2 status of Operation2
   */
  public ARMultiStatusException(List<StatusInfo> status1, List<StatusInfo> status2) {
    // Use the first non-empty status as superclass's last status
    if (!status1.isEmpty()) {
      // status1 and status2 must be non-null. When both are empty, getLastStatus stays null and
      // getMessage returns an empty string.
      setLastStatus(status1);
    } else if (!status2.isEmpty()) {
      setLastStatus(status2);
    }

    // Index 0 is always status1 and index 1 is always status2. getStatus1 and getStatus2 read
    // these positions.
    m_statusList = new ArrayList<List<StatusInfo>>();
    m_statusList.add(status1);
    m_statusList.add(status2);
  }

  /**
   * Gets MultiLastStatus list
   * 
   * @return MultiLastStatus list (statusList) or null if not set
   */
  public List<List<StatusInfo>> getMultiLastStatus() {
    if (m_statusList == null)
      return null;
    else
      // Return an unmodifiable version of the internally-stored list.
      // This prevents other classes from modifying this list and messing
      // up the internally-maintained state of this object.
      return Collections.unmodifiableList(m_statusList);
  }

  /**
   * Sets the MultiLastStatus status
   * 
   * @param statusList, MultiLastStatus list
   */
  public void setMultiLastStatus(List<List<StatusInfo>> statusList) {
    // No size check is done here. getStatus1 reads index 0 and getStatus2 reads index 1, so a
    // shorter list makes them throw IndexOutOfBoundsException.
    m_statusList = statusList;
  }

  /**
   * Return Segment1's status
   */
  public List<StatusInfo> getStatus1() {
    if (m_statusList == null || m_statusList.get(0) == null)
      return null;
    else
      return m_statusList.get(0);
  }

  /**
   * Return Segment2's status
   */
  public List<StatusInfo> getStatus2() {
    if (m_statusList == null || m_statusList.get(1) == null)
      return null;
    else
      return m_statusList.get(1);
  }

  public void clear() {
    // The inherited status is cleared too, so getMessage becomes empty afterwards.
    super.clear();
    m_statusList = null;
  }

  protected void finalize() throws Throwable {
    try {
      clear();
    } finally {
      super.finalize();
    }
  }

}
