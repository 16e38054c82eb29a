/*
 * Exception that adds a per-entry bulk result list to the status list kept by ARException.
 */
package com.zaldetra.arsys.api;

import java.util.List;

public class ARBulkException extends ARException {
  private static final long serialVersionUID = 7004353866917372806L;
  /**
   * bulkEntryReturn contains the bulkEntryReturn list from thrower of this exception
   */
  private List<BulkEntryReturn> bulkEntryReturn;

  public ARBulkException() {
    super();
  }

  public ARBulkException(List<StatusInfo> statusList, List<BulkEntryReturn> bulkEntries) {
    super(statusList);
    bulkEntryReturn = bulkEntries;
  }

  /**
   * Returns the list as stored, not wrapped unmodifiable like getLastStatus; null after the
   * no-argument constructor.
   */
  public List<BulkEntryReturn> getBulkEntryReturn() {
    return bulkEntryReturn;
  }
}
