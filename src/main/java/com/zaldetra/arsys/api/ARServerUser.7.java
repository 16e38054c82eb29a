package com.zaldetra.arsys.api;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import com.zaldetra.arsys.utils.ARFileHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <p>
 * The ARServerUser class represents a user's context on an AR System server.
 * Its API calls are forwarded to the server through the proxy obtained from the
 * ProxyManager for this user context.
 * </p>
 */
public class ARServerUser extends ApiUserContextBase
{
  /**
   * A null value means no bulk entry transaction is active. A non-null list, even an empty one,
   * means one is active and collects its arguments.
   */
  private ArrayList<Object> m_bulkEntryTxnArgs;

  /**
   * Description: This API call removes the alert registration of this user
   * @param requestId request id value
   * @throws com.zaldetra.arsys.api.ARException
   */
  public void deregisterForAlerts(int requestId) throws ARException
  {
    this.getApiRecorder().recordCall("ARDeregisterForAlerts", "dfa", requestId);
    // tempProxy starts as null, so if getProxy throws, finally passes null to releaseProxy. If
    // neither proxy test matches, no server call is made and the method returns normally.
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        ((ProxyJRpc)tempProxy).ARDeregisterForAlerts(this, requestId);
      } else if(isProxy(tempProxy)) {
        ((Proxy)tempProxy).ARDeregisterForAlerts(this, requestId);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
  }

