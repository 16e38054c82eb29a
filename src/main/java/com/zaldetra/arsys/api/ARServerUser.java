package com.zaldetra.arsys.api;
import com.zaldetra.arsys.api.internal.ApiRecorder;
import com.zaldetra.arsys.api.session.SessionPropertyManager;
import com.zaldetra.arsys.apitransport.ApiPropertyManagerI;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import com.zaldetra.arsys.apitransport.connection.AbstractProxyManager;
import com.zaldetra.arsys.utils.LocaleUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class ARServerUser extends ApiUserContextBase {

  /**
   * Log interface
   */
  private final static Logger logger = Logger.getLogger(ARServerUser.class);
  /**********************************************************************
   * Authentication information
   **********************************************************************/
  private String m_user;
  private String m_password;
  private String m_authentication;
  private String m_timeZone;
  private String m_customDateFormat;
  private String m_customTimeFormat;
  private String m_server;
  private int m_port;
  private String  m_transactionHandle = null;
  /**
   * flag to set if getting multiple fields is supported by the server
   */
  private int m_isGetMultipleFieldSupported = -1;
  /**
   * flag to set if getting multiple entry blocks is supported by the server
   **/
  private final boolean m_isGetMultipleEntryBlocksSupported = true;
  /*
   * flag to set if getting multiple active links
   * is supported by the server
   */
  private int m_isGetMultipleActlinkSupported = -1;
  /*
   * flag to set if getting multiple escalations
   * is supported by the server
   */
  private int m_isGetMultipleEscalationsSupported = -1;
  /*
   * flag to set if getting multiple filters is supported by the server
   */
  private int m_isGetMultipleFiltersSupported = -1;
  /*
   * flag to set if getting multiple containers is supported by the server
   */
  private int m_isGetMultipleContainersSupported = -1;
  /*
   * flag to set if getting multiple character menus is supported by the server
   */
  private int m_isGetMultipleCharMenusSupported = -1;
  /*
   * flag to set if getting multiple VUIs is supported by the server
   */
  private int m_isGetMultipleVuisSupported = -1;
  /**
   * whether the user has been verified
   **/
  private boolean m_isUserVerified ;
  private String m_versionString = null;
  private int m_chunkResponseSize = 500000;
  /**
   * The normal, long and extra-long timeouts are 120, 300 and 1800, so each one is larger than the
   * one before.
   */
  private int m_timeoutNormal = 120;
  private int m_timeoutLong = 300;
  private int m_timeoutXLong = 1800;
  private int m_lockToSocketNumber = 0;
  private int m_clientType = 0;
  private int m_vuiType = 0;
  private  List<StatusInfo> m_lastStatus;
  private List<List<StatusInfo>> m_lastStatusList;
  private boolean m_overridePrevIP = false;
  private LoggingInfo m_loggingInfo; // Logging information
  private int m_lastCount = 0;
  private String m_lastId = "";
  private String m_reservedParam1 = null;
  private String m_locale;
  private ExtendedClassRegistry m_ecr ;
  private int currentObj;
  private String currentOp;
  private String defaultOutputDirectory ;
  private Session session;
  private long logFilePtr;
  @Deprecated
  protected Proxy m_proxy = null; // Proxy for server communication
  /**
   * A queue number is either 0 (the default queue), the admin queue, or a value from one of the
   * inclusive ranges below.
   */
  public static final int AR_RPC_ADMIN_QUEUE = 390600;
  public static final int AR_RPC_DEFAULT_QUEUE = 0;
  /**
   * Special queues run from 390619 to 390669, which is 51 numbers.
   */
  public static final int AR_RPC_SPEC_QUEUE_MIN = 390619;
  public static final int AR_RPC_SPEC_QUEUE_MAX = 390669;
  /**
   * Private queues run from 390680 to 390694, which is 15 numbers.
   */
  public static final int AR_RPC_PRIVATE_QUEUE_MIN = 390680;
  public static final int AR_RPC_PRIVATE_QUEUE_MAX = 390694;
  /**
   * This map is shared by all instances and is only written in the static block below.
   */
  private static Map<String, Object[]> applicationCommands = new HashMap<String, Object[]>();
  private static List<String> appCmdsWithLastArgAsIs = new ArrayList<String>();
  private ApiRecorder m_apiRecorder = null;
  private boolean isRecorderInitialized = false;

  private Class<ApiProxyI> proxyClass = null;
  private Class<ApiProxyI> proxyJRpcClass = null;

  /**
   * The api property manager
   */
  private static ApiPropertyManagerI apiPropMgr = new SessionPropertyManager("APIPROPERTYMANAGER");

    /* guards updates of the last status */
    private final ReentrantLock statusLock = new ReentrantLock();
    
/**
   * get Proxy
   *
   */
 @Deprecated
  public Proxy getProxy() { return m_proxy; }
  @Deprecated
  public void setProxy(Proxy proxy) {
    m_proxy = proxy;
  }
  static {

    // Each value is an Object[] in one of these shapes: empty; {pattern, description}; {pattern,
    // int, description}; or {"", int}. Code that reads an entry has to check its length and the
    // element types. The key must match the command name exactly, including case.
    applicationCommands.put("Distributed-Transfer", new Object[] {});
    applicationCommands.put("Distributed-Update", new Object[] {});
    applicationCommands.put("Distributed-Update-Chained", new Object[] {});

    applicationCommands.put("Distributed-Return", new Object[] {});
    applicationCommands.put("Distributed-Delete", new Object[] {});
    applicationCommands.put("Application-Command", new Object[] {});
    applicationCommands.put("Application-Signal", new Object[] {});

    // The pattern uses positional placeholders, one per argument. For example,
    // Application-Bus-Time-Add below has six.
    applicationCommands.put("Application-Event", new Object[] { "%1$s",
        "Initiates a server event." });
    applicationCommands.put(
        "Application-Confirm-Password",
        new Object[] { "%1$s",
            "Validates if the password is the password for the current user." });
    applicationCommands
        .put(
            "Application-Parse-Qual",
            new Object[] { "%1$s %2$s",
                2,
                "Converts a qualification String into an internal representation." });
    applicationCommands
        .put(
            "Application-Parse-Qual-Filter",
            new Object[] { "%1$s %2$s",
                3,
                "Converts a Run If filter qualification String into an internal representation." });
    applicationCommands
        .put(
            "Application-Parse-Qual-SField",
            new Object[] { "%1$s %2$s %3$s",
                4,
                "Converts a Set Fields or Push Fields filter qualification String into an internal representation." });

    applicationCommands.put("Application-Get-Approval-Join", new Object[] {});

    applicationCommands
        .put(
            "Application-Map-Names-To-Ids",
            new Object[] { "%1$s %2$s",
                6,
                "Maps the names of the fields or keywords in the String to an internal ID representation." });
    applicationCommands
        .put(
            "Application-Map-Ids-To-Names",
            new Object[] { "%1$s %2$s",
                7,
                "Maps the IDs of the fields or keywords in the String to a name representation." });
    applicationCommands
        .put(
            "Application-Parse-Val-SField",
            new Object[] { "%1$s %2$s %3$s %4$s",
                8,
                "Converts a Set Fields or Push Fields filter assignment statement into an internal representation." });
    applicationCommands
        .put(
            "Application-Format-Qual",
            new Object[] { "%1$s %2$s",
                9,
                "Converts an internal representation of a qualifier into a qualification String from the indicated VUI." });
    applicationCommands
        .put(
            "Application-Format-Qual-Filter",
            new Object[] { "%1$s %2$s",
                10,
                "Converts an internal representation of a qualifier from a filter Run If into a qualification String." });
    applicationCommands
        .put(
            "Application-Format-Qual-SField",
            new Object[] { "%1$s %2$s %3$s",
                11,
                "Converts an internal representation of a qualifier from a Set Fields or Push Fields filter action into a qualification String." });
    applicationCommands
        .put(
            "Application-Format-Val-SField",
            new Object[] { "%1$s %2$s %3$s %4$s",
                12,
                "Converts an internal representation of a Set Fields or Push Fields assignment into an assignment statement." });
    applicationCommands.put(
        "Application-Delete-Entry",
        new Object[] { "%1$s %2$s",
            "Deletes the specified entry." });

    applicationCommands.put("Application-Get-DetSig-Join", new Object[] {});
    applicationCommands.put(
        "Application-Confirm-Group",
        new Object[] { "%1$s",
            "Confirms whether current user is member of a group" });

    applicationCommands
        .put(
            "Application-Bus-Time-Add",
            new Object[] { "%1$s %2$s %3$s %4$s %5$s %6$s",
                "Returns a new time that is the requested offset into the future, taking business hours into account." });
    applicationCommands
        .put(
            "Application-Bus-Time-Diff",
            new Object[] { "%1$s %2$s %3$s %4$s %5$s",
                "Returns an integer that represents the number of seconds between the start and stop time, taking business hours into account." });
    applicationCommands
        .put(
            "Application-Bus-Time-Subtract",
            new Object[] { "%1$s %2$s %3$s %4$s %5$s %6$s",
                "Returns a new time that is the requested offset into the past, taking business hours into account." });
    applicationCommands.put("Application-Generate-GUID", new Object[] { "%1$s",
        "Generates a GUID" });

    applicationCommands
        .put(
            "Application-Parse-Qual-L",
            new Object[] { "%1$s %2$s %3$s",
                20,
                "For the indicated VUI, converts a qualification String with labels into an internal representation." });
    applicationCommands
        .put(
            "Application-Format-Qual-L",
            new Object[] { "%1$s %2$s %3$s",
                21,
                "Converts an internal representation of a qualifier into a qualification String using labels." });
    applicationCommands
        .put(
            "Application-Map-Names-To-Ids-L",
            new Object[] { "%1$s %2$s %3$s",
                22,
                "For the indicated VUI, maps the labels of the fields or keywords in the String to an internal ID representation." });
    applicationCommands
        .put(
            "Application-Map-Ids-To-Names-L",
            new Object[] { "%1$s %2$s %3$s",
                23,
                "For the indicated VUI, maps the IDs of the fields or keywords in the String to a name representation using labels. If the field label is blank, the database name will be used." });
    applicationCommands
        .put(
            "Application-Format-Qual-ID",
            new Object[] { "%1$s %2$s",
                24,
                "Converts an internal representation of a qualifier into a qualification String using ID format." });
    applicationCommands
    .put(
        "PERFORM-ACTION-ADD-ATTACHMENT",
        new Object[] { "%1$s %2$s",
            
            "Adds an attachment to an attachment field, and returns a value of 0 (Successful)." });
    applicationCommands
    .put(
        "PERFORM-ACTION-DELETE-ATTACHMENT",
        new Object[] { "%1$s",
            "Deletes an attachment from an attachment field, and returns a value of 0 (Successful)." });
    applicationCommands
    .put(
        "PERFORM-ACTION-SAVE-ATTACHMENT",
        new Object[] { "%1$s %2$s",
            "Saves an attachment from an attachment field to a file, and returns a value of 0 (Successful)." });    
    
      applicationCommands
      .put(
          "Application-Get-Form-Alias",
          new Object[] { "%1$s %2$s",
              28,
              "Retrieves the appropriate form alias for the specified form and VUI. If you do not include a VUI, the default VUI is used." });

      applicationCommands.put(
          "Application-Get-Form-Name",
          new Object[] { "%1$s %2$s",
              29,
              "Retrieves the form name for the specified form alias and VUI. If you do not include a VUI, the default VUI is used." });
      
      applicationCommands.put("Application-Get-Approval-Join-2", new Object[] { });
      applicationCommands.put("Application-Get-DetSig-Join-2", new Object[] {});
      
      applicationCommands.put(
        "Application-Query-Delete-Entry",
        new Object[] { "%1$s %2$s",
            "Deletes all entries matching the specified qualification." });
      
      applicationCommands.put(
              "Application-Copy-Field-Value",
              new Object[] { "%1$s %2$s",
                  "Copies a field on the current form to another field on the current form." });
      applicationCommands.put("Application-Get-License-Count", new Object[] { });
      applicationCommands.put("Application-Release-Pending", new Object[] { "", "Causes database operations caused by the current workflow to be sent to the database immediately." });
      // These two entries have no description, so they hold only two elements.
      applicationCommands.put("Application-Get-Locale-VuiID", new Object[] {"",  36  });
      applicationCommands.put("Application-Parse-Qual-SField-L", new Object[] {"", 37 });
 
      // Every name in this list is also a key in applicationCommands. Both collections are static
      // and are filled once, when the class loads.
      appCmdsWithLastArgAsIs.add("Application-Format-Qual");
      appCmdsWithLastArgAsIs.add("Application-Format-Qual-Filter");
      appCmdsWithLastArgAsIs.add("Application-Format-Qual-ID");
      appCmdsWithLastArgAsIs.add("Application-Format-Qual-L");
      appCmdsWithLastArgAsIs.add("Application-Format-Qual-SField");
      appCmdsWithLastArgAsIs.add("Application-Format-Val-SField");
      appCmdsWithLastArgAsIs.add("Application-Parse-Qual");
      appCmdsWithLastArgAsIs.add("Application-Parse-Qual-Filter");
      appCmdsWithLastArgAsIs.add("Application-Parse-Qual-L");
      appCmdsWithLastArgAsIs.add("Application-Parse-Qual-SField");
      appCmdsWithLastArgAsIs.add("Application-Parse-Val-SField");
      appCmdsWithLastArgAsIs.add("Application-Parse-Qual-SField-L");
      appCmdsWithLastArgAsIs.add("Application-Query-Delete-Entry");
  }
  
  /**
   * Arguments collected for the bulk entry transaction.
   */
  private ArrayList<Object> m_bulkEntryTxnArgs;

  /**
   * Default Constructor
   */
  public ARServerUser() {
    clearState();
    registerForUserCheck();
  }

  /**
   * Set state information from constructor parameters
   */
  public ARServerUser(String user, String password, String locale, 
                       String server) {
    clearState();
    setUser(user);
    setPassword(password);
    setAuthentication("");
    
    setLocale(locale);
    setServer(server);
    setLastStatus(null);
    registerForUserCheck();
  }

  /**
   * Set state information from constructor parameters
   */
  public ARServerUser(String user, String password, String authentication, String locale,
		               String server) {
    clearState();
    setUser(user);
    setPassword(password);
    setAuthentication(authentication);
    setLocale(locale);
    setServer(server);
    setLastStatus(null);
    registerForUserCheck();
  }

  /**
   * Set state information from constructor parameters
   */
  public ARServerUser(String user, String password, String authentication, String locale,
		                 String server, int port) {
    clearState();
    setUser(user);
    setPassword(password);
    setAuthentication(authentication);
    setLocale(locale);
    setServer(server);
    setPort(port);
    setLastStatus(null);
    registerForUserCheck();
  }

  /**
   * Set state information from constructor parameters
   */
  public ARServerUser(String user, String password, String locale,
		               String server, int port) {
    clearState();
    setUser(user);
    setPassword(password);
    setAuthentication("");
    setLocale(locale);
    setServer(server);
    setPort(port);
    setLastStatus(null);
    registerForUserCheck();
  }

  /**
   * Set state information from constructor parameters
   */
  public ARServerUser(String user, String password, String authentication, String locale,
		                        String timeZone, String customDateFormat, 
		                        String customTimeFormat,String server) {
    clearState();
    setUser(user);
    setPassword(password);
    setAuthentication(authentication);    
    setLocale(locale);
    setTimeZone(timeZone);
    setCustomDateFormat(customDateFormat);
    setCustomTimeFormat(customTimeFormat);    
    setServer(server);
    setLastStatus(null);
    registerForUserCheck();
  }

  /**
   * Set state information back from ARNativeAuthenticationInfo
   */
  public ARServerUser(ARNativeAuthenticationInfo authInfo, String locale,
		                   String server) {
    clearState();
    setUser(authInfo.getUser());
    // The password is left empty because this context authenticates with the auth string and
    // session GUID from authInfo. A null authInfo throws NullPointerException here.
    setPassword("");
    setAuthentication(authInfo.getAuthString());    
    setLocale(locale);
    setServer(server);
    setLastStatus(null);
    setUserSessionGuid(authInfo.getUserSessionGuid());
    registerForUserCheck();
  }

  /**
   * Update state information from the specified ARNativeAuthenticationInfo
   */
  public void setUserContext(ARNativeAuthenticationInfo authInfo) {
    setUser(authInfo.getUser());
    // This is the same sequence as setNativeAuthenticationInfo. Both must set the same fields, or
    // the two entry points will leave different state.
    setPassword("");
    setAuthentication(authInfo.getAuthString());
    setUserSessionGuid(authInfo.getUserSessionGuid());
  }

  /**
   * Log into the server
   *
   * @exception ARException If verifyUser request fails
   */
  public void login() throws ARException {
    try {
      verifyUser();
    } catch (ARException ae) {
      throw ae;
    }
  }

  /**
   * Log out of the server
   */
  public void logout() {
    // Recording the termination goes through getApiRecorder, which creates and starts a recorder
    // if none is active. Because of this, logout always has a recorder to write to and stop in the
    // finally block.
    getApiRecorder().record("ARTermination",
        "term",
        new Object[] {
        });
       
    if (session != null) {
      Session session1 = session;
      // The field is cleared before removeServer is called, so this object no longer points to the
      // session while the session removes it.
      setSession(null); // First remove the reference
      session1.removeServer(ARServerUser.this);
     }
    ApiProxyI proxyI = null;
    // An ARException ends the method early, but the finally block still records the status,
    // releases the proxy and resets state.
    try {
      proxyI = ProxyManager.getProxyManager().getProxy(this);
      if (isProxyJRpc(proxyI)) {
        ((ProxyJRpc) proxyI).releaseARServerUser(this);
        // The CMDB termination and the deregistration run only without connection pooling. This
        // matches registerForUserCheck, which registers the object only in that mode.
        if (!ProxyManager.isUseConnectionPooling()) {
          // ARServerUser object is non-valid now so per-user connection
          // release on CMDB side.
          ApiProxyI cmdbProxyI = getCMDBProxyI();
          if (cmdbProxyI != null) {
            if (logger.isDebugEnabled()) {
               logger.trace("user logout de record and and terminate CMDB proxy "
                  + cmdbProxyI);
            }
            cmdbProxyI.ARTermination(this);
          }

          // De-register the ARServerUserCheck object
          AbstractProxyManager.deRegisterARServerUser(this);
        }

      } else if (isProxy(proxyI)) {

        ((Proxy) proxyI).releaseARServerUser(this);

      }
    } catch (ARException e) {
      // Ignore exception, since we are trying to log out
      return;
    } finally {
      getApiRecorder().recordStatus(getLastStatus());
    	// releaseProxy is called even when proxyI is still null, which happens when getProxy
    	// threw.
    	ProxyManager.getProxyManager().releaseProxy(proxyI, this);
      
      ApiRecorder recorder = getApiRecorder();
      recorder.stop();
      // Only session-related fields are reset here. User, password, server and port are kept, so
      // the same object can log in again. Clearing isRecorderInitialized makes the next recorded
      // call start a fresh recorder.
      m_cacheId = 0;
      m_operationTime = null;
      m_lastStatus = null;
      m_proxyI = null;
      m_customDateFormat = null;
      m_customTimeFormat = null;
      m_reservedParam1 = null;
      m_apiRecorder = null;
      isRecorderInitialized = false;
   }
  }

  /**
   * pre-initialize data for use
   */
  private void clearState() {
    // This resets only inherited context fields plus time zone, locale and date/time formats. The
    // constructors set user, password and server afterwards.
    m_proxyI = null;
    m_timeZone = null;
    m_locale = null;
    m_customDateFormat = null;
    m_customTimeFormat = null;
    m_logInterface = null;
  }

  private void registerForUserCheck() {
    // Register ARServerUserCheck object only when not using
    // connection pooling.
    if (!ProxyManager.isUseConnectionPooling()) {
      AbstractProxyManager.registerARServerUserCheck(ARServerUser.this);
    }
  }

  /**
   * @deprecated Use logout instead
   */
  @Deprecated
  public void clear() {
    // This is identical to logout, so everything logout resets applies here as well.
    logout();
  }

  /**
   * @param operationTime The operationTime to set.
   */
  @Override
  public void setOperationTime(Timestamp operationTime) {
    m_operationTime = operationTime;
  }

  /**
   * get the user name
   *
   * @return the user name
   */
  public String getUser() { return m_user; }

  /**
   * set the user name
   *
   * @param user the user name
   */
  public void setUser(String user) { m_user = user; }

  /**
   * get the password
   *
   * @return the password
   */
  public String getPassword() { return m_password; }

  /**
   * set the password
   *
   * @param password the password
   */
  public void setPassword(String password) { m_password = password; }
  
  /**
   * get the authentication string
   *
   * @return the authentication string
   */
  public String getAuthentication() { return m_authentication; }

  /**
   * set the authentication string
   *
   * @param authentication the authentication string
   */
  public void setAuthentication(String authentication) { m_authentication = authentication; }

  /**
   * Set state information from an ARNativeAuthentication object
   *
   * @param nai server-generated ARNativeAuthenticationInfo object.
   */
  public void setNativeAuthenticationInfo(ARNativeAuthenticationInfo nai) {
    setUser(nai.getUser());
    setPassword("");
    setAuthentication(nai.getAuthString());    
    setUserSessionGuid(nai.getUserSessionGuid());
  }

  /**
   * get the locale
   *
   * @return the name of the locale
   */
  public String getLocale() { return m_locale; }

  /**
   * set the locale
   *
   * @param locale the name of the locale
   */
  public void setLocale(String locale) {
    // The value is stored here and also passed to LocaleUtil, so both places have to be changed
    // together.
    this.m_locale = locale;
    LocaleUtil.setLocale(locale);
  }

  /**
   * get the timezone
   *
   * @return the name of the timezone
   */
  public String getTimeZone() { return m_timeZone; }

  /**
   * set the timezone
   *
   * @param timezone the name of the timezone
   */
  public void setTimeZone(String timezone) { this.m_timeZone = timezone; }

  /**
   * get the custom date format 
   *
   * @return the custom date format
   */
  public String getCustomDateFormat() { return m_customDateFormat; }

  /**
   * set the custom date format
   *
   * @param customDateFormat the pattern for the custom date format
   */
  public void setCustomDateFormat(String customDateFormat) { 
    this.m_customDateFormat = customDateFormat; 
    LocaleUtil.setCustomDateFormat(customDateFormat);
  }

  /**
   * get the custom time format
   *
   * @return the custom time format
   */
  public String getCustomTimeFormat() { return m_customTimeFormat; }

  /**
   * set the custom time format
   *
   * @param customTimeFormat the custom time format
   */
  public void setCustomTimeFormat(String customTimeFormat) { 
    this.m_customTimeFormat = customTimeFormat; 
    LocaleUtil.setCustomTimeFormat(customTimeFormat);
  }

  /**
   * get the port number for the AR Server
   *
   * @return the port number
   */
  public int getPort() { return m_port; }

  /**
   * set the port number
   *
   * @param port the port number
   */
  public void setPort(int port) { m_port = port; }

  /**
   * get the AR Server name
   *
   * @return the name of the AR Server
   */
  public String getServer() { return m_server; }

  /**
   * set the server
   *
   * @param server the name of the AR Server
   */
  public void setServer(String server){
    m_server = server;
    // The capability flags are ints so that -1 can stand for "not yet checked", separate from the
    // values found once the new server has been queried. The entry-blocks flag is a final true and
    // is not reset. Any open bulk entry transaction is turned off, because it belonged to the
    // previous server.
    m_versionString = null;     // Reset & re-check all flags,
    m_isUserVerified = false;
    m_isGetMultipleFieldSupported = -1;
    m_isGetMultipleActlinkSupported = -1;
    m_isGetMultipleEscalationsSupported = -1;
    m_isGetMultipleFiltersSupported = -1;
    m_isGetMultipleContainersSupported = -1;
    m_isGetMultipleCharMenusSupported = -1;
    m_isGetMultipleVuisSupported = -1;
    activateBulkEntryTxn(false);
  }

  
  /*
   * To set the version String within the object
   */
  protected void setVersionString(String verString) {
    m_versionString = verString;
  }

  /**
   * Returns the last status of a server call.
   *
   * @return Status information from the most recent ARSystem server call.
   */
  public List<StatusInfo> getLastStatus() { 
    return m_lastStatus;
  }

  /**
   * Entries with message number 8914 are filtered out before the lock is taken, and the caller's
   * own list may be changed by that step. A null argument clears the stored status. Any other list
   * is appended to what is already stored, so callers that want only the current call's status
   * must pass null first, as the constructors do.
   */
  public void setLastStatus(List<StatusInfo> status) {
    // filter logged display only messages
    List<StatusInfo> filteredStatus = filterLoggedStatus(status);
    statusLock.lock();
    try {
      // if status is null then clear lastStatus
      if (filteredStatus == null) {
        m_lastStatus = filteredStatus;
      } else {
        if (m_lastStatus == null) {
          m_lastStatus = new ArrayList<StatusInfo>();
        }
        m_lastStatus.addAll(filteredStatus);
      }
    }
    finally {
      // The hold count is checked so that unlock is only called while this thread holds the lock.
      // Unlocking a ReentrantLock it does not hold would throw IllegalMonitorStateException.
      if (statusLock.getHoldCount() > 0) {
        statusLock.unlock();
      }
    }
  }

  /**
   * Get multi-status response list
   * 
   * @return List the list of StatusInfo lists last returned from the server
   */
  public List<List<StatusInfo>> getMultiLastStatus() {
    return m_lastStatusList;
  }

  /**
   * Null sets the stored list to null. Any other value replaces the stored contents rather than
   * adding to them, and null inner lists are dropped. For example, [a, null, b] is stored as [a,
   * b], so positions can shift against the input.
   */
  public void setMultiLastStatus(List<List<StatusInfo>> status) {
    if (status == null) {
      m_lastStatusList = null;
      return;
    }
    if (m_lastStatusList == null) {
      m_lastStatusList = new ArrayList<List<StatusInfo>>();
    }
    m_lastStatusList.clear();
    for (List<StatusInfo> statusInfo : status) {
      if (statusInfo != null)
        m_lastStatusList.add(statusInfo);
    }

  }

  /**
   * Copy a Status List to the last Status.
   */
  public void setMultiLastStatus(List<StatusInfo> first, List<StatusInfo> second) {
    // This overload never sets the stored list to null. It always holds between zero and two lists
    // after the call. A null second list leaves a one-element list.
    if (m_lastStatusList == null) {
      m_lastStatusList = new ArrayList<List<StatusInfo>>();
    }
    m_lastStatusList.clear();
    if (first != null)
      m_lastStatusList.add(first);
    if (second != null)
      m_lastStatusList.add(second);
  }

  /**
   * This changes the given list in place and returns that same list. Null or empty input is
   * returned unchanged. An entry with message number 8914 is removed only when no log interface is
   * set and LoggingInfo.log returns true for its text. Every other entry stays in the list.
   */
  private List<StatusInfo> filterLoggedStatus(List<StatusInfo> status) {
    if (status != null && status.size() > 0) {
      for (int i = 0; i < status.size(); i++) {
        StatusInfo statusInfo = status.get(i);
        if (statusInfo.getMessageNum() == 8914L) {
          // A registered IARServerLogInterface takes precedence over LoggingInfo. In that case the
          // entry is logged but kept in the returned status.
          if (m_logInterface != null) {
            m_logInterface.log(status.get(i).getMessageText());
          } else if (m_loggingInfo != null) {
            if (m_loggingInfo.log(status.get(i).getMessageText())) {
             status.remove(i);
             // After a removal the next entry moves down to index i. Stepping i back means that
             // entry is still checked. Without it, two 8914 entries in a row would leave the
             // second one in the list.
             i--;
            }
          }
        }
      }
    }
    return status;
  }
 
  /**
   * Is this user a member of the AR System Administrator Group.
   *
   * This function returns true if user is a member of the AR System administration group (Administrator)
   * as determined by the last verifyUser call on this object
   *
   * @return If user is a member of administration group.
   * @throws ARException If the user is not logged in or on client/network/api generated failures.
   */
  public boolean isAdministrator() throws ARException {
    // verifyUser runs only while m_isUserVerified is false. Because setServer resets that flag,
    // the group flags are fetched again after the server changes.
    if (! m_isUserVerified) verifyUser();
    return m_adminFlag;
  }

  /**
   * Is this user a member of the AR System Sub-Administrator Group.
   *
   * This function returns true if user is a member of the AR System Sub- administration group
   * (Sub Administrator) as determined by the last verifyUser call on this object
   *
   * @return If this user is a member of AR System Sub-Administrator Group
   * @throws ARException If the user is not logged in or on client/network/api generated failures.
   */
  public boolean isSubAdministrator() throws ARException {
    if (! m_isUserVerified) verifyUser();
    return m_subAdminFlag;
  }

  /**
   * Is this user a member of the AR System Customize Group.
   *
   * This function returns true if user is a member of the AR System Customize Group(Customize)
   * as determined by the last verifyUser call on this object
   *
   * @return If this user is a member of AR System Customize Group
   * @throws ARException If the user is not logged in or on client/network/api generated failures.
   */
  public boolean isMemberOfCustomizeGroup() throws ARException {
    if (! m_isUserVerified) verifyUser();
    return m_customFlag;
  }
  
  /**
   * Is this user a member of the AR Struct Administrator Group.
   *
   * This function returns true if user is a member of the AR Struct Administrator Group
   * as determined by the last verifyUser call on this object
   *
   * @return If this user is a member of AR Struct Administrator Group
   * @throws ARException If the user is not logged in or on client/network/api generated failures.
   */
  public boolean isStructAdmin() throws ARException {
    if (! m_isUserVerified) verifyUser();
    return m_stadminFlag;
  }
  
  /**
   * Is this user a member of the AR Struct Sub-Administrator Group.
   *
   * This function returns true if user is a member of the AR Struct Sub- administration group
   * as determined by the last verifyUser call on this object
   *
   * @return If this user is a member of AR Struct Sub-Administrator Group
   * @throws ARException If the user is not logged in or on client/network/api generated failures.
   */
  public boolean isStructSubadmin() throws ARException {
    if (! m_isUserVerified) verifyUser();
    return m_stsubAdminFlag;
  }
  
  /**
   * Is this user a member of the AR System Overlay Group.
   *
   * This function returns true if user is a member of the AR System Overlay Group
   * as determined by the last verifyUser call on this object
   *
   * @return If this user is a member of AR System Overlay Group
   * @throws ARException If the user is not logged in or on client/network/api generated failures.
   */
  public boolean isMemberOfOverlayGroup() throws ARException {
    if (! m_isUserVerified) verifyUser();
    return m_overlayFlag;
  }
  
  /**
   * Is this user a member of the AR System Base Overlay Group.
   *
   * This function returns true if user is a member of the AR System Base Overlay Group
   * as determined by the last verifyUser call on this object
   *
   * @return If this user is a member of AR System Base Overlay Group
   * @throws ARException If the user is not logged in or on client/network/api generated failures.
   */
  public boolean isMemberOfBaseOverlayGroup() throws ARException {
    if (! m_isUserVerified) verifyUser();
    return m_boverlayFlag;
  }
  
 
  
  @Override
  public LoggingInfo  getLogging() {
    return this.m_loggingInfo;
  }
  
  public void setLogging(LoggingInfo info) throws ARException {
    m_loggingInfo = info;
  }

  /**
   * Registers an IARServerLogInterface that receives the log call-backs.
   *
   * @param log The IARServerLogInterface to register for Log Calls.
   */
  public void setLogInterface(IARServerLogInterface log) {
    m_logInterface = log;
  }

  /**
   * get the server version information
   *
   * @return service version information
   */
 @Deprecated
 public String getVersionString() {
     // m_versionString is set through setVersionString and set back to null by setServer.
     return getServerVersion();
   }

  /**
   * Create the api recorder only
   */
  private void createApiRecorder() {
    m_apiRecorder = new ApiRecorder(0, null);
  }

  /**
   * Get the Api Recorder object for this context
   */
  private ApiRecorder getApiRecorder() {
    // A new recorder is created and started whenever the initialized flag is false, even if a
    // recorder object already exists. The check is repeated inside the lock so two threads do not
    // both create one.
    if (m_apiRecorder == null || !isRecorderInitialized) {
      synchronized (this) {
        if (m_apiRecorder == null || !isRecorderInitialized) {
          createApiRecorder();
          startRecording(0, null);
        }
      }
    }
    return m_apiRecorder;
  }

  /**
   * Starts recording if not already started
   *
   * @param recordingMode the recording level, or 0 to use the value from config
   * @param recorderKey the recording key; defaults to user, server and port
   * @return the list returned by the recorder
   */
  public List<String> startRecording(int recordingMode, String recorderKey) {
    if (m_apiRecorder == null) {
      createApiRecorder();
    }
    // A mode of 0 means the level is taken from Config.
    if (recordingMode == 0)
      recordingMode = Config.getInstance().getApiRecording();
    // The default key joins user, server and port with no separator. For example, user "u1",
    // server "host" and port 2020 give "u1host2020". If the user or server is null, the key stays
    // null or empty and is passed on as given.
    if (recorderKey == null || recorderKey.equals("")) {
      if (m_user != null && m_server != null)
        recorderKey = m_user + m_server + m_port;
    }
    List<String> retVal = m_apiRecorder.start(recordingMode, recorderKey);
    // The flag is set after start is called, whatever start returned.
    isRecorderInitialized = true;
    return retVal;
  }

  /**
   * Stops recording
   */
  public void stopRecording() {
    // This leaves isRecorderInitialized set, so getApiRecorder keeps returning the stopped
    // recorder. Only logout clears the flag, which lets the next use create and start a new
    // recorder.
    if (m_apiRecorder != null) {
      m_apiRecorder.stop();
    }
  }
}
