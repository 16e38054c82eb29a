package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The message text is built from a list of StatusInfo entries. The numeric constructors always
 * create a list with exactly one entry.
 */
public class ARException extends Exception {
  private static final long    serialVersionUID = -1213686155764416279L;
  /**
   * m_lastStatus contains reference to the StatusInfo list from thrower of this exception
   */
  private List<StatusInfo>     m_lastStatus;

  /**
   * Constructs a new exception with null as its detail message. The cause is not initialized, and may subsequently be
   * initialized by a call to initCause.
   */
  public ARException() {
    super();
  }

  /**
   * Constructs a new exception with a list of StatusInfo object(AR特有，带一个异常信息列表的异常)
   */
  public ARException(List<StatusInfo> statusList) {
    setLastStatus(statusList);
  }

  public ARException(int messageType, int messageNum) {
    initStatus(messageType, messageNum, null);
  }

  public ARException(int messageType, int messageNum, String appendedText) {
    initStatus(messageType, messageNum, appendedText);
  }

  public ARException(int messageType, int messageNum, String appendedText, Locale locale) {
    initStatusWithLocale(messageType, messageNum, appendedText, locale);
  }

  /**
   * 返回Status信息列表
   */
  public List<StatusInfo> getLastStatus() {
    // Callers get a read-only view. The list handed to setLastStatus is kept as given, so whoever
    // passed it in can still change it.
    if (m_lastStatus == null)
      return null;
    else
      return Collections.unmodifiableList(m_lastStatus);
  }

  public void setLastStatus(List<StatusInfo> lastStatus) {
    m_lastStatus = lastStatus;
  }

  /**
   * Returns the status list as a string, one StatusInfo per line
   */
  public String toString() {
    StatusInfo statusObj = null;
    StringBuffer statusBuffer = new StringBuffer();
    String newLine = System.getProperty("line.separator");
    List<StatusInfo> statusList = getLastStatus();

    // A null or empty status list gives an empty string. Entries are joined with the platform line
    // separator, with none after the last one.
    int statusListSize = (statusList != null) ? statusList.size() : 0;
    for (int i = 0; i < statusListSize; i++) {
      statusObj = statusList.get(i);
      statusBuffer.append(statusObj.toString());
      if (i + 1 < statusListSize) {
        statusBuffer.append(newLine);
      }
    }
    return statusBuffer.toString();

  }

  /**
   * The message is rebuilt on every call, so it reflects later setLastStatus or clear calls.
   */
  public String getMessage() {
    return toString();
  }

  /**
   * Clears data structure of the current class layer as well as all its parents.
   * 
   */
  public void clear() {
    m_lastStatus = null;
  }

  /**
   * Returns true only when every status message number appears in ignoreErrorNums. A null or empty
   * status list always counts as ignorable. For example, statuses {5, 9} with ignore list {5} give
   * false; with {9, 5} they give true.
   */
  public boolean canErrorBeIgnored(int[] ignoreErrorNums) {

    List<StatusInfo> lastStatus = getLastStatus();

    // An empty status list has no items that conflict with the list.
    if ((lastStatus == null) || (lastStatus.size() <= 0)) {
      return true;
    }

    // If the ignore list is null, no errors can be ignored, since there is at
    // least one error on the list.
    if ((ignoreErrorNums == null) || (ignoreErrorNums.length == 0)) {
      return false;
    }

    // Step through the status list, and make sure that every error on the list
    // is in the ignore list.
    boolean foundError = false;
    for (int i = 0; i < lastStatus.size(); i++) {
      foundError = false;
      for (int j = 0; j < ignoreErrorNums.length; j++) {
        if (lastStatus.get(i).getMessageNum() == ignoreErrorNums[j]) {
          foundError = true;
          break;
        }
      }
      if (!foundError)
        return false;
    }
    return foundError;
  }

  /**
   * A null appendedText is handed to StatusInfo unchanged.
   */
  private void initStatus(int messageType, int messageNum, String appendedText) {
    StatusInfo statusInfo = new StatusInfo(messageType, messageNum, appendedText);
    m_lastStatus = new ArrayList<StatusInfo>();
    m_lastStatus.add(statusInfo);
  }

  /**
   * The message text is looked up for the locale first. Type and appended text are set afterwards,
   * and the text only when it is non-null.
   */
  private void initStatusWithLocale(int messageType, int messageNum, String appendedText, Locale locale) {
    // Gets the message that corresponds to the message number and locale.
    StatusInfo statusInfo = new StatusInfo(messageNum, locale);
    statusInfo.setMessageType(messageType);
    if (appendedText != null) {
      statusInfo.setAppendedText(appendedText);
    }

    m_lastStatus = new ArrayList<StatusInfo>();
    m_lastStatus.add(statusInfo);
  }

  /**
   * Drops the status reference. super.finalize runs even if clear throws.
   */
  protected void finalize() throws Throwable {
    try {
      clear();
    } finally {
      super.finalize();
    }
  }

}