  /**
   * Description: This API call creates an alert event on the server.
   * @param subject Alert Subject
   * @param appName Application name
   * @param severity Severity value
   * @param location Location value
   * @param server Server value
   * @param text Alert text value
   * @param hostId Host Id value
   * @return String Entry id of the created alert event
   *
   * @throws com.zaldetra.arsys.api.ARException
   */
  public String createAlertEvent(String subject, String appName, int severity, String location, String server, String text, String hostId) throws ARException
  {
    this.getApiRecorder().recordCall("ARCreateAlertEvent", "cae", subject, appName, severity, location, server, text, hostId);
    ApiProxyI tempProxy = null;
    String entryId = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        entryId = ((ProxyJRpc)tempProxy).ARCreateAlertEvent(this, subject, appName, severity, location, server, text, hostId);
      } else if(isProxy(tempProxy)) {
        entryId = ((Proxy)tempProxy).ARCreateAlertEvent(this, subject, appName, severity, location, server, text, hostId);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus(), "Entry id: ", new Object[]{entryId});
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return entryId;
  }

  /**
   * Description: Returns the number of alerts that match a qualification.
   * @param query qualification query value
   * @return int count
   * @throws com.zaldetra.arsys.api.ARException
   */
  public int getAlertCount(QualifierInfo query) throws ARException
  {
    this.getApiRecorder().recordCall("ARGetAlertCount", "gac", query);
    ApiProxyI tempProxy = null;
    // If neither proxy type matches, the count stays 0, which cannot be told apart from a real
    // count of zero.
    int count = 0;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        count = ((ProxyJRpc)tempProxy).ARGetAlertCount(this, query);
      } else if(isProxy(tempProxy)) {
        count = ((Proxy)tempProxy).ARGetAlertCount(this, query);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus(), "ALert Count = ", new Object[]{count});
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return count;
  }

  /**
   * Description: This API call allows you to encode qualifier into a string.
   * @param qualifier qualifier value
   * @return String query
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public String encodeARQualifierStruct(QualifierInfo qualifier) throws ARException
  {
    // This only delegates to encodeQualification and records nothing itself.
    return encodeQualification(qualifier);
  }

  /**
   * Description: This API call allows you to decode a string which contains encoding information into qualifier.
   * @param queryString QueryString value
   * @return QualifierInfo query
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public QualifierInfo decodeARQualifierStruct(String queryString) throws ARException
  {
    return decodeQualification(queryString);
  }

  /**
   * Description: This API call allows you to encode assign into a string.
   * @param assignInfo assignInfo values
   * @return String assign
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public String encodeARAssignStruct(AssignInfo assignInfo) throws ARException
  {
    return encodeAssignment(assignInfo);
  }

  /**
   * Description: This API call allows you to decode a string which contains assign information into assign
   * @param assignString assign values
   * @return AssignInfo assign
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public AssignInfo decodeARAssignStruct(String assignString) throws ARException
  {
    return decodeAssignment(assignString);
  }

  /**
   * Description: This API call allows you to decode an alert message given either as a String or as bytes into an AlertMessageInfo object.
   *
   * @param criteria Alert criteria to get the correct type
   * @param messageBuffer String which contain the encoded data or a byte[] representing the object data
   * @param messageType Message type
   * @return AlertMessageInfo decoded message
   * @throws com.zaldetra.arsys.api.ARException
   */
  public AlertMessageInfo decodeAlertMessage(AlertMessageCriteria criteria, Object messageBuffer, int messageType) throws ARException
  {
    // The check runs before recordCall, so a rejected call is never recorded. A null messageBuffer
    // also fails both instanceof tests and gets IllegalArgumentException, not ARException.
    if(!(messageBuffer instanceof String) && !(messageBuffer instanceof byte[])){
      throw new IllegalArgumentException("Invalid message object type");
    }
    this.getApiRecorder().recordCall("ARDecodeAlertMessage", "dcam", messageBuffer);
    ApiProxyI tempProxy = null;
    AlertMessageInfo tempAlert = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        tempAlert = ((ProxyJRpc)tempProxy).ARDecodeAlertMessage(this, criteria, messageBuffer, messageType);
      } else if(isProxy(tempProxy)) {
        tempAlert = ((Proxy)tempProxy).ARDecodeAlertMessage(this, criteria, messageBuffer, messageType);
      }
    }
    finally {
      // Here the proxy is released before the result is recorded, which is the reverse of the
      // other calls.
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
      this.getApiRecorder().recordResult(this.getLastStatus(), "DecodeAlertMessage Results: ", new Object[]{tempAlert});
    }
    return tempAlert;
  }

  /**
   * Description: This API call gets a value (String) corresponding to the local host server.
   * Only available through the non-JRpc proxy; otherwise null is returned.
   * @return String id
   * @throws com.zaldetra.arsys.api.ARException
   */
  public String getLocalHostID() throws ARException
  {
    ApiProxyI tempProxy = null;
    String hostID = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      // The JRpc test comes first, so a JRpc proxy always yields null, even if isProxy would also
      // accept it. This call is not recorded.
      if(!isProxyJRpc(tempProxy) && isProxy(tempProxy)) {
        hostID = ((Proxy)tempProxy).ARGetLocalHostID(this);
      }
    }
    finally {
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return hostID;
  }

  /**
   * Description: This API call allows you to convert a string into a list of menu items.
   * @param menuDefn  MenuDefn value
   * @return  List of menu items
   * @throws com.zaldetra.arsys.api.ARException
   */
  public List<MenuItem> convertStringToListMenu(String menuDefn) throws ARException
  {
    // The decoding is local. No proxy is used and nothing is recorded.
    return MenuItem.decode(menuDefn);
  }

  /**
   * Description: This API call passes an ARXML stream to the server to create an entry and
   * returns the resulting string.
   * @param xmlSchema XMLSchema value
   * @param structItemName StructItemName value
   * @param xmlEntryBuffer PointerxmlEntryBuffer value
   * @param errorPointer errorPointer value
   * @return createString createString
   * @throws com.zaldetra.arsys.api.ARException
   */
  public String xmlCreateEntry(String xmlSchema, String structItemName, String xmlEntryBuffer, String errorPointer) throws ARException
  {
    // No arguments are recorded for the XML calls, only the returned string.
    this.getApiRecorder().recordCall("ARXMLCreateEntry", "xmlce", new Object[0]);
    String createString = null;
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        createString = ((ProxyJRpc)tempProxy).ARXMLCreateEntry(this, xmlSchema, structItemName, xmlEntryBuffer, errorPointer);
      } else if(isProxy(tempProxy)) {
        createString = ((Proxy)tempProxy).ARXMLCreateEntry(this, xmlSchema, structItemName, xmlEntryBuffer, errorPointer);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus(), new Object[]{createString});
      // This runs in finally on every path, both after a failure and after success.
      this.resetTransactionOnError();
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return createString;
  }

  /**
   * Description: This API call passes an ARXML stream with data for an entry to the server to set
   * that entry and returns the resulting string.
   * @param xmlSchema XMLSchema value
   * @param structItemName StructItemName value
   * @param xmlEntryBuffer xmlEntryBuffer value
   * @param errorPointer errorPointer value
   * @param xmlOptionSchema option schema value
   * @param xmlOptionBuffer option buffer value
   * @return setString setString
   * @throws com.zaldetra.arsys.api.ARException
   */
  public String xmlSetEntry(String xmlSchema, String structItemName, String xmlEntryBuffer, String errorPointer, String xmlOptionSchema, String xmlOptionBuffer) throws ARException
  {
    this.getApiRecorder().recordCall("ARXMLSetEntry", "xmlse", new Object[0]);
    String setString = null;
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        setString = ((ProxyJRpc)tempProxy).ARXMLSetEntry(this, xmlSchema, structItemName, xmlEntryBuffer, errorPointer, xmlOptionSchema, xmlOptionBuffer);
      } else if(isProxy(tempProxy)) {
        setString = ((Proxy)tempProxy).ARXMLSetEntry(this, xmlSchema, structItemName, xmlEntryBuffer, errorPointer, xmlOptionSchema, xmlOptionBuffer);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus(), new Object[]{setString});
      this.resetTransactionOnError();
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return setString;
  }

  /**
   * Description: This API call passes an ARXML stream naming an entry to the server and returns
   * the resulting XML string.
   * @param xmlSchema XMLSchema value
   * @param structItemName StructItemName value
   * @param xmlEntryBuffer PointerxmlEntryBuffer value
   * @param errorBuffer errorBuffer value
   * @return getString getString
   * @throws com.zaldetra.arsys.api.ARException
   */
  public String xmlGetEntry(String xmlSchema, String structItemName, String xmlEntryBuffer, String errorBuffer) throws ARException
  {
    this.getApiRecorder().recordCall("ARXMLGetEntry", "xmlge", new Object[0]);
    String getString = null;
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        getString = ((ProxyJRpc)tempProxy).ARXMLGetEntry(this, xmlSchema, structItemName, xmlEntryBuffer, errorBuffer);
      } else if(isProxy(tempProxy)) {
        getString = ((Proxy)tempProxy).ARXMLGetEntry(this, xmlSchema, structItemName, xmlEntryBuffer, errorBuffer);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus(), new Object[]{getString});
      this.resetTransactionOnError();
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return getString;
  }

  /**
   * The bulk transaction counts as active exactly when the argument list exists.
   */
  @Override
  protected boolean isBulkEntryTxnActive()
  {
    return (m_bulkEntryTxnArgs != null);
  }

  protected void activateBulkEntryTxn(boolean activate)
  {
    if (activate) {
      // Activating always replaces the list with a fresh empty one, so arguments collected earlier
      // are discarded.
      m_bulkEntryTxnArgs = new ArrayList<Object>();
    }
    else {
      m_bulkEntryTxnArgs = null;
    }
  }

  protected void addBulkEntryTxnArgs(Object arg)
  {
    if (m_bulkEntryTxnArgs != null) {
      // Arguments added while no transaction is active are silently ignored.
      m_bulkEntryTxnArgs.add(arg);
    }
  }

  protected List<Object> getBulkEntryTxnArgs()
  {
    // The live list is returned, not a copy, and it is null when the transaction is inactive.
    return m_bulkEntryTxnArgs;
  }

  /**
   * Description: This API call initiates a unit of work for bulk entry transaction.
   * @throws ARException
   */
  public void beginBulkEntryTransaction() throws ARException
  {
    this.getApiRecorder().recordCall("ARBeginBulkEntryTransaction", "bbet", new Object[0]);
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);

      if(isProxyJRpc(tempProxy)) {
        ((ProxyJRpc)tempProxy).ARBeginBulkEntryTransaction(this);
      } else if(isProxy(tempProxy)) {
        ((Proxy)tempProxy).ARBeginBulkEntryTransaction(this);
      }

      // The proxy is stored on this context only after the begin call returns. If it throws, this
      // line is skipped and only the finally steps run.
      setProxyI(tempProxy);
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus());
      // This runs on both the success and the failure path, and always before the proxy is
      // released.
      this.resetTransactionOnError();
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
  }

  /**
   * Description: This API call ends the bulk entry transaction previously started by beginBulkEntryTransaction
   * @param transactionType 	transactionType value
   * @return List<BulkEntryReturn> objects
   * @throws ARException
   */
  
  public List<BulkEntryReturn> endBulkEntryTransaction(int transactionType) throws ARException
  {
    this.getApiRecorder().recordCall("AREndBulkEntryTransaction", "ebet", transactionType);
    ApiProxyI tempProxy = null;
    List<BulkEntryReturn> bulkEntryReturnList = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        bulkEntryReturnList = ((ProxyJRpc)tempProxy).AREndBulkEntryTransaction(this, transactionType);
      } else if(isProxy(tempProxy)) {
        bulkEntryReturnList = ((Proxy)tempProxy).AREndBulkEntryTransaction(this, transactionType);
      }
    }
    finally {
      // The result is recorded before the stored proxy is cleared, so getLastStatus still reflects
      // the end call.
      this.getApiRecorder().recordResult(this.getLastStatus(), bulkEntryReturnList);
      // getClass() == matches PoolingProxyManager exactly and not a subclass. Only then is the
      // stored proxy cleared and resetTransactionOnError called. With any other manager the proxy
      // stored by beginBulkEntryTransaction remains set.
      if(ProxyManager.getProxyManager().getClass() == PoolingProxyManager.class){
        setProxyI(null);
        resetTransactionOnError();
      }
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }

    return bulkEntryReturnList;
  }

  /**
   * Description: This API call obtains the fromCurrency to toCurrency ratio from a "/"-separated ratio list.
   * @param curRatioList currency ratio
   * @param fromCurrency wants to get the  ratio of this currency
   * @param toCurrency wants to get the  ratio of this currency
   * @return BigDecimal big decimal value, or null if no ratio matches
   * @throws com.zaldetra.arsys.api.ARException
   */
  public BigDecimal getCurrencyRatio(String curRatioList, String fromCurrency, String toCurrency) throws ARException
  {
    this.getApiRecorder().recordCall("ARGetCurrencyRatio", "gcr", curRatioList, fromCurrency, toCurrency);
    // Each "/"-separated token is read as a 3-character from code, a 3-character to code, then the
    // ratio text. For example "USDEUR0.92/EURUSD1.087" with from "USD" and to "EUR" gives 0.92.
    // Every token must be at least 6 characters long, or substring throws
    // StringIndexOutOfBoundsException. A null curRatioList makes the StringTokenizer constructor
    // throw NullPointerException.
    StringTokenizer st = new StringTokenizer(curRatioList, "/");

    // each token holds the 3-letter from code, the 3-letter to code and the ratio
    while(st.hasMoreTokens()) {
      String ratio = st.nextToken();
      // compareTo needs an exact, case-sensitive match on both codes. Only the first matching
      // token is returned, so later duplicates of the same pair are never read.
      if( fromCurrency.compareTo(ratio.substring(0, 3)) == 0 &&
              toCurrency.compareTo(ratio.substring(3, 6)) == 0)
      {
        this.getApiRecorder().recordResult(this.getLastStatus(), new BigDecimal(ratio.substring(6)));
        return new BigDecimal(ratio.substring(6));
      }
    }
    this.getApiRecorder().recordResult(this.getLastStatus());
    // Null, not an exception, signals that no token matched, and an empty list ends here too. No
    // proxy is used, so getLastStatus reflects whatever the previous server call left.
    return null;
  }

  /**
   * Description: This API call returns the localized value for a request
   * @param localizedLookup LocalizLookup value
   * @param localValue LocalValue value
   * @return LocalizedValueInfo localized value
   * @throws com.zaldetra.arsys.api.ARException
   */
  public LocalizedValueInfo getLocalizedValue(LocalizedValueCriteria localizedLookup, LocalizedRequestInfo localValue) throws ARException
  {
    this.getApiRecorder().recordCall("ARGetLocalizedValue", "glv", localValue, localizedLookup);
    LocalizedValueInfo localResultInfo = null;
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        localResultInfo = ((ProxyJRpc)tempProxy).ARGetLocalizedValue(this, localizedLookup, localValue);
      } else if(isProxy(tempProxy)) {
        localResultInfo = ((Proxy)tempProxy).ARGetLocalizedValue(this, localizedLookup, localValue);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus(), localResultInfo);
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return localResultInfo;
  }

  /**
   * Description: This API call returns the localized values for a list of requests
   * @param localizedLookup LocalizLookup value
   * @param localValue LocalValue value
   * @return List of localized values
   * @throws com.zaldetra.arsys.api.ARException
   */
  public List<LocalizedValueInfo> getMultipleLocalizedValues(LocalizedValueCriteria localizedLookup, List<LocalizedRequestInfo> localValue) throws ARException
  {
    this.getApiRecorder().recordCall("ARGetMultipleLocalizedValues", "gmlv", localValue, localizedLookup);
    List<LocalizedValueInfo> localResultInfo = null;
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        localResultInfo = ((ProxyJRpc)tempProxy).ARGetMultipleLocalizedValues(this, localizedLookup, localValue);
      } else if(isProxy(tempProxy)) {
        localResultInfo = ((Proxy)tempProxy).ARGetMultipleLocalizedValues(this, localizedLookup, localValue);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus(), localResultInfo);
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return localResultInfo;
  }

  /**
   * Description: This API call exports definitions as an XML string, taking the interruptible flag from the items
   * @param structItems StructItems value
   * @return String XMLDefinitions
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public String exportDef(List<StructItemInfo> structItems) throws ARException
  {
    boolean hasInterruption = false;
    // Persistent objects carry no type bits to read, so the flag stays false. They are wrapped
    // with that value later.
    if(IARPersistentObject.class.isAssignableFrom(ARTypeMgr.getElementClassFromList(structItems))) {
      hasInterruption = false; // non-interruptible by default
    } else if(structItems.size() > 0 && structItems.get(0) instanceof StructItemInfo) {
      // the type of the first item carries the interruptible flag
      hasInterruption = (structItems.get(0).getType() & 0x40000000) > 0;
    }
    // The chosen flag is then forced onto every item by the overloads below.
    return exportDef(structItems, hasInterruption);
  }

  /**
   * Description: This API call exports definitions as an XML string with a specified interruptible flag
   * @param structItems StructItems value
   * @param shouldInterruptible 	shouldInterruptible 
   * @return String XMLDefinitions
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public String exportDef(List<StructItemInfo> structItems, boolean shouldInterruptible) throws ARException
  {
    return exportDef(structItems, shouldInterruptible, (WorkflowLockInfo)null);
  }


  /**
   * Description: This API call exports definitions as an XML string with a specified interruptible flag
   * @param structItems StructItems value
   * @param shouldInterruptible	shouldInterruptible 
   * @param lockInfo LockInfo value
   * @return String XMLDefinitions
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public String exportDef(List structItems, boolean shouldInterruptible, WorkflowLockInfo lockInfo) throws ARException
  {
    // A null or empty list is rejected with IllegalArgumentException before anything is recorded
    // or sent.
    if(structItems == null || structItems.size() <= 0){
      throw new IllegalArgumentException("Invalid items for export operation");
    }
    
    List<StructItemInfo> structTemp = null;
    // Persistent objects are wrapped in new StructItemInfo objects, so the caller's list is left
    // as it is. A StructItemInfo list is passed through, and its items' types are rewritten by the
    // five-argument overload.
    if(IARPersistentObject.class.isAssignableFrom(ARTypeMgr.getElementClassFromList(structItems))) {
      structTemp = new ArrayList<StructItemInfo>();
      for(Object obj : structItems)
        structTemp.add(new StructItemInfo((IARPersistentObject)obj,shouldInterruptible));
    } else {
      structTemp = structItems;
    }
    return exportDef(structTemp, shouldInterruptible, null, 0, lockInfo);
  }

  /**
   * Description: This API call exports definitions as an XML string, taking the interruptible flag from the items
   * @param structItems StructItems value
   * @param lockInfo LockInfo value
   * @return String XMLDefinitions
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public String exportDef(List<StructItemInfo> structItems, WorkflowLockInfo lockInfo) throws ARException
  {
    // A null fileName and zero options are passed, and the interruptible flag is taken from the
    // first item.
    return exportDef(structItems, (String)null, 0, lockInfo);
  }

  /**
   * Description: This API call exports definitions as an XML string, taking the interruptible flag from the items
   * @param structItems StructItems value
   * @param fileName FileName value
   * @param exportOptions ExportOptions value
   * @param lockInfo LockInfo value
   * @return String XMLDefinitions
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public String exportDef(List<StructItemInfo> structItems, String fileName, int exportOptions, WorkflowLockInfo lockInfo) throws ARException
  {
    boolean shouldInterruptible = false;
    if(structItems.size() > 0) {
      // Only the first item's bit is read. The callee then forces that value onto every item, so a
      // list whose first item has 0x40000000 set ends up with it set on all items. An empty list
      // gives false.
      shouldInterruptible = (structItems.get(0).getType() & 0x40000000) > 0;
    }
    return exportDef(structItems, shouldInterruptible, fileName, exportOptions, lockInfo);
  }

  /**
   * Description: This API call exports definitions as an XML string with a specified interruptible flag.
   * @param structItems StructItems value
   * @param shouldInterruptible	shouldInterruptible 
   * @param exportOptions ExportOptions value
   * @param fileName FileName value
   * @param lockInfo LockInfo value
   * @return String XMLDefinitions
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public String exportDef(List<StructItemInfo> structItems, boolean shouldInterruptible, String fileName, int exportOptions, WorkflowLockInfo lockInfo) throws ARException
  {
    
    if (shouldInterruptible) {
      for (StructItemInfo struct:structItems){
        // Setting bit 0x40000000 changes the caller's StructItemInfo objects in place, so the flag
        // stays on them after this call returns.
        struct.setType(struct.getType() | 0x40000000);
      }
    }
    else {
      for (StructItemInfo struct:structItems){
        // 0xbfffffff is the complement of 0x40000000, so only that one bit is cleared and the
        // other type bits are kept. For example, 0x40000005 becomes 0x00000005.
        struct.setType(struct.getType() & 0xbfffffff);
      }
    }

    // The type bits are normalised before recordCall, so the recording shows the types as they are
    // sent.
    this.getApiRecorder().recordCall("ARExport", "exp", structItems, shouldInterruptible, fileName, exportOptions, lockInfo);
    ApiProxyI tempProxy = null;
    String exportDef = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        exportDef = ((ProxyJRpc)tempProxy).ARExport(this, structItems, fileName, exportOptions, lockInfo);
      } else if(isProxy(tempProxy)) {
        exportDef = ((Proxy)tempProxy).ARExport(this, structItems, fileName, exportOptions, lockInfo);
      }
    }
    finally {
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }

    // Unlike the other calls, the result is recorded after the finally block, so nothing is
    // recorded when ARExport throws.
    this.getApiRecorder().recordResult(this.getLastStatus(), new Object[]{exportDef});
    return exportDef;
  }

  /**
   * Description: This API call allows you to export definition to file
   * @param structItems StructItems value
   * @param shouldInterruptible	shouldInterruptible 
   * @param exportFileName ExportFileName value
   * @param exportAscii ExportAscii value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void exportDefToFile(List<StructItemInfo> structItems, boolean shouldInterruptible, String exportFileName, boolean exportAscii) throws ARException, IOException
  {
    exportDefToFile(structItems, shouldInterruptible, exportFileName, exportAscii, 0);
  }

  /**
   * Description: This API call allows you to export definition to file
   * @param structItems StructItems value
   * @param shouldInterruptible	shouldInterruptible 
   * @param exportFileName ExportFileName value
   * @param exportAscii ExportAscii value
   * @param exportOptions ExportOptions value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void exportDefToFile(List<StructItemInfo> structItems, boolean shouldInterruptible, String exportFileName, boolean exportAscii, int exportOptions) throws ARException, IOException
  {
    // No fileName, no options, no lock info and a loadField of 0 are passed.
    exportDefToFile(structItems, shouldInterruptible, null, 0, null, exportFileName, exportAscii, exportOptions);
  }

  /**
   * Description: This API call allows you to export definition to file
   * @param structItems StructItems value
   * @param shouldInterruptible	shouldInterruptible 
   * @param lockInfo LockInfo value
   * @param exportFileName ExportFileName value
   * @param exportAscii ExportAscii value
   * @param exportOptions ExportOptions value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void exportDefToFile(List<StructItemInfo> structItems, boolean shouldInterruptible, WorkflowLockInfo lockInfo, String exportFileName, boolean exportAscii, int exportOptions) throws ARException, IOException
  {
    exportDefToFile(structItems, shouldInterruptible, null, 0, lockInfo, exportFileName, exportAscii, exportOptions);
  }

  /**
   * Description: This API call allows you to export definition to file
   * @param structItems StructItems value
   * @param shouldInterruptible	shouldInterruptible 
   * @param lockInfo LockInfo value
   * @param exportFileName ExportFileName value
   * @param exportAscii ExportAscii value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void exportDefToFile(List<StructItemInfo> structItems, boolean shouldInterruptible, WorkflowLockInfo lockInfo, String exportFileName, boolean exportAscii) throws ARException, IOException
  {
    exportDefToFile(structItems, shouldInterruptible, null, 0, lockInfo, exportFileName, exportAscii, 0);
  }

  /**
   * Description: This API call allows you to export definition to file
   * @param structItems StructItems value
   * @param shouldInterruptible	shouldInterruptible 
   * @param exportOptions ExportOptions value
   * @param fileName FileName value
   * @param lockInfo LockInfo value
   * @param exportFileName ExportFileName value
   * @param exportAscii ExportAscii value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void exportDefToFile(List<StructItemInfo> structItems, boolean shouldInterruptible, String fileName, int exportOptions, WorkflowLockInfo lockInfo, String exportFileName, boolean exportAscii) throws ARException, IOException
  {
    exportDefToFile(structItems, shouldInterruptible, fileName, exportOptions, lockInfo, exportFileName, exportAscii, 0);
  }

  /**
   * Description: This API call allows you to export definition to file
   * @param structItems StructItems value
   * @param shouldInterruptible	shouldInterruptible 
   * @param exportOptions ExportOptions value
   * @param fileName FileName value
   * @param lockInfo LockInfo value
   * @param exportFileName ExportFileName value
   * @param exportAscii ExportAscii value
   * @param loadField LoadField value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void exportDefToFile(List structItems, boolean shouldInterruptible, String fileName, int exportOptions, WorkflowLockInfo lockInfo, String exportFileName, boolean exportAscii, int loadField) throws ARException, IOException
  {
    List<StructItemInfo> structTemp = null;
    Class elementClass = ARTypeMgr.getElementClassFromList(structItems);
    // A null element class ends the call with IllegalArgumentException before any recording or
    // server call.
    if(elementClass == null){
      throw new IllegalArgumentException("Invalid items for export operation");
    }
    if(IARPersistentObject.class.isAssignableFrom(elementClass)) {
      // Wrapping builds a new list, so the bit changes below touch only the wrappers. In the other
      // branch they touch the caller's own items.
      structTemp = new ArrayList<StructItemInfo>();
      for(Object obj : structItems)
        structTemp.add(new StructItemInfo((IARPersistentObject)obj, shouldInterruptible));
    } else {
      structTemp = (List<StructItemInfo>) structItems;
      if(structTemp == null){
        throw new IllegalArgumentException("Invalid items for export operation");
      }
    }

    if(shouldInterruptible) {
      for(StructItemInfo temp : structTemp) {
        temp.setType(temp.getType() | 0x40000000);
      }
    } else {
      for(StructItemInfo temp : structTemp) {
        temp.setType(temp.getType() & 0xbfffffff);
      }
    }

    // fileName and exportOptions go into the recording only when one of them is set. The export
    // file name itself is always masked as "** FILE NAME **".
    if ((fileName != null) || (exportOptions>0)){
       this.getApiRecorder().recordCall("ARExport", "exp", structItems, lockInfo, fileName, exportOptions, "** FILE NAME **");
    }else{
      this.getApiRecorder().recordCall("ARExport", "exp", structItems, lockInfo, "** FILE NAME **");
    }

    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      // Only the JRpc proxy receives loadField. The other proxy's ARExport is called without it,
      // so loadField has no effect there.
      if(isProxyJRpc(tempProxy)) {
        ((ProxyJRpc)tempProxy).ARExport(this, structTemp, fileName, exportOptions, lockInfo, exportFileName, exportAscii, loadField);
      } else if(isProxy(tempProxy)) {
        ((Proxy)tempProxy).ARExport(this, structTemp, fileName, exportOptions, lockInfo, exportFileName, exportAscii);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
  }


  /**
   * Description: This API call exports the definitions of a file.
   * @param fileName FileName value
   * @return String XMLDefinitions
   * @throws com.zaldetra.arsys.api.ARException
   */
  protected String exportFile(String fileName) throws ARException
  {
    // exportFile is not recorded by the API recorder.
    String retXmlDef = null;
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        retXmlDef = ((ProxyJRpc)tempProxy).ARExportFile(this, fileName);
      } else if(isProxy(tempProxy)) {
        retXmlDef = ((Proxy)tempProxy).ARExportFile(this, fileName);
      }
    }
    finally {
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return retXmlDef;
  }

  /**
   * Description: This API call allows you to import definition from file.
   * @param fileName FileName value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void importDefFromFile(String fileName) throws ARException, IOException
  {
    // The default overlay option 1 is the same one that importDefFromBuffer uses when none is
    // given.
    importDefFromFile(fileName, 1);
  }

  /**
   * Description: This API call allows you to import definition from file.
   * @param fileName FileName value
   * @param overlayOption OverlayOption value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void importDefFromFile(String fileName, int overlayOption) throws ARException, IOException
  {
    importDefFromFile(fileName, overlayOption, null);
  }

  /**
   * Description: This API call allows you to import definition from file.
   * @param fileName FileName value
   * @param customOptions CustomOptions value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void importDefFromFile(String fileName, List<StructItemInfo> customOptions) throws ARException, IOException
  {
    importDefFromFile(fileName, 1, customOptions);
  }

  /**
   * Description: This API call allows you to import definition from file.
   * @param fileName FileName value
   * @param overlayOption OverlayOption value
   * @param customOptions CustomOptions value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void importDefFromFile(String fileName, int overlayOption, List<StructItemInfo> customOptions) throws ARException, IOException
  {
    // The whole file is read into one string first, so an IOException is thrown before anything is
    // recorded or sent to the server.
    String importBuffer = ARFileHandler.readTextFile(fileName);
    importDefFromBuffer(importBuffer, overlayOption, customOptions);
  }

  /**
   * Description: This API call allows you to import definition from file.
   * @param fileName FileName value
   * @param overlayOption OverlayOption value
   * @param customOptions CustomOptions value
   * @param serverObjectList ServerObjectNameList value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  public void importDefFromFile(String fileName, int overlayOption, List<StructItemInfo> customOptions, String serverObjectList) throws ARException, IOException
  {
    importDefFromFile(fileName, overlayOption, customOptions, serverObjectList, null);
  }

  /**
   * Description: This API call allows you to import definition from file.
   * @param fileName FileName value
   * @param overlayOption OverlayOption value
   * @param customOptions CustomOptions value
   * @param serverObjectList ServerObjectNameList value
   * @param importFileStartPos ImportFileStartPos value
   * @throws com.zaldetra.arsys.api.ARException
   * @throws java.io.IOException
   */
  void importDefFromFile(String fileName, int overlayOption, List<StructItemInfo> customOptions, String serverObjectList, String importFileStartPos) throws ARException, IOException
  {
    // The file name is masked in the recording.
    this.getApiRecorder().recordCall("ARImport", "imp", customOptions, "** FILE NAME **", overlayOption, serverObjectList, importFileStartPos);
    
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        // The file is read only after a proxy is obtained, inside the try. A read failure
        // therefore still runs recordResult and releases the proxy.
        String importBuffer = ARFileHandler.readTextFile(fileName);
        ((ProxyJRpc)tempProxy).ARImport(this, customOptions, importBuffer, overlayOption, serverObjectList, importFileStartPos);
      } else if(isProxy(tempProxy)) {
        // This proxy's ARImport takes neither serverObjectList nor importFileStartPos, so both are
        // dropped on this path.
        String importBuffer = ARFileHandler.readTextFile(fileName);
        ((Proxy)tempProxy).ARImport(this, customOptions, importBuffer, overlayOption);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    
  }

  /**
   * Description: This API call allows you to import definition from a String buffer.
   * @param importBuffer ImportBuffer value
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public void importDefFromBuffer(String importBuffer) throws ARException
  {
    // Overlay option 1 and no custom options are used.
    importDefFromBuffer(importBuffer, 1);
  }

  /**
   * Description: This API call allows you to import definition from a String buffer.
   * @param importBuffer ImportBuffer value
   * @param overlayOption OverlayOption value
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public void importDefFromBuffer(String importBuffer, int overlayOption) throws ARException
  {
    importDefFromBuffer(importBuffer, overlayOption, null);
  }

  /**
   * Description: This API call allows you to import definition from a String buffer.
   * @param importBuffer ImportBuffer value
   * @param customOption CustomOption value
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public void importDefFromBuffer(String importBuffer, List<StructItemInfo> customOption) throws ARException
  {
    importDefFromBuffer(importBuffer, 1, customOption);
  }

  /**
   * Description: This API call allows you to import definition from a String buffer.
   * @param importBuffer ImportBuffer value
   * @param overlayOption OverlayOption value
   * @param customOption CustomOption value
   * @throws com.zaldetra.arsys.api.ARException
   */
  @Deprecated
  public void importDefFromBuffer(String importBuffer, int overlayOption, List<StructItemInfo> customOption) throws ARException
  {
    // Only the placeholder "** FILE NAME **" is recorded, never the buffer content.
    this.getApiRecorder().recordCall("ARImport", "imp", customOption, "** FILE NAME **", overlayOption);
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        ((ProxyJRpc)tempProxy).ARImport(this, customOption, importBuffer, overlayOption);
      } else if(isProxy(tempProxy)) {
        ((Proxy)tempProxy).ARImport(this, customOption, importBuffer, overlayOption);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
  }

  /**
   * Description: This API call checks to see if a license is valid.
   * @param licenseData LicenseData value
   * @return licenseInfo
   * @throws com.zaldetra.arsys.api.ARException
   */
  public LicenseValidInfo validateLicense(String licenseData) throws ARException
  {
    this.getApiRecorder().recordCall("ARValidateLicense", "vl", licenseData);
    LicenseValidInfo licenseInfo = null;
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        licenseInfo = ((ProxyJRpc)tempProxy).ARValidateLicense(this, licenseData);
      } else if(isProxy(tempProxy)) {
        licenseInfo = ((Proxy)tempProxy).ARValidateLicense(this, licenseData);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus(), licenseInfo);
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return licenseInfo;
  }

  /**
   * Description: This API call checks to see if each of the given licenses is valid.
   * @param licenseData LicenseData value
   * @return licenseInfo
   * @throws com.zaldetra.arsys.api.ARException
   */
  public List<LicenseValidInfo> validateMultipleLicense(List<String> licenseData) throws ARException
  {
    this.getApiRecorder().recordCall("ARValidateMultipleLicenses", "vml", licenseData);
    List<LicenseValidInfo> licenseInfo = null;
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        licenseInfo = ((ProxyJRpc)tempProxy).ARValidateMultipleLicenses(this, licenseData);
      } else if(isProxy(tempProxy)) {
        licenseInfo = ((Proxy)tempProxy).ARValidateMultipleLicenses(this, licenseData);
      }
    }
    finally {
      this.getApiRecorder().recordResult(this.getLastStatus(), licenseInfo);
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
    return licenseInfo;
  }

  /**
   * Description: This API call sends signals to the server.
   * @param signalList SignalList value
   * @throws com.zaldetra.arsys.api.ARException
   */
  public void signalServer(Map<SignalType, String> signalList) throws ARException
  {
    // signalServer records neither the call nor its result.
    ApiProxyI tempProxy = null;
    try {
      tempProxy = ProxyManager.getProxyManager().getProxy(this);
      if(isProxyJRpc(tempProxy)) {
        ((ProxyJRpc)tempProxy).ARSignal(this, signalList);
      } else if(isProxy(tempProxy)) {
        ((Proxy)tempProxy).ARSignal(this, signalList);
      }
    }
    finally {
      ProxyManager.getProxyManager().releaseProxy(tempProxy, this);
    }
  }  

  @Override
  protected void finalize() throws Throwable
  {
    // The try ensures the superclass finalizer runs whatever clear() does.
    try {
      // clear() runs only when m_cacheId is non-zero.
      if (m_cacheId != 0) {
        clear();
      }
    }
    finally {
      // Being inside finally, super.finalize() runs even if clear() throws.
      super.finalize();
    }
  }
}
