package com.zaldetra.arsys.api;
import com.zaldetra.arsys.api.internal.ApiRecorder;
import com.zaldetra.arsys.api.internal.ConversionUtil;
import com.zaldetra.arsys.api.session.SessionPropertyManager;
import com.zaldetra.arsys.apitransport.ApiConfigI;
import com.zaldetra.arsys.apitransport.ApiPropertyManagerI;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import com.zaldetra.arsys.apitransport.connection.AbstractProxyManager;
import com.zaldetra.arsys.apitransport.session.ARServerContext;
import com.zaldetra.arsys.apitransport.session.ApiRpcClientStubBase;
import com.zaldetra.arsys.apitransport.session.ArStatusInfo;
import com.zaldetra.arsys.qual.AssignContext;
import com.zaldetra.arsys.qual.AssignContextImpl;
import com.zaldetra.arsys.qual.AssignmentDecoder;
import com.zaldetra.arsys.qual.AssignmentEncoder;
import com.zaldetra.arsys.qual.DsoAssignmentDecoder;
import com.zaldetra.arsys.qual.DsoAssignmentEncoder;
import com.zaldetra.arsys.qual.QualificationParser;
import com.zaldetra.arsys.qual.QualifierContext;
import com.zaldetra.arsys.qual.QualifierContextImpl;
import com.zaldetra.arsys.qual.QualifierDecoder;
import com.zaldetra.arsys.qual.QualifierEncoder;
import com.zaldetra.arsys.utils.ARFileHandler;
import com.zaldetra.arsys.utils.LocaleUtil;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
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
  int m_chunkResponseSize = 500000;
  /**
   * The normal, long and extra-long timeouts are 120, 300 and 1800, so each one is larger than the
   * one before.
   */
  private int m_timeoutNormal = 120;
  private int m_timeoutLong = 300;
  private int m_timeoutXLong = 1800;
  private int m_lockToSocketNumber = 0;
  int m_clientType = 0;
  int m_vuiType = 0;
  private  List<StatusInfo> m_lastStatus;
  private List<List<StatusInfo>> m_lastStatusList;
  boolean m_overridePrevIP = false;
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
                SpecialCommandIds.ARAPP_APPLIC_2_QUAL,
                "Converts a qualification String into an internal representation." });
    applicationCommands
        .put(
            "Application-Parse-Qual-Filter",
            new Object[] { "%1$s %2$s",
                SpecialCommandIds.ARAPP_APPLIC_2_QUAL_FILTER,
                "Converts a Run If filter qualification String into an internal representation." });
    applicationCommands
        .put(
            "Application-Parse-Qual-SField",
            new Object[] { "%1$s %2$s %3$s",
                SpecialCommandIds.ARAPP_APPLIC_2_QUAL_SFIELDS,
                "Converts a Set Fields or Push Fields filter qualification String into an internal representation." });

    applicationCommands.put("Application-Get-Approval-Join", new Object[] {});

    applicationCommands
        .put(
            "Application-Map-Names-To-Ids",
            new Object[] { "%1$s %2$s",
                SpecialCommandIds.ARAPP_APPLIC_2_NAME_TO_ID,
                "Maps the names of the fields or keywords in the String to an internal ID representation." });
    applicationCommands
        .put(
            "Application-Map-Ids-To-Names",
            new Object[] { "%1$s %2$s",
                SpecialCommandIds.ARAPP_APPLIC_2_ID_TO_NAME,
                "Maps the IDs of the fields or keywords in the String to a name representation." });
    applicationCommands
        .put(
            "Application-Parse-Val-SField",
            new Object[] { "%1$s %2$s %3$s %4$s",
                SpecialCommandIds.ARAPP_APPLIC_2_VAL_SFIELDS,
                "Converts a Set Fields or Push Fields filter assignment statement into an internal representation." });
    applicationCommands
        .put(
            "Application-Format-Qual",
            new Object[] { "%1$s %2$s",
                SpecialCommandIds.ARAPP_APPLIC_2_FMT_QUAL,
                "Converts an internal representation of a qualifier into a qualification String from the indicated VUI." });
    applicationCommands
        .put(
            "Application-Format-Qual-Filter",
            new Object[] { "%1$s %2$s",
                SpecialCommandIds.ARAPP_APPLIC_2_FMT_QUAL_FLTR,
                "Converts an internal representation of a qualifier from a filter Run If into a qualification String." });
    applicationCommands
        .put(
            "Application-Format-Qual-SField",
            new Object[] { "%1$s %2$s %3$s",
                SpecialCommandIds.ARAPP_APPLIC_2_FMT_QUAL_SFLD,
                "Converts an internal representation of a qualifier from a Set Fields or Push Fields filter action into a qualification String." });
    applicationCommands
        .put(
            "Application-Format-Val-SField",
            new Object[] { "%1$s %2$s %3$s %4$s",
                SpecialCommandIds.ARAPP_APPLIC_2_FMT_VAL_SFLD,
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
                SpecialCommandIds.ARAPP_APPLIC_2_QUAL_L,
                "For the indicated VUI, converts a qualification String with labels into an internal representation." });
    applicationCommands
        .put(
            "Application-Format-Qual-L",
            new Object[] { "%1$s %2$s %3$s",
                SpecialCommandIds.ARAPP_APPLIC_2_FMT_QUAL_L,
                "Converts an internal representation of a qualifier into a qualification String using labels." });
    applicationCommands
        .put(
            "Application-Map-Names-To-Ids-L",
            new Object[] { "%1$s %2$s %3$s",
                SpecialCommandIds.ARAPP_APPLIC_2_NAME_TO_ID_L,
                "For the indicated VUI, maps the labels of the fields or keywords in the String to an internal ID representation." });
    applicationCommands
        .put(
            "Application-Map-Ids-To-Names-L",
            new Object[] { "%1$s %2$s %3$s",
                SpecialCommandIds.ARAPP_APPLIC_2_ID_TO_NAME_L,
                "For the indicated VUI, maps the IDs of the fields or keywords in the String to a name representation using labels. If the field label is blank, the database name will be used." });
    applicationCommands
        .put(
            "Application-Format-Qual-ID",
            new Object[] { "%1$s %2$s",
                SpecialCommandIds.ARAPP_APPLIC_2_FMT_QUAL_ID,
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
              SpecialCommandIds.ARAPP_APPLIC_2_GET_FORM_ALIAS,
              "Retrieves the appropriate form alias for the specified form and VUI. If you do not include a VUI, the default VUI is used." });

      applicationCommands.put(
          "Application-Get-Form-Name",
          new Object[] { "%1$s %2$s",
              SpecialCommandIds.ARAPP_APPLIC_2_GET_FORM_NAME,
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
      applicationCommands.put("Application-Get-Locale-VuiID", new Object[] {"", SpecialCommandIds.ARAPP_APPLIC_2_GET_LOCALE_VUIID });
      applicationCommands.put("Application-Parse-Qual-SField-L", new Object[] {"", SpecialCommandIds.ARAPP_APPLIC_2_QUAL_SFIELDS_L });
 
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
      Session previousSession = session;
      // The field is cleared before removeServer is called, so this object no longer points to the
      // session while the session removes it.
      setSession(null); // First remove the reference
      previousSession.removeServer(ARServerUser.this);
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
      
      getApiRecorder().stop();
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
            m_logInterface.log(statusInfo.getMessageText());
          } else if (m_loggingInfo != null) {
            if (m_loggingInfo.log(statusInfo.getMessageText())) {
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

    
    /**
     * Attempts to verify the user against the server.
     * @exception ARException thrown if the application fails to verify the user against the server.
     */
    public void verifyUser() throws ARException
    {
        getApiRecorder().recordCall("ARVerifyUser", "ver");
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		if (proxy instanceof ProxyJRpc) {
        			((ProxyJRpc) proxy).ARVerifyUser(this);
        		} else {
        			proxy.ARVerifyUser(this);
        		}
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARVerifyUser(this);
        	}
        } finally {
            m_isUserVerified = true;
            getApiRecorder().recordResult(getLastStatus(), this);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Creates a BMC Remedy Action Request System form.
     * @param formObject The form object to create.
     * @throws ARException thrown if the application fails to create the BMC Remedy Action Request System form.
     */
    public void createForm(Form formObject) throws ARException
    {
        createForm(formObject, null, null);
    }

    /**
     * Creates a BMC Remedy Action Request System form.
     * @param formObject The form object to create.
     * @param userOwner User owner of the form.
     * @throws ARException thrown if the application fails to create the BMC Remedy Action Request System form.
     */
    public void createForm(Form formObject, String userOwner) throws ARException
    {
        createForm(formObject, userOwner, null);
    }

    /**
     * Creates a BMC Remedy Action Request System form.
     * @param formObject The form object to create.
     * @param userOwner User owner of the form.
     * @param mergeOption Merge option.
     * @throws ARException thrown if the application fails to create the BMC Remedy Action Request System form.
     */
    void createForm(Form formObject, String userOwner, String mergeOption) throws ARException
    {
        getApiRecorder().recordCall("ARCreateForm", "cs", formObject, userOwner, mergeOption);
        formObject.calculateChangeFlagsOnSet();
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARCreateForm(this, formObject, userOwner, mergeOption);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARCreateForm(this, formObject);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        formObject.resetChangeFlags();
    }

    /**
     * Deletes the specified BMC Remedy Action Request System form.
     * @param name The form to be deleted.
     * @param mergeOption Merge option.
     * @throws ARException thrown if the application fails to delete the BMC Remedy Action Request System form.
     */
    public void deleteForm(String name, int mergeOption) throws ARException
    {
        deleteForm(name, mergeOption, null, null);
    }

    /**
     * Deletes the specified BMC Remedy Action Request System form.
     * @param name The form to be deleted.
     * @param mergeOption Merge option.
     * @param customMessage Custom message.
     * @throws ARException thrown if the application fails to delete the BMC Remedy Action Request System form.
     */
    public void deleteForm(String name, int mergeOption, String customMessage) throws ARException
    {
        deleteForm(name, mergeOption, customMessage, null);
    }

    /**
     * Deletes the specified BMC Remedy Action Request System form.
     * @param name The form to be deleted.
     * @param mergeOption Merge option.
     * @param customMessage Custom message.
     * @param attachedFormName Attached form name.
     * @throws ARException thrown if the application fails to delete the BMC Remedy Action Request System form.
     */
    void deleteForm(String name, int mergeOption, String customMessage, String attachedFormName) throws ARException
    {
        getApiRecorder().recordCall("ARDeleteForm", "ds", name, mergeOption, customMessage, attachedFormName);
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARDeleteForm(this, name, mergeOption, customMessage, attachedFormName);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARDeleteForm(this, name, mergeOption);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves definition information about a BMC Remedy Action Request System form.
     * @param name The name of the BMC Remedy Action Request System form to retrieve.
     * @return Form
     * @throws ARException thrown if the application fails to retrieve the BMC Remedy Action Request System form.
     */
    public Form getForm(String name) throws ARException
    {
        return getForm(name, null);
    }

    /**
     * Retrieves definition information about a BMC Remedy Action Request System form.
     * @param name The name of the BMC Remedy Action Request System form to retrieve.
     * @param criteria specifies which parts of the form to retrieve.
     * @return Form
     * @throws ARException thrown if the application fails to retrieve the BMC Remedy Action Request System form.
     */
    public Form getForm(String name, FormCriteria criteria) throws ARException
    {
        getApiRecorder().recordCall("ARGetForm", "gs", name);
        
        Form form = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		form = ((ProxyJRpc) proxy).ARGetForm(this, name, criteria);
        	} else if (isProxy(proxy)) {
        		form = ((Proxy) proxy).ARGetForm(this, name, criteria);
        	}
        } finally {
            getApiRecorder().recordResult(getLastStatus(), form);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        form.setName(name);
        form.resetChangeFlags();
        form.calculateHashCodeOnGet(criteria);
        
        return form;
    }

    /**
     * Updates the specified BMC Remedy Action Request System form.
     * @param fm The form object to be set.
     * @throws ARException thrown if the application fails to update the BMC Remedy Action Request System form.
     */
    public void setForm(Form fm) throws ARException
    {
        setForm(fm, null, null);
    }

    /**
     * Updates the specified BMC Remedy Action Request System form.
     * @param fm The form object to be set.
     * @param userOwner User owner of the form.
     * @throws ARException thrown if the application fails to update the BMC Remedy Action Request System form.
     */
    public void setForm(Form fm, String userOwner) throws ARException
    {
        setForm(fm, userOwner, null);
    }

    /**
     * Updates the specified BMC Remedy Action Request System form.
     * @param fm The form object to be set.
     * @param userOwner User owner of the form.
     * @param mergeOption Merge option.
     * @throws ARException thrown if the application fails to update the BMC Remedy Action Request System form.
     */
    void setForm(Form fm, String userOwner, String mergeOption) throws ARException
    {
        getApiRecorder().recordCall("ARSetForm", "ss", fm, userOwner, mergeOption);
        fm.calculateChangeFlagsOnSet();
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARSetForm(this, fm, userOwner, mergeOption);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARSetForm(this, fm);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        fm.resetChangeFlags();
    }

    /**
     * Retrieves a list of the names of all accessible BMC Remedy Action Request System forms.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm() throws ARException
    {
        return getListForm(0L);
    }

    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System display-only forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListDisplayOnlyForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1030));
    }
   
    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System view forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListViewForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1027));
    }
   
   
    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System vendor forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListVendorForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1032));
    }
   
    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System join forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListJoinForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1026));
    }
   
    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System regular forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListRegularForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1025));
    }
   
    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1024));
    }


    /**
     * Retrieves a list of the names of accessible BMC Remedy Action Request System forms of the specified object List type.
     * Uplink (4) and downlink (5) types need a candidate form name and are rejected here.
     * @param changedSince Timestamp since the object was last changed
     * @param objectListType List type.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm(long changedSince, int objectListType) throws ARException
    {
        if (objectListType == 4 ||
            objectListType == 5) {
            throw new IllegalArgumentException("To find uplink/downlink forms, the candidate form name must be supplied.");
        }
        return getListForm(changedSince, objectListType, null);
    }

    /**
     * Retrieves a list of the names of accessible BMC Remedy Action Request System forms of the specified object List type and form name.
     * @param changedSince Timestamp since the object was last changed
     * @param objectListType List type.
     * @param objectCandidate Candidate.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm(long changedSince, int objectListType, String objectCandidate) throws ARException
    {
        return getListForm(changedSince, objectListType, objectCandidate, null);
    }

    /**
     * Retrieves a list of the names of accessible BMC Remedy Action Request System forms of the specified object List type, form name, and field IDs.
     * @param changedSince Timestamp since the object was last changed
     * @param objectListType List type.
     * @param objectCandidate Candidate.
     * @param idArray List of field IDs.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm(long changedSince, int objectListType, String objectCandidate, int[] idArray) throws ARException
    {
        return getListForm(changedSince, objectListType, objectCandidate, idArray, null);
    }

    /**
     * Retrieves a list of the names of accessible BMC Remedy Action Request System forms of the specified object List type, form name, field IDs, and properties.
     * @param changedSince Timestamp since the object was last changed
     * @param objectListType List type; values above 1024 carry an offset of 1024.
     * @param objectCandidate Candidate.
     * @param idArray List of field IDs.
     * @param properties Object property qualifier.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm(long changedSince, int objectListType, String objectCandidate, int[] idArray, ObjectPropertyMap properties) throws ARException
    {
        int type = objectListType;
        boolean offset = false;
        if (objectListType > 1024) {
            offset = true;
            type = objectListType - 1024;
        }
        if (getApiRecorder().isRecording()) {
            if (objectCandidate != null) {
                getApiRecorder().recordCall("ARGetListForm", "gls", changedSince, type, offset, objectCandidate, idArray, properties);
            } else {
                getApiRecorder().recordCall("ARGetListForm", "gls", changedSince, type, offset, idArray, properties);
            }
        }
        
        List<String> list = null;
        ApiProxyI proxy = null;
        try 
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		list = ((ProxyJRpc) proxy).ARGetListForm(this, changedSince, objectListType, objectCandidate, idArray, properties);
        	} else if (isProxy(proxy)) {
        		list = ((Proxy) proxy).ARGetListForm(this, changedSince, objectListType, objectCandidate, idArray, properties);
        	}
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return list;
    }

    /**
     * Returns the forms together with their aliases.
     * @param changedSince Timestamp since the object was last changed
     * @param mask List type.
     * @param formName Form name.
     * @param idArray List of field IDs.
     * @param realmQualifier Realm qualifier.
     * @return List<FormAliasInfo>
     * @throws ARException thrown when errors occur.
     */
    public List<FormAliasInfo> getListFormAliases(long changedSince, int mask, String formName, int[] idArray, String realmQualifier) throws ARException
    {
        if (getApiRecorder().isRecording()) {
            if (formName != null) {
                getApiRecorder().recordCall("ARGetListFormWithAlias", "glsa", changedSince, mask, formName, idArray, realmQualifier);
            } else {
                getApiRecorder().recordCall("ARGetListFormWithAlias", "glsa", changedSince, mask, idArray, realmQualifier);
            }
        }
        
        List<FormAliasInfo> list = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		list = ((ProxyJRpc) proxy).ARGetListFormWithAlias(this, changedSince, mask, formName, idArray, realmQualifier);
        	} else if (isProxy(proxy)) {
        		list = ((Proxy) proxy).ARGetListFormWithAlias(this, changedSince, mask, formName, idArray, realmQualifier);
        	}
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        return list;
    }

    /**
     * Returns the form objects matching the given list type.
     * @param changedSince Timestamp since the object was last changed
     * @param mask List type.
     * @param formName Form name.
     * @param idArray List of field IDs.
     * @param objectPropertyQualifier specifies which parts of the forms to retrieve.
     * @return List<Form>
     * @throws ARException thrown when errors occur.
     */
    public List<Form> getListFormObjects(long changedSince, int mask, String formName, int[] idArray, FormCriteria objectPropertyQualifier) throws ARException
    {
        int listType = mask;
        boolean offset = false;
        if (mask > 1024) {
            listType = mask - 1024;
            offset = true;
        }
        if (getApiRecorder().isRecording()) {
            getApiRecorder().recordCall("ARGetListFormObjects", "gms", changedSince, listType, offset, idArray);
        }
        
        List<Form> list = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		list = ((ProxyJRpc) proxy).ARGetListFormObjects(this, changedSince, mask, formName, idArray, objectPropertyQualifier);
        	} else if (isProxy(proxy)) {
        		list = ((Proxy) proxy).ARGetListFormObjects(this, changedSince, mask, formName, idArray, objectPropertyQualifier);
        	}
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        if (list == null) {
            return null;
        }
        
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i) != null) {
                list.get(i).resetChangeFlags();
                list.get(i).calculateHashCodeOnGet(objectPropertyQualifier);
            }
        }
        
        return list;
    }

    /**
     * Deletes fields from a BMC Remedy Action Request System form.
     * @param schema The form from which the fields are to be deleted.
     * @param fieldIds List of field IDs to be deleted.
     * @param otherFieldsOutsideListDeleteOption Delete option.
     * @throws ARException thrown if the application fails to delete fields from the form.
     */
    public void deleteFields(String schema, int[] fieldIds, int otherFieldsOutsideListDeleteOption) throws ARException
    {
        getApiRecorder().recordCall("ARDeleteMultipleFields", "dmsf", schema, fieldIds, otherFieldsOutsideListDeleteOption);
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARDeleteMultipleFields(this, schema, fieldIds, otherFieldsOutsideListDeleteOption);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARDeleteMultipleFields(this, schema, fieldIds, otherFieldsOutsideListDeleteOption);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves candidate fields that can be used to create view fields in a BMC Remedy Action Request System form.
     * @param schema The form to which the candidate fields are associated.
     * @return List<ExtFieldCandidatesInfo>
     * @throws ARException thrown when errors occur.
     */
    public List<ExtFieldCandidatesInfo> getListViewFormFieldCandidates(String schema) throws ARException
    {
        getApiRecorder().recordCall("ARGetMultipleExtFieldCandidates", "gmxfc", schema);
        
        List<ExtFieldCandidatesInfo> candidatesInfo = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		candidatesInfo = ((ProxyJRpc) proxy).ARGetMultipleExtFieldCandidates(this, new Object[] { Integer.valueOf(3), new Object[]{schema} });
        	} else if (isProxy(proxy)) {
        		candidatesInfo = ((Proxy) proxy).ARGetMultipleExtFieldCandidates(this, new Object[] { Integer.valueOf(3), new Object[]{schema} });
        	}
        } finally {
           ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        getApiRecorder().recordResult(getLastStatus(), candidatesInfo);
        
        return candidatesInfo;
    }

    /**
     * Retrieves candidate fields that can be used to create vendor fields in a BMC Remedy Action Request System form.
     * @param schema The form to which the candidate fields are associated.
     * @param vendorName The vendor name  that identifies the vendor form.
     * @return List<ExtFieldCandidatesInfo>
     * @throws ARException thrown when errors occur.
     */
    public List<ExtFieldCandidatesInfo> getListVendorFormFieldCandidates(String schema, String vendorName) throws ARException
    {
        getApiRecorder().recordCall("ARGetMultipleExtFieldCandidates", "gmxfc", schema, vendorName);
        
        List<ExtFieldCandidatesInfo> candidatesInfo = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		candidatesInfo = ((ProxyJRpc) proxy).ARGetMultipleExtFieldCandidates(this, new Object[] { Integer.valueOf(5), new Object[]{schema, vendorName} });
        	} else if (isProxy(proxy)) {
        		candidatesInfo = ((Proxy) proxy).ARGetMultipleExtFieldCandidates(this, new Object[] { Integer.valueOf(5), new Object[]{schema, vendorName} });
        	}
        } finally {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        getApiRecorder().recordResult(getLastStatus(), candidatesInfo);
        
        return candidatesInfo;
    }

    /**
     * Retrieves a list of candidate forms from which a view form or vendor form can be created.
     * @param obtype Type of object.
     * @return List<ExtFormCandidatesInfo>
     * @throws ARException thrown when errors occur.
     */
    public List<ExtFormCandidatesInfo> getListExtFormCandidates(int obtype) throws ARException
    {
        getApiRecorder().recordCall("ARGetListExtFormCandidates", "glxsc", obtype);
        
        List<ExtFormCandidatesInfo> candidatesInfo = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		candidatesInfo = ((ProxyJRpc) proxy).ARGetListExtFormCandidates(this, obtype);
        	} else if (isProxy(proxy)) {
        		candidatesInfo = ((Proxy) proxy).ARGetListExtFormCandidates(this, obtype);
        	}
        } finally {
           ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        getApiRecorder().recordResult(getLastStatus(), candidatesInfo);
        
        return candidatesInfo;
    }

    /**
     * Creates the specified BMC Remedy Action Request System container.
     * @param object The container to create.
     * @throws ARException thrown when errors occur.
     */
    public void createContainer(Container object) throws ARException
    {
        createContainer(object, false);
    }

    /**
     * Creates the specified BMC Remedy Action Request System container.
     * @param object The container to create.
     * @param newContainerID Whether the container gets a new container ID.
     * @throws ARException thrown when errors occur.
     */
    public void createContainer(Container object, boolean newContainerID) throws ARException
    {
        createContainer(object, newContainerID, null, null);
    }

    /**
     * Creates the specified BMC Remedy Action Request System container.
     * @param object The container to create.
     * @param newContainerID Whether the container gets a new container ID.
     * @param mergeType Merge type.
     * @throws ARException thrown when errors occur.
     */
    public void createContainer(Container object, boolean newContainerID, String mergeType) throws ARException
    {
        createContainer(object, newContainerID, mergeType, null);
    }

    /**
     * Creates the specified BMC Remedy Action Request System container.
     * @param object The container to create.
     * @param newContainerID Whether the container gets a new container ID.
     * @param mergeType Merge type.
     * @param propList Property list.
     * @throws ARException thrown when errors occur.
     */
    void createContainer(Container object, boolean newContainerID, String mergeType, String propList) throws ARException
    {
        getApiRecorder().recordCall("ARCreateContainer", "cco", object, newContainerID, mergeType, propList);
        object.calculateChangeFlagsOnSet();
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARCreateContainer(this, object, newContainerID, mergeType, propList);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARCreateContainer(this, object, newContainerID);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        object.resetChangeFlags();
    }

    /**
     * Deletes a container from BMC Remedy Action Request System.
     * @param name The name of the container to delete.
     * @param deleteOption Delete option.
     * @throws ARException thrown when errors occur.
     */
    public void deleteContainer(String name, int deleteOption) throws ARException
    {
        deleteContainer(name, deleteOption, null, null);
    }

    /**
     * Deletes a container from BMC Remedy Action Request System.
     * @param name The name of the container to delete.
     * @param deleteOption Delete option.
     * @param arg1 Additional argument passed to the server.
     * @throws ARException thrown when errors occur.
     */
    public void deleteContainer(String name, int deleteOption, String arg1) throws ARException
    {
        deleteContainer(name, deleteOption, arg1, null);
    }

    /**
     * Deletes a container from BMC Remedy Action Request System.
     * @param name The name of the container to delete.
     * @param deleteOption Delete option.
     * @param arg1 Additional argument passed to the server.
     * @param arg2 Additional argument passed to the server.
     * @throws ARException thrown when errors occur.
     */
    void deleteContainer(String name, int deleteOption, String arg1, String arg2) throws ARException
    {
        getApiRecorder().recordCall("ARDeleteContainer", "dco", name, deleteOption, arg1, arg2);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARDeleteContainer(this, name, deleteOption, arg1, arg2);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARDeleteContainer(this, name, deleteOption);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves the property information about a container.
     * @param containerName The name of the container to retrieve.
     * @return Container
     * @throws ARException thrown when errors occur.
     */
    public Container getContainer(String containerName) throws ARException
    {
        return getContainer(containerName, null);
    }

    /**
     * Retrieves the property information about a container.
     * @param containerName The name of the container to retrieve.
     * @param objectPropertyQualifier Object property qualifier.
     * @return Container
     * @throws ARException thrown when errors occur.
     */
    public Container getContainer(String containerName, ContainerCriteria objectPropertyQualifier) throws ARException
    {
        getApiRecorder().recordCall("ARGetContainer", "gco", containerName);
        
        Container container = null;
        
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		container = ((ProxyJRpc) proxy).ARGetContainer(this, containerName, objectPropertyQualifier);
        	} else if (isProxy(proxy)) {
        		container = ((Proxy) proxy).ARGetContainer(this, containerName, objectPropertyQualifier);
        	}
        } finally {
           getApiRecorder().recordResult(getLastStatus(), container);
           ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        if (container != null) {
            container.setName(containerName);
            container.calculateHashCodeOnGet(objectPropertyQualifier);
        }
        
        return container;
    }

    /**
     * Updates the specified BMC Remedy Action Request System container, preserving its container ID.
     * @param object The container to modify.
     * @throws ARException thrown when errors occur.
     */
    public void setContainer(Container object) throws ARException
    {
        setContainer(object, false);
    }

    /**
     * Updates the specified BMC Remedy Action Request System container.
     * @param object The container to modify.
     * @param newContainerID Whether the container gets a new container ID.
     * @throws ARException thrown when errors occur.
     */
    public void setContainer(Container object, boolean newContainerID) throws ARException
    {
        setContainer(object, newContainerID, null, null);
    }

    /**
     * Updates the specified BMC Remedy Action Request System container.
     * @param object The container to modify.
     * @param newContainerID Whether the container gets a new container ID.
     * @param changeDiary Change diary.
     * @throws ARException thrown when errors occur.
     */
    public void setContainer(Container object, boolean newContainerID, String changeDiary) throws ARException
    {
        setContainer(object, newContainerID, changeDiary, null);
    }

    /**
     * Updates the specified BMC Remedy Action Request System container.
     * @param object The container to modify.
     * @param newContainerID Whether the container gets a new container ID.
     * @param changeDiary Change diary.
     * @param propList Property list.
     * @throws ARException thrown when errors occur.
     */
    void setContainer(Container object, boolean newContainerID, String changeDiary, String propList) throws ARException
    {
        getApiRecorder().recordCall("ARSetContainer", "sco", object, newContainerID, changeDiary, propList);
        object.calculateChangeFlagsOnSet();
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARSetContainer(this, object, newContainerID, changeDiary, propList);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARSetContainer(this, object, newContainerID);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        object.resetChangeFlags();
    }

    /**
     * List of container names
     * @param changedSince Timestamp since the object was last changed
     * @param containerRefList Container types.
     * @param includeHidden Whether hidden containers are included.
     * @param owners List<ContainerOwner> of owners of the containers to be returned
     * @param propQual Object property qualifier.
     * @return List<String> of container names.
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListContainer(long changedSince, int[] containerRefList,
                                         boolean includeHidden,
                                         List<ContainerOwner> owners,
                                         ObjectPropertyMap propQual) throws ARException
    {
        getApiRecorder().recordCall("ARGetListContainer", "glco", changedSince, containerRefList, includeHidden, owners, propQual);
        
        List<ContainerListInfo> containerListInfo = null;
        List<String> containerNames = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		containerListInfo = ((ProxyJRpc) proxy).ARGetListContainer(this, changedSince, containerRefList, includeHidden, owners, propQual);
        	} else if (isProxy(proxy)) {
        		containerListInfo = ((Proxy) proxy).ARGetListContainer(this, changedSince, containerRefList, includeHidden, owners, propQual);
        	}
        	containerNames = new ArrayList<String>(containerListInfo.size());
            for (int i = 0; i < containerListInfo.size(); i++)
                containerNames.add(containerListInfo.get(i).getKey());
        } finally {
            getApiRecorder().recordResult(getLastStatus(), containerNames);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return containerNames;
    }

    /**
     * List of container objects
     * @param changedSince Timestamp since the object was last changed
     * @param containerRefList Container types.
     * @param includeHidden Whether hidden containers are included.
     * @param owners List<ContainerOwner> of owners of the containers to be returned
     * @param propQual Object property qualifier.
     * @param objectPropertyQualifier specifies which parts of the containers to retrieve
     * @return List<Container>
     * @throws ARException thrown when errors occur.
     */
    public List<Container> getListContainerObjects(long changedSince, int[] containerRefList,
                                                  boolean includeHidden,
                                                  List<ContainerOwner> owners,
                                                  ObjectPropertyMap propQual,
                                                  ContainerCriteria objectPropertyQualifier) throws ARException
    {
        getApiRecorder().recordCall("ARGetListContainerObjects", "glco", changedSince, containerRefList, includeHidden, owners, propQual, objectPropertyQualifier);
        
        List<Container> containerList = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		containerList = ((ProxyJRpc) proxy).ARGetListContainerObjects(this, changedSince, containerRefList, includeHidden, owners, propQual, objectPropertyQualifier);
        	} else if (isProxy(proxy)) {
        		containerList = ((Proxy) proxy).ARGetListContainerObjects(this, changedSince, containerRefList, includeHidden, owners, propQual, objectPropertyQualifier);
        	}
        } finally {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        getApiRecorder().recordResult(getLastStatus(), containerList);
        
        if (containerList == null || containerList.isEmpty()) {
            return containerList;
        }
        
        Iterator<Container> iter = containerList.iterator();
        while (iter.hasNext()) {
        	Container c = iter.next();
            if (c != null) {
             c.calculateHashCodeOnGet(objectPropertyQualifier);
            }
        }
        
        return containerList;
    }

    /**
     * Retrieves container definitions and properties for a specified list of containers.
     * @param containerName Names of the containers to retrieve.
     * @return List<Container>
     * @throws ARException thrown when errors occur.
     */
    public List<Container> getListContainerObjects(List<String> containerName) throws ARException
    {
        getApiRecorder().recordCall("ARGetMultipleContainerObjects", "gmco", containerName);
                
        List<Container> containerList = null;
        ContainerCriteria criteria = new ContainerCriteria();
        criteria.setRetrieveAll(true);
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		containerList = ((ProxyJRpc) proxy).ARGetMultipleContainerObjects(this, 0, containerName, true, null, null, null, criteria);
        	} else if (isProxy(proxy)) {
        		containerList = ((Proxy) proxy).ARGetMultipleContainerObjects(this, 0, containerName, true, null, null, null, criteria);
        	}
        } finally {
            getApiRecorder().recordResult(getLastStatus(), containerList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        if (containerList == null || containerList.isEmpty()) {
            return containerList;
        }
        
        Iterator<Container> iter = containerList.iterator();
        while (iter.hasNext()) 
        {
        	Container c = iter.next();
            if (c != null) {
            	c.calculateHashCodeOnGet(criteria);
            }
        }
        
        return containerList;
    }
    
    /**
     * Retrieves the content items of a BMC Remedy Action Request System menu.
     * @param menu BMC Remedy Action Request System menu.
     * @return List<MenuItem>
     * @throws ARException thrown when errors occur.
     */
    public List<MenuItem> expandMenu(Menu menu) throws ARException
    {
        return expandMenu(menu, null, null);
    }

    /**
     * Retrieves the content items of a BMC Remedy Action Request System menu.
     * @param menu BMC Remedy Action Request System menu.
     * @param menuItemBeg Start item.
     * @param menuItemEnd End item.
     * @return List<MenuItem>
     * @throws ARException thrown when errors occur.
     */
    public List<MenuItem> expandMenu(Menu menu, Entry menuItemBeg, Entry menuItemEnd) throws ARException
    {
        return(expandMenu(menu, menuItemBeg, menuItemEnd, 0, null));
    }

    /**
     * Retrieves the content items of a BMC Remedy Action Request System menu.
     * List menus return their own content without contacting the server.
     * @param menu BMC Remedy Action Request System menu.
     * @param menuItemBeg Start item.
     * @param menuItemEnd End item.
     * @param max Maximum number.
     * @param numItems Receives the number of items.
     * @return List<MenuItem>
     * @throws ARException thrown when errors occur.
     */
    public List<MenuItem> expandMenu(Menu menu, Entry menuItemBeg, Entry menuItemEnd, int max, OutputInteger numItems) throws ARException
    {
        if (getApiRecorder().isRecording()) {
            if (menu instanceof ServerSideMenu) {
                String server = ((ServerSideMenu) menu).getServer();
                getApiRecorder().recordCall("ARExpandMenu", "ec", menu, menuItemBeg, menuItemEnd, 0, server, "");
            } else {
                getApiRecorder().recordCall("ARExpandMenu", "ec", menu);
            }
        }
        
        List<MenuItem> ret = null;
        ApiProxyI proxy = null;
        try
        {
            if (menu instanceof ListMenu)
                ret = menu.getContent();
            else
            {
            	proxy = ProxyManager.getProxyManager().getProxy(this);
	        	if (isProxyJRpc(proxy)) {
	        		ret = ((ProxyJRpc) proxy).ARExpandMenu(this, menu, menuItemBeg, menuItemEnd, max, numItems);
	        	} else if (isProxy(proxy)) {
	        		ret = ((Proxy) proxy).ARExpandMenu(this, menu, menuItemBeg, menuItemEnd);
	        	}
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), ret);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return ret;
    }

    /**
     * Retrieves the content items of the named BMC Remedy Action Request System menu.
     * @param menuName Name of the menu to expand.
     * @return List<MenuItem>
     * @throws ARException thrown when errors occur.
     */
    public List<MenuItem> expandMenu(String menuName) throws ARException
    {
        return expandMenu(menuName, null, null);
    }

    /**
     * Retrieves the content items of the named BMC Remedy Action Request System menu.
     * @param menuName Name of the menu to expand.
     * @param menuItemBeg Start item.
     * @param menuItemEnd End item.
     * @return List<MenuItem>
     * @throws ARException thrown when errors occur.
     */
    public List<MenuItem> expandMenu(String menuName, Entry menuItemBeg, Entry menuItemEnd) throws ARException
    {
        MenuCriteria criteria = new MenuCriteria();
        criteria.setRetrieveAll(true);
        Menu menu = getMenu(menuName, criteria);
        return expandMenu(menu, menuItemBeg, menuItemEnd);
    }

    /**
     * Creates a BMC Remedy Action Request System menu.
     * @param menu The menu object to create.
     * @throws ARException thrown when errors occur.
     */
    public void createMenu(Menu menu) throws ARException
    {
        createMenu(menu, null, null);
    }

    /**
     * Creates a BMC Remedy Action Request System menu.
     * @param menu The menu object to create.
     * @param compareMode Compare menu modes.
     * @throws ARException thrown when errors occur.
     */
    public void createMenu(Menu menu, String compareMode) throws ARException
    {
        createMenu(menu, compareMode, null);
    }

    /**
     * Creates a BMC Remedy Action Request System menu.
     * @param menu The menu object to create.
     * @param compareMode Compare menu modes.
     * @param userOwner User owner.
     * @throws ARException thrown when errors occur.
     */
    void createMenu(Menu menu, String compareMode, String userOwner) throws ARException
    {
        getApiRecorder().recordCall("ARCreateMenu", "cc", menu, compareMode, userOwner);
        menu.calculateChangeFlagsOnSet();
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARCreateMenu(this, menu, compareMode, userOwner);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARCreateMenu(this, menu);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        menu.resetChangeFlags();
    }

    /**
     * Deletes a BMC Remedy Action Request System menu.
     * @param name The name of the menu to delete.
     * @param rebuildOption Delete option.
     * @throws ARException thrown when errors occur.
     */
    public void deleteMenu(String name, int rebuildOption) throws ARException
    {
        deleteMenu(name, rebuildOption, null, null);
    }

    /**
     * Deletes a BMC Remedy Action Request System menu.
     * @param name The name of the menu to delete.
     * @param rebuildOption Delete option.
     * @param compareMode Compare menu modes.
     * @throws ARException thrown when errors occur.
     */
    public void deleteMenu(String name, int rebuildOption, String compareMode) throws ARException
    {
        deleteMenu(name, rebuildOption, compareMode, null);
    }

    /**
     * Menu operations
     */
    
    void deleteMenu(
            String objectName,
            int deleteOption,
            String fieldName,
            String menuKeyword) throws ARException
    {
        // The recorder call is started first and ended in finally. Each startCall is therefore
        // paired with an endCall even when getProxy or the server call throws. The same shape is
        // used by the methods below.
        this.getApiRecorder().startCall("ARDeleteMenu", "dc", objectName, Integer.valueOf(deleteOption), fieldName, menuKeyword);

        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // The proxy type decides which signature is used. The Proxy path sends only objectName
            // and deleteOption, so fieldName and menuKeyword reach the server only through
            // ProxyJRpc.
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARDeleteMenu(this, objectName, deleteOption, fieldName, menuKeyword);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARDeleteMenu(this, objectName, deleteOption);
            }
        }
        finally {
            this.getApiRecorder().endCall(this.getLastStatus());
            // Every proxy taken from ProxyManager is handed back here, on failure as well as
            // success. If getProxy itself threw, proxy is still null at this point.
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves a Menu structure from this server.
     * 
     * @param objectName - the name of the menu to retrieve
     * @param criteria - Specification of the property fragments to return
     * 
     * @return The Menu object that was retrieved.
     * 
     * @throws ARException If an error occurs while attempting to load the Menu.
     */
    public Menu getMenu(
            String objectName, 
            MenuCriteria criteria) throws ARException
    {
        this.getApiRecorder().startCall("ARGetMenu", "gc", objectName);

        Menu menu = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                menu = ((ProxyJRpc)proxy).ARGetMenu(this, objectName, criteria);
            } else if (this.isProxy(proxy)) {
                menu = ((Proxy)proxy).ARGetMenu(this, objectName, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), menu);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Runs outside finally, so no hash is computed when the call throws. The hash is tied to
        // the criteria used for this retrieval.
        menu.calculateHashCodeOnGet(criteria);
        return menu;
    }

    /**
     * Updates a menu based on the specified Menu object.
     * 
     * @param menu - A Menu object that contains the new information for the menu to update.
     *            The name of the menu to update is contained in the Menu object.
     * 
     * @throws ARException If an error occurs while attempting to update the
     *             menu.
     */
    public void setMenu(Menu menu) throws ARException
    {
        // Both names are null, so the JRpc call carries no existing name or changed item.
        this.setMenu(menu, null, null);
    }

    /**
     * Updates a menu based on the specified Menu object.
     * 
     * @param menu - A Menu object that contains the new information for the menu to update.
     * @param existingMenuName - Specifies the name of the menu that is changed.
     * 
     * @throws ARException If an error occurs while attempting to update the
     *             menu.
     */
    public void setMenu(
            Menu menu, 
            String existingMenuName) throws ARException
    {
        // A null changedItemName means no field or keyword change is passed on.
        this.setMenu(menu, existingMenuName, null);
    }
    
    /**
     * setMenu call that passes through the change field 
     * for field and keyword if a dynamic menu is changed.
     * 
     * @param menu - A Menu object that contains the new information for the menu to update.
     * @param existingMenuName - Specifies the name of the menu that is changed.
     * @param changedItemName - Specifies the field / keyword name that is changed
     * 
     * @throws ARException If an error occurs while attempting to update the
     *             menu.
     */
    void setMenu(
            Menu menu, 
            String existingMenuName, 
            String changedItemName) throws ARException
    {
        this.getApiRecorder().startCall("ARSetMenu", "sc", menu, existingMenuName, changedItemName);
        // Change flags are calculated before the proxy is fetched, so they reflect the menu as
        // handed in. They are reset only after a normal return, so a failed set leaves them in
        // place for a retry.
        menu.calculateChangeFlagsOnSet();
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // Only ProxyJRpc receives existingMenuName and changedItemName. Proxy is given the
            // menu alone, so a rename or item change is carried only on the JRpc path.
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARSetMenu(this, menu, existingMenuName, changedItemName);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARSetMenu(this, menu);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        // Skipped when the call throws, which keeps the pending changes marked.
        menu.resetChangeFlags();
    }

    /**
     * Retrieves a list of menu names.
     * 
     * @param menuType - Specifies the type of menu entities to retrieve.
     * @param nameMatch - Specifies strings to select a subset of menu forms that match
     *            the specified strings. Use an asterisk (*) as the wildcard.
     * @param excludeMatch - Specifies strings to select a subset of menu forms that do
     *            not match the specified strings. Use an asterisk (*) as the
     *            wildcard. This parameter is used only if the nameMatch parameter
     *            is specified.
     * 
     * @return An array of String objects containing the names of the menus that fit
     *         the criteria.
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of menus.
     * 
     * @see #getListMenu(long, List, List, ObjectPropertyMap) 
     */
    public List<String> getListMenu(long menuType, List<String> nameMatch, List<String> excludeMatch) throws ARException
    {
        // Null filters means no subclass filtering is requested.
        return this.getListMenu(menuType, nameMatch, excludeMatch, null);
    }

    /**
     * Retrieves a list of menu names.
     *  
     * @param menuType - Specifies the type of menu entities to retrieve.
     * @param nameMatch - Specifies strings to select a subset of menu forms that match
     *            the specified strings. Use an asterisk (*) as the wildcard.
     * @param excludeMatch - Specifies strings to select a subset of menu forms that do
     *            not match the specified strings. Use an asterisk (*) as the
     *            wildcard. This parameter is used only if the nameMatch parameter
     *            is specified.
     * @param filters Server-side filtering for subclasses
     * 
     * @return An array of String objects containing the names of the menus that fit
     *         the criteria.
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of menu.
     */
    public List<String> getListMenu(long menuType, List<String> nameMatch, List<String> excludeMatch, ObjectPropertyMap filters) throws ARException
    {
        // The recorder receives the arguments as passed, including a null filters map.
        this.getApiRecorder().startCall("ARGetListMenu", "glc", Long.valueOf(menuType), nameMatch, excludeMatch, filters);
        List<String> rc = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                rc = ((ProxyJRpc)proxy).ARGetListMenu(this, menuType, nameMatch, excludeMatch, filters);
            } else if (this.isProxy(proxy)) {
                rc = ((Proxy)proxy).ARGetListMenu(this, menuType, nameMatch, excludeMatch, filters);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), rc);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return rc;
    }

    /**
     * Retrieves a list of Menu objects.
     * 
     * @param menuType - Specifies the type of menu entities to retrieve.
     * @param nameMatch - Specifies strings to select a subset of menu forms that match
     *            the specified strings. Use an asterisk (*) as the wildcard.
     * @param excludeMatch - Specifies strings to select a subset of menu forms that do
     *            not match the specified strings. Use an asterisk (*) as the
     *            wildcard. This parameter is used only if the nameMatch parameter
     *            is specified.
     * @param criteria - Specification of the object fragments to return
     * 
     * @return An array of Menu objects that fit the criteria
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of menus.
     */
    public List<Menu> getListMenuObjects(
            long menuType, 
            List<String> nameMatch, 
            List<String> excludeMatch, 
            MenuCriteria criteria) throws ARException
    {
        this.getApiRecorder().startCall("ARGetListMenuObjects", "gmc", Long.valueOf(menuType), nameMatch, excludeMatch);

        // criteria is defaulted after startCall, so in this overload the recorder never sees it. A
        // non-null criteria is needed both by the proxy call and by calculateHashCodeOnGet below.
        if (null == criteria)
        {
            criteria = new MenuCriteria();
        }
        
        List<Menu> menuObjectList = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                menuObjectList = ((ProxyJRpc)proxy).ARGetListMenuObjects(this, menuType, nameMatch, excludeMatch, criteria);
            } else if (this.isProxy(proxy)) {
                menuObjectList = ((Proxy)proxy).ARGetListMenuObjects(this, menuType, nameMatch, excludeMatch, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), menuObjectList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // A null list from the proxy is returned as null, not converted to an empty list.
        if (menuObjectList == null)
        {            
            return null;
        }
        
        for (int idx = 0; idx < menuObjectList.size(); idx++)
        {
            // Null entries are left in place and skipped. Each non-null menu comes back with
            // cleared change flags and a hash computed with the same criteria that was sent to the
            // server.
            if (menuObjectList.get(idx) != null)
            {
                menuObjectList.get(idx).resetChangeFlags();
                menuObjectList.get(idx).calculateHashCodeOnGet(criteria);
            }
        }
        
        return menuObjectList;
    }

    /**
     * Retrieves a list of Menu object values from this server.
     * 
     * @param menuType - The type of menu entities to retrieve.
     * @param realMatch - Name of objects to return, matching pattern. An asterisk (*)
     *            is a wildcard character.
     * @param criteria - Specification of the object fragments to return
     * 
     * @return An array of Menu objects that fit the criteria
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of menus.
     */
    public List<Menu> getListMenuObjects(
            long menuType, 
            List<String> realMatch,
            MenuCriteria criteria) throws ARException
    {
        // Unlike the four-argument overload, criteria is recorded as passed, possibly null, before
        // it is defaulted below.
        this.getApiRecorder().startCall("ARGetListMenuObjects", "gmc", Long.valueOf(menuType), realMatch, criteria);

        if (null == criteria)
        {
            criteria = new MenuCriteria();
        }
        
        ApiProxyI proxy = null;
        List<Menu> menuObjectList = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                menuObjectList = ((ProxyJRpc)proxy).ARGetListMenuObjects(this, menuType, realMatch, criteria);
            } else if (this.isProxy(proxy)) {
                menuObjectList = ((Proxy)proxy).ARGetListMenuObjects(this, menuType, realMatch, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), menuObjectList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        if (menuObjectList == null)
        {            
            return null;
        }
        
        for (int idx = 0; idx < menuObjectList.size(); idx++)
        {
            // Same post-processing as the four-argument overload. Null entries stay in the list
            // untouched.
            if (menuObjectList.get(idx) != null)
            {
                menuObjectList.get(idx).resetChangeFlags();
                menuObjectList.get(idx).calculateHashCodeOnGet(criteria);
            }
        }
        
        return menuObjectList;
    }
    
    /**
     * Creates a new field in an existing form in this server.
     * 
     * @param field - A Field object containing the value to use when creating the field. Upon
     *            successful completion, the key of the Field object
     *            is updated with the id of this new field.
     * @param partialCreate - Specifies whether partial objects should be allowed to be
     *            created.
     * 
     * @throws ARException If an error occurs while attempting to create the field.
     */
    public void createField(
            Field field, 
            boolean partialCreate) throws ARException
    {
        // The recorder receives the field before its display instance is replaced below.
        this.getApiRecorder().startCall("ARCreateField", "csf", field, Boolean.valueOf(partialCreate));
        
        Object v = ARTypeMgr.getInstance().ObjectToVariant(field.getDisplayInstance(), this);
        // The display instance makes a round trip: it becomes a variant, is fixed for the server,
        // and is turned back into a DisplayInstanceMap that replaces the field's own. The fixup's
        // result is not kept, so it has effect only through v. This happens before
        // calculateChangeFlagsOnSet, so the flags are computed on the replaced display instance.
        DisplayInstanceMap.fixDisplayPropsForAR("DisplayInstanceMap", v);
        field.setDisplayInstance(ARTypeMgr.getInstance().ObjectFromVariant(DisplayInstanceMap.class, v, this));
        // Flags are computed after the display instance is replaced, so they cover the converted
        // value.
        field.calculateChangeFlagsOnSet();
        ApiProxyI proxy = null;
        int fieldId = 0;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                fieldId = ((ProxyJRpc)proxy).ARCreateField(this, field, partialCreate);
            } else if (this.isProxy(proxy)) {
                fieldId = ((Proxy)proxy).ARCreateField(this, field, partialCreate);
            }
            // The key is built from the field's form and the ID returned by the server. It is
            // assigned only when the proxy call did not throw.
            field.setKey(new FieldKey(field.getForm(), fieldId));
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Reached only on success. A failed create leaves the change flags set.
        field.resetChangeFlags();
    }

    /**
     * This method is used to create multiple fields. The Fields will be sent
     * to the server in the order specified in the argument. This must be
     * taken into account when adding/creating inter-related fields.
     * 
     * @param fieldList - array of fields to create
     * 
     * @throws ARException
     */
    public void createMultipleFields(List<Field> fieldList) throws ARException
    {
        this.getApiRecorder().startCall("ARCreateMultipleField", "cmsf", fieldList);
        
        // Every field is converted and flagged before any request is sent, and the whole list then
        // goes to the server in one call, in the given order. If a conversion throws part way, the
        // earlier fields already hold converted display instances but the server is never
        // contacted.
        for (Field field : fieldList)
        {
            Object v = ARTypeMgr.getInstance().ObjectToVariant(field.getDisplayInstance(), this);
            DisplayInstanceMap.fixDisplayPropsForAR("DisplayInstanceMap", v);
            field.setDisplayInstance(ARTypeMgr.getInstance().ObjectFromVariant(DisplayInstanceMap.class, v, this));
            
            field.calculateChangeFlagsOnSet();
        }
        
        List<Integer> fieldIds = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                fieldIds = ((ProxyJRpc)proxy).ARCreateMultipleFields(this, fieldList);
            } else if (this.isProxy(proxy)) {
                fieldIds = ((Proxy)proxy).ARCreateMultipleFields(this, fieldList);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        for (int idx = 0; idx < fieldList.size(); idx++)
        {
            // Server-assigned IDs are paired with fields purely by index. fieldIds must be in the
            // same order as fieldList and at least as long. This loop runs only when the proxy
            // call returns normally. On an exception no field receives a key and every field keeps
            // its change flags.
            fieldList.get(idx).setKey(new FieldKey(fieldList.get(idx).getForm(), fieldIds.get(idx).intValue()));
            fieldList.get(idx).resetChangeFlags();
        }
    }

    /**
     * Deletes a field from an existing form in this server.
     * 
     * @param schemaName - Name of the form containing the field to delete
     * @param fieldId - Field to delete
     * @param deleteOption - Specifies if BMC Remedy AR System should perform all deletions
     *            (AR_ALL_OBJECTS), or the minimum (AR_OBJECT_DEFN_ONLY). Valid
     *            values are AR_ALL_OBJECTS and AR_OBJECT_DEFN_ONLY.
     * 
     * @throws ARException
     */
    public void deleteField(
            String schemaName, 
            int fieldId, 
            int deleteOption) throws ARException
    {
        this.getApiRecorder().startCall("ARDeleteField", "dsf", schemaName, Integer.valueOf(fieldId), Integer.valueOf(deleteOption));

        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARDeleteField(this, schemaName, fieldId, deleteOption);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARDeleteField(this, schemaName, fieldId, deleteOption);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves all parts of a field from this server.
     * 
     * @param schemaName - Name of the form containing the field to retrieve
     * @param fieldId - Field to retrieve
     * 
     * @throws ARException
     * 
     * @see #getField(String, int, FieldCriteria)
     */
    public Field getField(
            String schemaName, 
            int fieldId) throws ARException
    {
        // The criteria asks for every part of the field.
        FieldCriteria criteria = new FieldCriteria();
        criteria.setRetrieveAll(true);
        return this.getField(schemaName, fieldId, criteria);
    }
    
    /**
     * Retrieves parts of a field from this server.
     * Criteria is used with this method to determine the parts of the
     * Field that will be retrieved.
     * 
     * @param schemaName - Name of the form containing the field to retrieve
     * @param fieldId - Field to retrieve
     * @param criteria - Specification of the fragments of the object to return 
     * 
     * @return retrieved Field object
     * 
     * @throws ARException
     */
    public Field getField(
            String schemaName, 
            int fieldId, 
            FieldCriteria criteria) throws ARException
    {
        this.getApiRecorder().startCall("ARGetField", "gsf", schemaName, Integer.valueOf(fieldId));
        
        Field fieldObject = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                fieldObject = ((ProxyJRpc)proxy).ARGetField(this, schemaName, fieldId, criteria);
            } else if (this.isProxy(proxy)) {
                fieldObject = ((Proxy)proxy).ARGetField(this, schemaName, fieldId, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), fieldObject);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Post-processing runs only after a normal return. Change flags are cleared first, then
        // the display properties are converted back from the server form. The hash is computed
        // last so that it reflects the object as the caller receives it.
        fieldObject.resetChangeFlags();
        DisplayInstanceMap.fixARDisplayProps(fieldObject.getDisplayInstance());
        fieldObject.calculateHashCodeOnGet(criteria);
        return fieldObject;
    }

    /**
     * Updates an existing field in a form. This operation modifies only those properties
     * whose internal change flags are set. See ChangeFlags
     * for more information about change flag management.
     * 
     * @param field - A Field object that contains the field properties to use when modifying
     *            the existing field.
     * 
     * @see #getField(String, int, FieldCriteria)
     * 
     * @throws ARException If an error occurs while attempting to update the field.
     */
    public void setField(Field field) throws ARException
    {
        this.getApiRecorder().startCall("ARSetField", "ssf", field);
        // A null display instance is left alone. Only a present one is converted for the server.
        if (field.getDisplayInstance() != null)
        {
            Object v = ARTypeMgr.getInstance().ObjectToVariant(field.getDisplayInstance(), this);
            DisplayInstanceMap.fixDisplayPropsForAR("DisplayInstanceMap", v);
            field.setDisplayInstance(ARTypeMgr.getInstance().ObjectFromVariant(DisplayInstanceMap.class, v, this));
        }
        
        // Flags are computed after any conversion above, on the field as it will be sent.
        field.calculateChangeFlagsOnSet();
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARSetField(this, field);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARSetField(this, field);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Skipped when the call throws, so the unsent changes stay flagged.
        field.resetChangeFlags();
    }

    /**
     * Updates multiple fields in a form on this server.
     * 
     * @param fieldList - List of fields to update
     * 
     * @throws ARException If an error occurs while attempting to update the multiple fields.
     */
    public void setMultipleFields(List<Field> fieldList) throws ARException
    {
        this.getApiRecorder().startCall("ARSetMultipleFields", "smsf", fieldList);

        // All fields are converted and flagged first, then sent together in a single request.
        for (Field field : fieldList)
        {
            // A field without a display instance is sent as is. Only a present display instance
            // goes through the conversion round trip.
            if (field.getDisplayInstance() != null)
            {
                Object v = ARTypeMgr.getInstance().ObjectToVariant(field.getDisplayInstance(), this);
                DisplayInstanceMap.fixDisplayPropsForAR("DisplayInstanceMap", v);
                field.setDisplayInstance(ARTypeMgr.getInstance().ObjectFromVariant(DisplayInstanceMap.class, v, this));
            }
            
            field.calculateChangeFlagsOnSet();
        }

        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARSetMultipleFields(this, fieldList);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARSetMultipleFields(this, fieldList);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // only fields that were updated without error get their change flags reset
        for (int idx = 0; idx < fieldList.size(); idx++)
        {
            Field field = fieldList.get(idx);
            // Status entries are matched to fields by list position. getMultiLastStatus() must
            // therefore hold one ArStatusInfo per field, in the same order as fieldList. A field
            // whose entry reports an error keeps its change flags set, so a later
            // setMultipleFields call sends those properties again.
            if (!((ArStatusInfo) this.getMultiLastStatus().get(idx)).hasError())
            {
                field.resetChangeFlags();
            }
        }
    }

    /**
     * Retrieves a list of the field IDs in the specified form that match the specified criteria.
     *
     * @param schemaName - Name of the form from which to retrieve the IDs
     * @param fieldType - A bitmask that specifies the criteria by which to select the
     *            field IDs
     * @param fieldOption - Specifies criteria by which to select the field IDs
     * 
     * @return List of field IDs in the form that match the fieldType and fieldOption criteria
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list of field IDs.
     */
    public List<Integer> getListField(
            String schemaName, 
            int fieldType, 
            long fieldOption) throws ARException
    {
        // Null filters means no subclass filtering is requested.
        return getListField(schemaName, fieldType, fieldOption, null);
    }
    
    /**
     * Retrieves a list of the field IDs in the specified form that match the specified criteria.
     *
     * @param schemaName - Name of the form from which to retrieve the IDs
     * @param fieldType - A bitmask that specifies the criteria by which to select the
     *            field IDs
     * @param fieldOption - Specifies criteria by which to select the field IDs
     * @param filters filters to select particular subclasses
     * 
     * @return List of field IDs in the form that match the fieldType and fieldOption criteria
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list of field IDs.
     */
    public List<Integer> getListField(
            String schemaName, 
            int fieldType, 
            long fieldOption,
            ObjectPropertyMap filters) throws ARException
    {
        // The recorder receives fieldOption before fieldType, the reverse of the parameter order.
        this.getApiRecorder().startCall("ARGetListField", "glsf", schemaName, Long.valueOf(fieldOption), Integer.valueOf(fieldType), filters);

        List<Integer> rc = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                // Only ProxyJRpc is given filters. With Proxy, the field list is not filtered by
                // subclass on the server.
                rc = ((ProxyJRpc)proxy).ARGetListField(this, schemaName, fieldType, fieldOption, filters);
            } else if (this.isProxy(proxy)) {
                rc = ((Proxy)proxy).ARGetListField(this, schemaName, fieldType, fieldOption);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), rc);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return rc;
    }

    /**
     * Retrieves a list of Field object values from this server.
     * 
     * @param schemaName - the form to retrieve the fields from.
     * 
     * @return List of Field objects containing field information
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     */
    public List<Field> getListFieldObjects(String schemaName) throws ARException
    {
        // Uses a fixed fieldType of 511 and fieldOption 0. Through the three-argument overload, it
        // also uses a criteria that retrieves every part.
        return this.getListFieldObjects(schemaName, 511, 0L);
    }

    /**
     * Retrieves a list of Field object values from this server.
     * The fieldType is used to further limit the fields that are retrieved.
     * 
     * @param schemaName - the form to retrieve the fields from.
     * @param fieldType - an AR_FIELD_TYPE_* value to limit the types of fields that are to
     *            be returned.
     * 
     * @return List of Field objects containing field information
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     * 
     * @see #getListField(String, int, long)
     */
    public List<Field> getListFieldObjects(
            String schemaName, 
            int fieldType) throws ARException
    {
        // fieldOption 0 places no option restriction. The three-argument overload then supplies a
        // full-retrieval criteria.
        return this.getListFieldObjects(schemaName, fieldType, 0L);
    }
        
    /**
     * Retrieves a list of Field object values from this server.
     * 
     * @param schemaName - the schema to retrieve the fields from.
     * @param fieldType - an AR_FIELD_TYPE value to limit the types of fields that are to
     *            be returned.
     * @param fieldOption - Used to request specific kinds of fields for the specified schema.
     *            Can specify fields that are 'locked', 'unlocked', 'hidden',
     *            'non-hidden'. See the api documentation for how these flags
     *            work.
     * 
     * @return List of Field objects containing field information

     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     */
    public List<Field> getListFieldObjects(
            String schemaName, 
            int fieldType, 
            long fieldOption) throws ARException
    {
        // The criteria asks for every part of each field.
        FieldCriteria criteria = new FieldCriteria();
        criteria.setRetrieveAll(true);
        return this.getListFieldObjects(schemaName, fieldType, fieldOption, criteria);
    }
    
    /**
     * Retrieves a list of Field object values from this server.
     * Criteria is used with this method to determine the parts of the
     * Field that will be retrieved.
     * 
     * @param schema - the schema to retrieve the fields from.
     * @param fieldType - an AR_FIELD_TYPE value to limit the types of fields that are to
     *            be returned.  See the api documentation for how this flag works.
     * @param fieldOption - Used to request specific kinds of fields for the specified schema
     *            Can specify fields that are 'locked', 'unlocked', 'hidden',
     *            'non-hidden'. See the api documentation for how these flags
     *            work.
     * @param criteria - Specification of the fragments of the object to return
     * 
     * @return List of Field objects containing field information
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     */
    public List<Field> getListFieldObjects(
            String schema, 
            int fieldType, 
            long fieldOption,
            FieldCriteria criteria) throws ARException
    {
        // Recorded under the same call name as the ID-based overload, with fieldOption ahead of
        // fieldType.
        this.getApiRecorder().startCall("ARGetMultipleFields", "gmsf", schema, Long.valueOf(fieldOption), Integer.valueOf(fieldType));

        List<Field> fieldObjectList = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                fieldObjectList = ((ProxyJRpc)proxy).ARGetListFieldObjects(this, schema, fieldType, fieldOption, criteria);
            } else if (this.isProxy(proxy)) {
                fieldObjectList = ((Proxy)proxy).ARGetListFieldObjects(this, schema, fieldType, fieldOption, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), fieldObjectList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        if (fieldObjectList == null)
        {            
            return null;
        }
        
        // criteria is not defaulted here, so a null value reaches both the proxy and
        // calculateHashCodeOnGet. Null entries are skipped. Every non-null field has its flags
        // cleared and its hash computed with the same criteria.
        for (int idx = 0; idx < fieldObjectList.size(); idx++)
        {
            if (fieldObjectList.get(idx) != null)
            {
                fieldObjectList.get(idx).resetChangeFlags();
                fieldObjectList.get(idx).calculateHashCodeOnGet(criteria);
            }
        }
        
        return fieldObjectList;
    }

    /**
     * Retrieves all parts of the specified fields from this server.
     * 
     * @param schema - the schema to retrieve the fields from.
     * @param fieldIds - specifies the fields to return.
     * 
     * @return List of Field objects containing field information
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     * 
     * @see #getListFieldObjects(String, int[], FieldCriteria)
     */
    public List<Field> getListFieldObjects(
            String schema, 
            int fieldIds[]) throws ARException
    {
        // The criteria asks for every part of each requested field.
        FieldCriteria criteria = new FieldCriteria();
        criteria.setRetrieveAll(true);
        return this.getListFieldObjects(schema, fieldIds, criteria);
    }

    /**
     * Retrieves a list of Field object values from this server.
     * Criteria is used with this method to determine the parts of the
     * Field that will be retrieved.
     * 
     * @param schema - the schema to retrieve the fields from.
     * @param fieldIds - specifies the fields to return.
     * @param criteria - Specification of the fragments of the object to return
     * 
     * @return List of Field objects containing field information
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     */
    public List<Field> getListFieldObjects(
            String schema, 
            int fieldIds[],
            FieldCriteria criteria) throws ARException
    {
        // The recorder gets the fieldIds array but not the criteria.
        this.getApiRecorder().startCall("ARGetMultipleFields", "gmsf", schema, fieldIds);
        
        List<Field> fieldObjectList = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                fieldObjectList = ((ProxyJRpc)proxy).ARGetMultipleFields(this, schema, fieldIds, criteria);
            } else if (this.isProxy(proxy)) {
                fieldObjectList = ((Proxy)proxy).ARGetMultipleFields(this, schema, fieldIds, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), fieldObjectList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        if (fieldObjectList == null)
        {            
            return null;
        }
        
        // Same post-processing as the type-based overload. Null entries are skipped, and each
        // non-null field is hashed with the criteria used for the request.
        for (int idx = 0; idx < fieldObjectList.size(); idx++)
        {
            if (fieldObjectList.get(idx) != null)
            {
                fieldObjectList.get(idx).resetChangeFlags();
                fieldObjectList.get(idx).calculateHashCodeOnGet(criteria);
            }
        }
      
        return fieldObjectList;
    }

    /**
     * Creates a new view on a form.
     * 
     * @param view - Contains the information needed to create the view
     * 
     * @throws ARException If an error occurs while attempting to create the view.
     */
    public void createView(View view) throws ARException
    {
        this.getApiRecorder().startCall("ARCreateView", "cv", view);
        Object v = ARTypeMgr.getInstance().ObjectToVariant(view.getDisplayProperties(), this);
        // View display properties are wrapped in a two-element array with 0 first, whereas the
        // field paths pass the variant directly. The return value of the fixup is not kept and v
        // is converted back on the next line, so the fixup only has effect through changes made
        // inside v itself.
        DisplayInstanceMap.fixDisplayPropsForAR("DisplayPropertyMap", new Object[] { 0, v });
        view.setDisplayProperties(ARTypeMgr.getInstance().ObjectFromVariant(ViewDisplayPropertyMap.class, v, this));
        view.calculateChangeFlagsOnSet();
        int createdId = 0;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                createdId = ((ProxyJRpc)proxy).ARCreateView(this, view);
            } else if (this.isProxy(proxy)) {
                createdId = ((Proxy)proxy).ARCreateView(this, view);
            }
            view.setVUIId(createdId);
        }
        finally
        {
            // The recorded result is whatever VUI ID the view holds at this point. After success
            // that is the new ID. If the proxy throws, it is the ID the view carried before the
            // call, because setVUIId runs only after the proxy returns.
            this.getApiRecorder().endCall(this.getLastStatus(), Integer.valueOf(view.getVUIId()));
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Reached only on success. A failed create leaves the flags set.
        view.resetChangeFlags();
    }

    /**
     * Deletes an existing view from a form.
     * 
     * @param schemaName - The name of the form that contains the view to be deleted
     * @param viewId - The ID of the view to be deleted
     * 
     * @throws ARException
     */
    public void deleteView(
            String schemaName, 
            int viewId) throws ARException
    {
        this.getApiRecorder().startCall("ARDeleteView", "dv", schemaName, Integer.valueOf(viewId));
        
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARDeleteView(this, schemaName, viewId);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARDeleteView(this, schemaName, viewId);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves View property information from this server.
     * 
     * @param schemaName - The form name that contains the view whose properties to retrieve
     * @param viewId - The ID of the view whose properties are to be retrieved
     *
     * @return The property information for the requested view
     * 
     * @throws ARException If an error occurs while attempting to retrieve the view properties
     */
    public View getView(
            String schemaName, 
            int viewId) throws ARException
    {
        // A null criteria is passed through without defaulting, unlike getListMenuObjects, which
        // replaces null with a new MenuCriteria.
        return this.getView(schemaName, viewId, null);
    }
        
    /**
     * Retrieves View property information from this server using the input criteria.
     *
     * @param schemaName The form name that contains the view whose properties to retrieve
     * @param viewId The ID of the view whose properties are to be retrieved
     * @param criteria The property fragment specification to apply to the return object
     *
     * @return The property information for the requested view
     *
     * @throws ARException If an error occurs while attempting to retrieve the view properties
     */
    public View getView(
            String schemaName, 
            int viewId,
            ViewCriteria criteria) throws ARException
    {
        this.getApiRecorder().startCall("ARGetView", "gv", schemaName, Integer.valueOf(viewId));

        View view = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                view = ((ProxyJRpc)proxy).ARGetView(this, schemaName, viewId, criteria);
            } else if (this.isProxy(proxy)) {
                view = ((Proxy)proxy).ARGetView(this, schemaName, viewId, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), view);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Flags are cleared before the hash is computed. A null criteria, as passed by the
        // two-argument overload, goes unchanged to both the proxy and calculateHashCodeOnGet.
        view.resetChangeFlags();
        view.calculateHashCodeOnGet(criteria);
        
        return view;
    }

    /**
     * Updates the property information for a view.  This operation modifies
     * only those properties whose internal change flags are set. See ChangeFlags.
     *
     * @param view The input view object with the properties to update for the already existing view
     *
     * @throws ARException If an error occurs while attempting to update the view
     *             properties.
     */
    public void setView(View view) throws ARException
    {
        this.getApiRecorder().startCall("ARSetView", "sv", view);
        // Same round trip as createView. The view display properties are wrapped with 0 first, and
        // the fixup works through v, which is converted back on the next line.
        Object v = ARTypeMgr.getInstance().ObjectToVariant(view.getDisplayProperties(), this);
        DisplayInstanceMap.fixDisplayPropsForAR("DisplayPropertyMap", new Object[]{ 0, v });
        view.setDisplayProperties(ARTypeMgr.getInstance().ObjectFromVariant(ViewDisplayPropertyMap.class, v, this));
        // Flags are computed after the display properties are replaced, so they cover the
        // converted value.
        view.calculateChangeFlagsOnSet();
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARSetView(this, view);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARSetView(this, view);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Skipped when the call throws, so the view keeps its change flags for a retry.
        view.resetChangeFlags();
    }

    /**
     * Retrieves a list of view IDs that satisfy the input criteria from a form.
     * 
     * @param schema - The name of the form to search for view IDs matching criteria
     * @param viewCriteria - A bitmask that describes the view IDs that are to be returned
     * 
     * @return list of View IDs that satisfy the given input criteria
     * 
     * @throws ARException If an error occurs while attempting to get the list of view IDs
     */
    public List<Integer> getListView(
            String schema, 
            long viewCriteria) throws ARException
    {
        // Null filters means no restriction on the returned properties.
        return getListView(schema, viewCriteria, null);
    }
    
    /**
     * Retrieves a list of view IDs that satisfy the input criteria from a form.
     * 
     * @param schema The name of the form on which to search for view IDs.
     * @param viewCriteria A bitmask that describes the view IDs that are to be returned.
     * Valid values are AR_VIEW_CRITERIA_TYPE_*. See the api documentation for
     * how views are used.
     * @param filters Restricted specification of the properties to return
     *
     * @return list of View IDs that satisfy the given input criteria
     *
     * @throws ARException If an error occurs while attempting to get the list of view IDs
     */
    
    public List<Integer> getListView(
            String schema, 
            long viewCriteria, 
            ObjectPropertyMap filters) throws ARException
    {
        this.getApiRecorder().startCall("ARGetListView", "glsv", schema, Long.valueOf(viewCriteria));

        List<Integer> viewList = null;
        ApiProxyI proxy = null;
            
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                // Only ProxyJRpc is given filters. With Proxy, the filters argument has no effect
                // on the returned IDs.
                viewList = ((ProxyJRpc)proxy).ARGetListView(this, schema, viewCriteria, filters);
            } else if (this.isProxy(proxy)) {
                viewList = ((Proxy)proxy).ARGetListView(this, schema, viewCriteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), viewList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        return viewList;
    }

    /**
     * Retrieves a list of View object values from this server.
     * 
     * @param schema - The name of the form on which to search for the view objects.
     * @param viewCriteria - A bitmask that describes the view objects that are to be returned
     * @param criteria - Specification of the object fragments to return
     * 
     * @return list of View objects that satisfy the given input criteria
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of views.
     */
    public List<View> getListViewObjects(
            String schema, 
            long viewCriteria,
            ViewCriteria criteria) throws ARException
    {
        // A null viewIds means the views are selected by viewCriteria.
        return getListViewObjects(schema, viewCriteria, null, criteria);
    }
    
    /**
     * Retrieves a list of View object values from this server.
     * 
     * @param schema The name of the form on which to search for the view objects.
     * @param viewCriteria A bitmask that describes the view objects that are to be returned.
     * Valid values are AR_VIEW_CRITERIA_TYPE_*. See the api documentation for
     * how views are used.
     * @param viewIds if not null, specifies which views to return. If null criteria is used.
     * @param criteria Specification of the object fragments to return
     *
     * @return list of View objects that satisfy the given input criteria
     *
     * @throws ARException If an error occurs while attempting to retrieve the
     *            list of views.
     */
    public List<View> getListViewObjects(
            String schema, 
            long viewCriteria,
            int[] viewIds,
            ViewCriteria criteria) throws ARException
    {
        // The recorder gets criteria but not viewIds.
        this.getApiRecorder().startCall("ARGetListViewObjects", "gmv", schema, Long.valueOf(viewCriteria), criteria);

        List<View> viewObjectList = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            
            if (this.isProxyJRpc(proxy)) {
                // Only ProxyJRpc receives viewIds. With Proxy, the views are chosen by
                // viewCriteria alone, even when viewIds is given.
                viewObjectList = ((ProxyJRpc)proxy).ARGetListViewObjects(this, schema, viewCriteria, viewIds, criteria);
            } else if (this.isProxy(proxy)) {
                viewObjectList = ((Proxy)proxy).ARGetListViewObjects(this, schema, viewCriteria, criteria); 
            }
        }
        finally 
        {
            this.getApiRecorder().endCall(this.getLastStatus(), viewObjectList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        if (viewObjectList==null)
        {            
            return null;
        }
        
        // reset the change flags so that consumers won't have to do it.
        for (int idx = 0; idx < viewObjectList.size(); idx++)
        {
            // Null entries are skipped. Each non-null view also gets its hash computed with the
            // same criteria that selected its fragments.
            if (viewObjectList.get(idx)!=null)
            {
                viewObjectList.get(idx).resetChangeFlags();
                viewObjectList.get(idx).calculateHashCodeOnGet(criteria);
            }
        }
        return viewObjectList;
    }
    
    /**
     * Encodes a list of Diary entries with the timestamp and user attributes.
     * 
     * @param diary Diary data value to encode
     * 
     * @return Encoded diary list
     * 
     * @throws ARException
     */
    public static String encodeDiary(DiaryListValue diary) throws ARException
    {
        // Static, so it can be called without a server user. The encoding itself is done by
        // DiaryListValue.
        return diary.encode();
    }

    /**
     * Decodes a string containing AR System character field diary entries into a list of diary objects.
     * 
     * @param encodedDiary Encoded diary to parse into objects
     * 
     * @return a decoded diary value
     * 
     * @throws ARException
     */
    public DiaryListValue decodeDiary(String encodedDiary) throws ARException
    {
        // Uses no state of this user. Parsing is done entirely by DiaryListValue.decode.
        return DiaryListValue.decode(encodedDiary);
    }

    /**
     * This method parses a flat qualification string into a QualifierInfo
     * object using a default 'false' value for the boolean parameter.
     * @see #parseQualification(String, List, List, int, boolean)
     */
    public QualifierInfo parseQualification(
            String qualString,
            List<Field> queryFromList,
            List<Field> dataDictionary,
            int parsePos) throws ARException
    {
        return this.parseQualification(qualString, queryFromList, dataDictionary, parsePos, false);
    }

	
  /**
   * Kind of actions to execute: SetFields actions or RunProcess actions.
   *
   */
  public enum ExecuteProcessActionType
  {
	   /**
	    * The ints are the wire values returned by intValue. There is no value 1, so the values are
	    * not ordinal positions.
	    */
	   Unknown(0),
	   SetFields(2),
	   RunProcess(3), ;

	   private int value;

	   private ExecuteProcessActionType(int value)
	   {
	     this.value = value;
	   }

	   /**
	    * Returns the int value of this ExecuteProcessActionType
	    * 
	    * @return The int value for this enum
	    */
	   public int intValue()
	   {
	     // Callers should use this value rather than ordinal(), because ordinal() would give 0, 1,
	     // 2 instead of 0, 2, 3.
	     return value;
	   }
  }

    /**
     * Convert a qualification string into a QualifierInfo.
     *
     * @param qualifier A qualification string.
     * @param globalFieldList Field list handed to the parser.
     * @param localFieldList Field list handed to the parser.
     * @param qualifierOrigin Origin of the qualification.
     * @param throwParsingException Parsing flag handed to the parser context.
     * @return New QualifierInfo object, or null if the qualifier is null or empty.
     *
     * @throws ARException if the API call fails.
     */
    public QualifierInfo parseQualification(
                                            String qualifier,
                                            List<Field> globalFieldList,
                                            List<Field> localFieldList,
                                            int qualifierOrigin,
                                            boolean throwParsingException)
            throws ARException {

    	// A null or empty string returns before the config or a proxy is touched.
    	if (qualifier == null || qualifier.length() == 0) {
    		return null;
    	}

        QualifierInfo qualNew = null;

        // On the legacy path only a plain Proxy can parse; with a ProxyJRpc this returns null. The
        // return inside try still releases the proxy through finally.
        if (Config.getInstance().getUseLegacyQualParser()) {
            ApiProxyI proxy = null;
            try {
                proxy = ProxyManager.getProxyManager().getProxy(this);

                if (!isProxyJRpc(proxy) && isProxy(proxy)) {
                    qualNew = ((Proxy) proxy).ARGetQualifier(this, qualifier, globalFieldList, localFieldList, qualifierOrigin);
                }
                return qualNew;
            } finally {
                ProxyManager.getProxyManager().releaseProxy(proxy, this);
            }
        } else {
            // The local parser's constructor takes the local list first and the global list
            // fourth, the reverse of this method's parameter order.
            QualifierContext qualifierContext = new QualifierContextImpl(localFieldList, 0, "", globalFieldList,getLocale(), qualifierOrigin);
            // The flag must be set on the context before parsing for it to take effect.
            qualifierContext.setThrowParsingException(throwParsingException);
            qualifierContext.setServerUser(this);
            return QualificationParser.parseQualification(qualifier, qualifierContext);
        }

    	
    }

    /**
     * Convert a given assign string into an AssignInfo object.
     *
     * @param value An assignment string.
     * @param assignOwner Qualification string of the assignment.
     * @param assignField Field the assignment belongs to.
     * @param globalFieldList Field list handed to the parser.
     * @param localFieldList Field list handed to the parser.
     * @param functionName Function name.
     * @param format Format.
     * @param assignType Type of assignment you are processing
     * @param isFunctionOrConstant Function or constant flag.
     * @param isProcessType Process flag.
     * @param isProcessKeyword Process keyword flag.
     * @param assignOrigin Origin of the assignment.
     * @return The newly populated and parsed AssignInfo object, or null if the value is null or empty.
     *
     * @throws ARException if the API call fails.
     */
    public AssignInfo parseAssignment(	String value,
                                    	String assignOwner,
                                    	Field assignField,
                                    	List<Field> globalFieldList,
                                    	List<Field> localFieldList,
                                    	String functionName,
                                    	String format,
                                    	int assignType,
                                    	boolean isFunctionOrConstant,
                                    	boolean isProcessType,
                                    	boolean isProcessKeyword,
                                        int assignOrigin)
            throws ARException {

    	// A null or empty string returns before the config or a proxy is touched.
    	if (value == null || value.length() == 0) {
    		return null;
    	}
        AssignInfo assignmentInfo = null;
        if (Config.getInstance().getUseLegacyAssignParser()) {
            ApiProxyI proxy = null;
            try {
                proxy = ProxyManager.getProxyManager().getProxy(this);

                // On the legacy path only a plain Proxy can parse; with a ProxyJRpc the result is
                // null.
                if (!isProxyJRpc(proxy) && isProxy(proxy)) {
                    assignmentInfo = ((Proxy) proxy).ARGetAssignment(this,
                                                                     value,
                                                                     assignOwner,
                                                                     assignField, 
                                                                     globalFieldList,
                                                                     localFieldList, 
                                                                     functionName,
                                                                     format,
                                                                     assignType,
                                                                     isFunctionOrConstant,
                                                                     isProcessType,
                                                                     isProcessKeyword,
                                                                     assignOrigin);
                }

                return assignmentInfo;
            } finally {
                ProxyManager.getProxyManager().releaseProxy(proxy, this);
            }
        } else {
        	// isProcessType wins over isProcessKeyword; with both false the rule type stays 0.
        	int ruleType = 0;
        	if (isProcessType) 
        		ruleType = 7;
        	else if (isProcessKeyword)
        		ruleType = 8;
        	// The owning qualification is parsed first so it can be attached to the context before
        	// the assignment is parsed.
        	QualifierInfo conditionalQualifier = this.parseQualification(assignOwner, localFieldList, globalFieldList, assignOrigin);
        	AssignContext assignContext = new AssignContextImpl(	globalFieldList, 
			        													0, 
			        													new String(),
			        													 localFieldList,
			                                                        getLocale(), 
			                                                        assignField, 
			                                                        assignOwner,
			                                                        ruleType, 
			                                                        functionName, 
			                                                        format, 
			                                                        assignOrigin);
        	// Must be set before parseAssignment reads the context.
        	assignContext.setQualifier(conditionalQualifier);
        	return QualificationParser.parseAssignment(value, assignContext);
        }
    }

    /**
     * Format an assignment into an assign string.
     *
     * @param assignInfo Assignment Object to format
     * @param fieldList Field list used for formatting
     * @param assignField Field the assignment belongs to
     * @param intoQual Formatting flag handed to the formatter
     * @return Formatted assignment
     *
     * @throws ARException if the API call fails.
     */
    public String formatAssignment(	AssignInfo assignInfo,
                                    	List<Field> fieldList,
                                    	Field assignField,
                                    	boolean intoQual)
            throws ARException {

        String assignString = null;

        if (Config.getInstance().getUseLegacyAssignFormatter()) {
            ApiProxyI proxy = null;
            try {
                proxy = ProxyManager.getProxyManager().getProxy(this);

                // Only a plain Proxy formats on the legacy path; with a ProxyJRpc the string stays
                // null and mapping is skipped.
                if (!isProxyJRpc(proxy) && isProxy(proxy)) {
                    assignString = ((Proxy) proxy).ARGetAssignmentString(this, assignInfo, assignField, fieldList, intoQual);
                }
            } finally {
                ProxyManager.getProxyManager().releaseProxy(proxy, this);
            }
        } else {
            // An ARException from the local formatter is logged and swallowed, so this path can
            // return null where the legacy path would throw. A null result also skips the
            // id-to-name mapping below.
            try {
            	assignString = QualificationParser.formatAssignment(assignInfo, fieldList, this.getLocale(), assignField, intoQual);
            } catch (ARException e) {
            	logger.error("Error formating assignment", e);
            }
        }

        // Map field ids in non-field function parameters to field names
        if ( assignString != null &&
        		Util.isFieldIdPresent(assignString) &&
        		assignField != null &&
        		assignField.getForm() != null &&
        		assignInfo.getAssignType() != AssignInfo.AR_ASSIGN_TYPE_SQL &&
        		assignInfo.getFunction() != null )
        {
            try {
	        	// The special command runs once for each parameter whose assign type is not 7, and
	        	// each run takes the previous output as input. Every parameter element must be an
	        	// AssignInfo, or a ClassCastException is thrown. An ARException stops the loop, keeps the string
	        	// from the last successful run and is only logged.
	        	for (int i = 0; i < assignInfo.getFunction().getParameterList().size(); ++i)
	        	{
	        		if (assignInfo.getFunction().getParameterList().get(i).getAssignType() != AssignInfo.AR_ASSIGN_TYPE_SQL)
	        		{
	        			assignString  = executeSpecialCommand("Application-Map-Ids-To-Names", assignField.getForm(), assignString).getOutput();
	        		}
	            }
            }catch (ARException ex) {
                logger.debug("Could not map field ids to names", ex);
            }
        }
        return assignString;
    }
    

    /**
     * Format a given Qualification into a qualification string.
     *
     * @param qualifier
     *            A qualification definition.
     * @param globalFieldList
     *            Field list used for formatting.
     * @param localFieldList
     *            Field list used for formatting.
     * @param headerFlags
     *            Flags handed to the formatter.
     * @param logFormat
     *            Formatting flag, used by the legacy formatter only.
     *            
     * @return the formatted qualification
     * @throws ARException if the API call fails.
     */
    public String formatQualification(QualifierInfo qualifier,
                                      List<Field> globalFieldList,
                                      List<Field> localFieldList,
                                      int headerFlags,
                                      boolean logFormat) throws ARException {

    	String qualString = null;

        if (Config.getInstance().getUseLegacyQualFormatter()) {
            ApiProxyI proxy = null;
            try {
                proxy = ProxyManager.getProxyManager().getProxy(this);

                if (!isProxyJRpc(proxy) && isProxy(proxy)) {
                    qualString = ((Proxy) proxy).ARGetQualifierString(this, qualifier, globalFieldList, localFieldList, headerFlags, logFormat);
                }
            } finally {
                ProxyManager.getProxyManager().releaseProxy(proxy, this);
            }
        } else {
           
            // The local formatter ignores logFormat and always passes false for its last two
            // flags.
            qualString = QualificationParser.formatQualification(this, qualifier, globalFieldList, localFieldList, getLocale(), headerFlags, false, false);
        }
        return qualString;

    }

    /**
     * Add the specified record to the database.
     *
     * @param schema The form or join form in which to create the entry.
     * @param entry object containing new data values.
     * @return The record identifier of the entry created.
     *
     * @throws ARException if the API call fails.
     */
    public String createEntry(String schema, Entry entry) throws ARException {

        String entryId = null;
        getApiRecorder().recordCall("ARCreateEntry","ce",schema,entry);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);

            if (isProxyJRpc(proxy)) {
                entryId = ((ProxyJRpc) proxy).ARCreateEntry(this, schema, entry);
            } else if (isProxy(proxy)) {
                entryId = ((Proxy) proxy).ARCreateEntry(this, schema, entry);
            }

            // Runs only after a successful call; entry must be non-null here. If no proxy type
            // matched, a null id is stored.
            entry.setEntryId(entryId);
            m_lastId = entryId;
        } finally {
            // Resetting before release checks the status of this call. The result is recorded
            // after the try block, so nothing is recorded when the call throws.
            resetTransactionOnError();
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        getApiRecorder().recordResult(getLastStatus(),entryId);
        return entryId;
    }

    /**
     * Delete the specified record from the database.
     *
     * @param schema The source form name
     * @param entryIds The entry ids for deletion, separated by '|'
     * @param vuiId  The VUI to display on the client side at Delete
     *
     * @throws ARException if the API call fails.
     */
    public void deleteEntry(String schema, String entryIds, int vuiId) throws ARException {
        // split takes a regex, so the pipe is escaped. A value of "a|b" records two ids, while the
        // proxy still receives the raw string. A null value records an empty array.
        getApiRecorder().recordCall("ARDeleteEntry","de",schema,entryIds == null ? new String[0] : entryIds.split("\\|"),vuiId);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARDeleteEntry(this, schema, entryIds, vuiId);
            } else if (isProxy(proxy)) {
                ((Proxy) proxy).ARDeleteEntry(this, schema, entryIds, vuiId);
            }
        } finally {
            resetTransactionOnError();
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        getApiRecorder().recordResult(getLastStatus());
    }
    /**
     * Retrieve values from a form.
     *
     * @param schema The source form name
     * @param entryId The entry id for retrieval
     * @param fieldIds actual fieldIds to retrieve
     *
     * @throws ARException if the API call fails.
     */
    public Entry getEntry(String schema, String entryId, int[] fieldIds)
            throws ARException {
        Entry entry = null;
        // The split here is only for the recorder; the proxy gets entryId unchanged.
        getApiRecorder().recordCall("ARGetEntry","ge",schema,entryId == null ? new String[0] : entryId.split("\\|"),fieldIds);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                entry = ((ProxyJRpc) proxy).ARGetEntry(this, schema, entryId, fieldIds);
            } else if (isProxy(proxy)) {
                entry = ((Proxy) proxy).ARGetEntry(this, schema, entryId, fieldIds);
            }
        } finally {
            resetTransactionOnError();
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        getApiRecorder().recordResult(getLastStatus(),entry);

        return entry;
    }
    /**
     * If the server returned an error, clear the current transaction handle.
     */
    private void resetTransactionOnError() {
    	// Only the first status in the list is inspected. A message type of 2 clears the stored
    	// transaction handle, so later calls do not carry it.
    	List<StatusInfo> statusList = getLastStatus();
    	if (statusList != null && !statusList.isEmpty()) {
    		StatusInfo status = statusList.get(0);
    		if (status != null && status.getMessageType() == 2) {
    			storeTransactionHandle(null);
    		}
    	}
    }

    /**
     * Update values in a form.
     *
     * @param schema - The source form name
     * @param entryIds  - The entry ids to update, separated by '|'
     * @param entry  - The Entry object
     * @param timestamp - The timestamp of the record's last modification
     * @param vuiId  - The VUI to display on the client side
     *
     * @throws ARException if the API call fails.
     * @see com.zaldetra.arsys.api.Entry
     */
    public void setEntry(String schema,
                         String entryIds,
                         Entry entry,
                         Timestamp timestamp,
                         int vuiId) throws ARException {
        getApiRecorder().recordCall("ARSetEntry","se",schema,entryIds == null ? new String[0] : entryIds.split("\\|"),entry,timestamp,vuiId);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARSetEntry(this, schema, entryIds, entry, timestamp, vuiId);
            } else if (isProxy(proxy)) {
                ((Proxy) proxy).ARSetEntry(this, schema, entryIds, entry, timestamp, vuiId);
            }
        } finally {
        	// Unlike createEntry and deleteEntry, the result here is recorded in finally, so it is
        	// also recorded when the call throws.
        	getApiRecorder().recordResult(getLastStatus());    	
        	resetTransactionOnError();
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Run a service entry call on the server.
     *
     * @param schema - The source form name
     * @param provider  - The provider of the web service
     * @param entry - The values to be used for the invocation of the web service
     * @param fieldIds - actual fieldIds to retrieve
     *
     * @throws ARException if the API call fails.
     */
    public Entry executeService(String schema,
                                String provider,
                                Entry entry,
                                int[] fieldIds) throws ARException {
        getApiRecorder().recordCall("ARServiceEntry","sve",schema,provider, entry,fieldIds);
        Entry outEntry = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                outEntry = ((ProxyJRpc) proxy).ARServiceEntry(this, schema, provider, entry, fieldIds);
            } else if (isProxy(proxy)) {
                outEntry = ((Proxy) proxy).ARServiceEntry(this, schema, provider, entry, fieldIds);
            }
        } finally {
            resetTransactionOnError();
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
            // Recorded in finally after release, so a failed call is still logged, with a null
            // entry.
            getApiRecorder().recordLabeledResult(getLastStatus(),"Entry Information: \n",outEntry);
        }
        return outEntry;
    }

    /**
     * Runs an XML service entry call. Only the call name and short code are recorded; the
     * arguments are not. The result is recorded in finally, before the transaction reset.
     */
    public String xmlExecuteService(String schema, String provider,String mapping,String entryId,String document, String documentType)
            throws ARException {
        getApiRecorder().recordCall("ARXMLServiceEntry","xmlsve");
        String xmlDocument = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                xmlDocument = ((ProxyJRpc) proxy).ARXMLServiceEntry(this, schema, provider, mapping, entryId, document, documentType);
            } else if (isProxy(proxy)) {
                xmlDocument = ((Proxy) proxy).ARXMLServiceEntry(this, schema, provider, mapping, entryId, document, documentType);
            }
        } finally {
        	getApiRecorder().recordResult(getLastStatus(),xmlDocument);
            resetTransactionOnError();
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return xmlDocument;

    }


    /**
     * Either add or update the specified record in the database.
     *
     * @param schema The source form name.
     * @param entry The entry
     * @param vui The VUI to display on the client side at set
     * @return The record identifier of the entry created.
     *
     * @throws ARException if the API call fails.
     */
    public String mergeEntry(String schema,
                             Entry entry,
                             int vui) throws ARException {
        // Uses no additional qualifier and a qualifier context of 0.
        return mergeEntry(schema,entry,vui,null,0);
    }


    public String mergeEntry(String schema,
                             Entry entry,
                             int vui,
                             QualifierInfo additionalQualifier,
                             int qualifierContext) throws ARException {

        String entryId = null;
        // The recorder sees neither additionalQualifier nor qualifierContext.
        getApiRecorder().recordCall("ARMergeEntry","me",schema,entry,vui);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);

            if (isProxyJRpc(proxy)) {
                entryId = ((ProxyJRpc) proxy).ARMergeEntry(this,
                                                           schema, 
                                                           entry, 
                                                           vui, 
                                                           additionalQualifier, 
                                                           qualifierContext);
            } else if (isProxy(proxy)) {
                // The plain Proxy path ignores additionalQualifier and qualifierContext; only
                // ProxyJRpc receives them.
                entryId = ((Proxy) proxy).ARMergeEntry(this, schema, entry, vui);
            }
            // While a bulk entry transaction is active, the returned id is not written back into
            // the entry, but m_lastId is still updated.
            if (!isBulkEntryTxnActive())
                entry.setEntryId(entryId);
            m_lastId = entryId;
        } finally {
            resetTransactionOnError();
            getApiRecorder().recordResult(getLastStatus(),entryId);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return entryId;

    }


    /**
     * Query the contents of the database.
     *
     * @param schema The source form name
     * @param qualifier A query qualifier to be applied.
     * @param firstRetrieve Index of the first record to retrieve.
     * @param maxRetrieve Maximum number of entries to retrieve.
     * @param sortList Display Fields for sorting
     * @param fieldList Display Fields to display
     * @param useLocale Apply locale
     * @param totalMatches Output integer containing total number of matches, or null.
     * @return List of entries found by the specified qualifier.
     *
     * @throws ARException if the API call fails.
     * @see com.zaldetra.arsys.api.QualifierInfo
     * @see com.zaldetra.arsys.api.SortInfo
     * @see com.zaldetra.arsys.api.EntryListFieldInfo
     * @see com.zaldetra.arsys.api.OutputInteger
     */
    public List<EntryListInfo> getListEntry(String schema,
                                            QualifierInfo qualifier,
                                            int firstRetrieve,
                                            int maxRetrieve,
                                            List<SortInfo> sortList,
                                            List<EntryListFieldInfo> fieldList,
                                            boolean useLocale,
                                            OutputInteger totalMatches)
            throws ARException {

        List<EntryListInfo> entryList = null;

        getApiRecorder().recordCall("ARGetListEntry","gle",schema,qualifier,fieldList,sortList,firstRetrieve,maxRetrieve,totalMatches,useLocale);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);

            if (isProxyJRpc(proxy)) {
                entryList = ((ProxyJRpc) proxy).ARGetListEntry(this, schema, qualifier, firstRetrieve, maxRetrieve, fieldList, sortList, useLocale, totalMatches);
            } else if (isProxy(proxy)) {
                entryList = ((Proxy) proxy).ARGetListEntry(this, schema, qualifier, firstRetrieve, maxRetrieve, fieldList, sortList, useLocale, totalMatches);
            }

            // totalMatches is filled by the proxy call, so it is read afterwards. With
            // totalMatches, maxRetrieve 50 over 200 matches stores 200; without it, the returned
            // list's size gives 50.
            m_lastCount = (totalMatches != null) ? totalMatches.intValue() : entryList.size();
        } finally {
        	resetTransactionOnError();
			getApiRecorder().recordResult(getLastStatus(), entryList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return entryList;
    }

    /**
     * Query the contents of the database.
     *
     * @param schema The source form name
     * @param qualifier A query qualifier to be applied.
     * @param firstRetrieve Index of the first record to retrieve.
     * @param maxRetrieve Maximum number of entries to retrieve.
     * @param sortList Display Fields for sorting
     * @param fieldIds Display Fields to display
     * @param useLocale Apply locale
     * @param totalMatches Output integer containing total number of matches, or null.
     * @return List of entries found by the specified qualifier.
     *
     * @throws ARException if the API call fails.
     * @see com.zaldetra.arsys.api.QualifierInfo
     * @see com.zaldetra.arsys.api.SortInfo
     * @see com.zaldetra.arsys.api.OutputInteger
     */
    public List<Entry> getListEntryObjects(String schema,
                                      QualifierInfo qualifier,
                                      int firstRetrieve,
                                      int maxRetrieve,
                                      List<SortInfo> sortList,
                                      int[] fieldIds,
                                      boolean useLocale,
                                      OutputInteger totalMatches)
            throws ARException {
        List<Entry> entryList = null;
        getApiRecorder().recordCall("ARGetListEntryWithFields","glewf",schema,qualifier,fieldIds,sortList,firstRetrieve,maxRetrieve,totalMatches,useLocale);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);

            if (isProxyJRpc(proxy)) {
                entryList = ((ProxyJRpc) proxy).ARGetListEntryWithFields(this, schema, qualifier, firstRetrieve, maxRetrieve, sortList, fieldIds, useLocale, totalMatches);
            } else if (isProxy(proxy)) {
                entryList = ((Proxy) proxy).ARGetListEntryWithFields(this, schema, qualifier, firstRetrieve, maxRetrieve, sortList, fieldIds, useLocale, totalMatches);
            }
            // Same rule as getListEntry: totalMatches takes priority over the returned list's
            // size.
            m_lastCount = (totalMatches != null) ? totalMatches.intValue() : entryList.size();

        } finally {
        	resetTransactionOnError();
			getApiRecorder().recordResult(getLastStatus(), entryList);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return entryList;
    }

    /**
     * Query for one entry.
     *
     * @param schema The source form name
     * @param qualifier A query qualifier to be applied.
     * @param sortList Display Fields for sorting
     * @param fieldIds Display Fields to display
     * @param useLocale Apply locale
     * @param totalMatches Output integer containing total number of matches, or null.
     * @return The entry found by the specified qualifier.
     *
     * @throws ARException if the API call fails.
     * @see com.zaldetra.arsys.api.QualifierInfo
     * @see com.zaldetra.arsys.api.SortInfo
     * @see com.zaldetra.arsys.api.OutputInteger
     */
    public Entry getOneEntryObject(String schema,
                                  QualifierInfo qualifier,
                                  List<SortInfo> sortList,
                                  int[] fieldIds,
                                  boolean useLocale,
                                  OutputInteger totalMatches)
            throws ARException {
        Entry entry = null;
        getApiRecorder().recordCall("ARGetOneEntryWithFields","goewf",schema,qualifier,sortList,fieldIds,useLocale,totalMatches);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);

            if (isProxyJRpc(proxy)) {
                entry = ((ProxyJRpc) proxy).ARGetOneEntryWithFields(this, schema, qualifier, sortList, fieldIds, useLocale, totalMatches);
            } else if (isProxy(proxy)) {
                // This call is served only by ProxyJRpc; a plain Proxy always throws here.
                throw new ARException(2, 98);
            }
            // Without totalMatches the count is set to 1 whether or not an entry came back.
            m_lastCount = (totalMatches != null) ? totalMatches.intValue() : 1;
        } finally {
        	resetTransactionOnError();
			getApiRecorder().recordResult(getLastStatus(), entry);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return entry;
    }

    /**
     * Fetches entries by an explicit id list; m_lastCount is not changed.
     */
    public List<Entry> getListEntryObjects(String schema,
                                    List<String> entryIds,
                                    int[] fieldIds)
            throws ARException {
        List<Entry> entryList = null;

        getApiRecorder().recordCall("ARGetMultipleEntries","gme",schema,entryIds,fieldIds);

        ApiProxyI proxy = null;
        try {

            proxy = ProxyManager.getProxyManager().getProxy(this);

            if (isProxyJRpc(proxy)) {
                entryList = ((ProxyJRpc) proxy).ARGetMultipleEntries(this, schema, entryIds, fieldIds);
            } else if (isProxy(proxy)) {
                entryList = ((Proxy) proxy).ARGetMultipleEntries(this, schema, entryIds, fieldIds);
            }
       } finally {
        	resetTransactionOnError();
			getApiRecorder().recordResult(getLastStatus(), entryList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return entryList;
    }


    /**
     * Process the matching records block by block using a callback object.
     *
     * @param schema The source form name
     * @param qualifier A query qualifier to be applied.
     * @param firstRetrieve Index of the first record to retrieve.
     * @param maxRetrieve Maximum number of entries to retrieve.
     * @param sortList Sort list
     * @param fieldIds Display Fields
     * @param useLocale Set use locale to
     * @param totalMatches Output integer containing total number of matches, or null.
     * @param callBack Instance of callback object.
     *
     * @throws ARException if the API call fails.
     */
    public void getListEntryObjects(String schema,
                                    QualifierInfo qualifier,
                                    int firstRetrieve,
                                    int maxRetrieve,
                                    List<SortInfo> sortList,
                                    int[] fieldIds,
                                    boolean useLocale,
                                    OutputInteger totalMatches,
                                    IARRowIterator callBack)
            throws ARException {

        int blockHandle = 0;
        Proxy proxy = null;
        getApiRecorder().recordCall("ARGetListEntryBlocks","gleb",schema,qualifier,firstRetrieve,maxRetrieve,sortList,fieldIds,useLocale,totalMatches);
        ApiProxyI apiProxy = null;
        // Fixed block size passed to the server; the number of blocks comes back in
        // numberOfBlocks.
        int blockSize = 1000;
        try {
            apiProxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(apiProxy)) {
                OutputInteger numberOfBlocks = new OutputInteger(0);
                OutputInteger nMatchesInt = new OutputInteger(0);
                blockHandle = ((ProxyJRpc)apiProxy).ARGetListEntryBlocks(this,
                                                                         schema,
                                                                         qualifier,
                                                                         blockSize,
                                                                         firstRetrieve,
                                                                         maxRetrieve,
                                                                         sortList,
                                                                         fieldIds,
                                                                         useLocale,
                                                                         numberOfBlocks,
                                                                         nMatchesInt,
                                                                         totalMatches);
                int lNumberOfBlocks = numberOfBlocks.intValue();
                // Blocks are fetched in index order from 0 to n-1, and a null block is skipped. An
                // exception from the callback leaves the loop, but the finally block still runs.
                for (int i= 0; i < lNumberOfBlocks; ++i) {
                    List<Entry> rows =  ((ProxyJRpc)apiProxy).ARGetEntryBlock(this, blockHandle, i);
                    if(rows!=null)
                    {
                        for(Entry row:rows)
                        {
                            callBack.iteratorCallback(row);
                        }
                    }
                }
                // nMatchesInt is used only when the caller passed no totalMatches.
                m_lastCount = (totalMatches != null) ? totalMatches.intValue() : nMatchesInt.intValue();
            } else if (isProxy(apiProxy)) {
                proxy = (Proxy) apiProxy;
                OutputInteger numberOfBlocks = new OutputInteger(0);
                OutputInteger nMatchesInt = new OutputInteger(0);
                blockHandle = proxy.ARGetListEntryBlocks(this,
                                                         schema,
                                                         qualifier,
                                                         blockSize,
                                                         firstRetrieve,
                                                         maxRetrieve,
                                                         sortList,
                                                         fieldIds,
    													 useLocale,								       
                                                         numberOfBlocks,
                                                         nMatchesInt,
                                                         totalMatches);

                int lNumberOfBlocks = numberOfBlocks.intValue();

                for (int i= 0; i < lNumberOfBlocks; ++i) {
                    List<Entry> rows =  proxy.ARGetEntryBlock(this, blockHandle, i);
                    if(rows!=null)
                    {
                        for(Entry row:rows)
                        {
                            callBack.iteratorCallback(row);
                        }
                    }

                }
                m_lastCount = (totalMatches != null) ? totalMatches.intValue() : nMatchesInt.intValue();
            }
        } finally {
            // The block handle is freed only on the plain Proxy path, because the local proxy
            // variable is assigned only there; on the ProxyJRpc path it stays null. A handle of 0
            // means no block query was opened, so neither the free nor the transaction reset runs,
            // but the result is always recorded.
            if (blockHandle != 0) {
                if (proxy != null)
                {
                    proxy.ARFreeEntryBlock(this, blockHandle);
                }
            	resetTransactionOnError();
            }
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(apiProxy, this);
        }
    }

    /**
     * Query the contents of a multi-schema form.
     *
     * @param qual A multi-schema query specification.
     * @param firstRetrieve Index of the first record to retrieve.
     * @param maxRetrieve Maximum number of entries to retrieve.
     * @param useLocale Apply locale
     * @param totalMatches Output integer containing total number of matches, or null.
     * @return List of QuerySourceValues found by the specified query.
     *
     * @throws ARException if the API call fails.
     * @see com.zaldetra.arsys.api.QuerySourceValues
     */
    public List<QuerySourceValues> getListEntryObjects(RegularQuery qual,
                                                        int firstRetrieve,
                                                        int maxRetrieve,
                                                        boolean useLocale,
                                                        OutputInteger totalMatches)
            throws ARException {

    	List<QuerySourceValues> rowList = null;
        getApiRecorder().recordCall("ARGetListEntryWithMultiSchemaFields","glmsf",qual,firstRetrieve,maxRetrieve,totalMatches,useLocale);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);

            if (isProxyJRpc(proxy)) {
                rowList =
                        ((ProxyJRpc) proxy).ARGetListEntryWithMultiSchemaFields(this, qual, firstRetrieve,
                                                                                     maxRetrieve, useLocale,
                                                                                     totalMatches);
            } else if (isProxy(proxy)) {
            	// Multi-schema queries are served only by ProxyJRpc; a plain Proxy always throws
            	// here.
            	throw new ARException(2, 98); 
            }
            m_lastCount = (totalMatches != null) ? totalMatches.intValue() : rowList.size();
        } finally {
        	resetTransactionOnError();
        	ProxyManager.getProxyManager().releaseProxy(proxy, this);
			// Here the result is recorded after the proxy is released.
			getApiRecorder().recordResult(getLastStatus(), rowList);

        }
        return rowList;

    }

    /**
     * Retrieve BLOB data from a form entry.
     *
     * @param schema The source form name
     * @param entryId The record identifier of the entry to retrieve.
     * @param fieldId Id of the field holding the data.
     * @param locPath Pathname to which to load the retrieved information
     *
     * @throws ARException if the API call fails.
     */
    public void getEntryBlob(String schema,
                             String entryId,
                             int fieldId,
                             String locPath)
            throws ARException {

        // Writes the BLOB to locPath instead of returning it.
        getApiRecorder().recordCall("ARGetEntryBlob","geb",schema,entryId,fieldId,locPath);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARGetEntryBlob(this, schema, entryId, fieldId, locPath);
            } else if (isProxy(proxy)) {
                ((Proxy) proxy).ARGetEntryBlob(this, schema, entryId, fieldId, locPath);
            }
        } finally {
        	resetTransactionOnError();
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
		// Recorded only when the call did not throw.
		getApiRecorder().recordResult(getLastStatus());
    }

    /**
     * Retrieve BLOB data from a form entry.
     *
     * @param schema The source form name
     * @param entryId The record identifier of the entry to retrieve.
     * @param fieldId Id of the field holding the data.
     * @return The entry's data.
     *
     * @throws ARException if the API call fails.
     */
    public byte[] getEntryBlob(String schema,
                             String entryId,
                             int fieldId)
            throws ARException {

    	byte[] blobData = null;
        getApiRecorder().recordCall("ARGetEntryBlob","geb",schema,entryId,fieldId);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                blobData = ((ProxyJRpc) proxy).ARGetEntryBlob(this, schema, entryId, fieldId);
            } else if (isProxy(proxy)) {
            	blobData = ((Proxy) proxy).ARGetEntryBlob(this, schema, entryId, fieldId);
            }
        } finally {
        	resetTransactionOnError();
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
		getApiRecorder().recordResult(getLastStatus(), blobData);

		return blobData;
    }


    /** This function causes the execution of a process specified by the input command string.
     *
     * @param commandString - A string command to push to the server for immediate execution.
     *
     * @return Result from the executed command.
     *
     * @throws ARException if the call fails.
     */
    public ProcessResult executeProcess(String commandString)
            throws ARException {

    	// Defaults useBuffer to true.
    	return executeProcess(commandString, true);
    }

    /** This function causes the execution of a process specified by the input command string.
     *
     * @param commandString - A string command to push to the server for immediate execution.
     * @param useBuffer - Flag sent to the server with the command.
     *
     * @return Result from the executed command.
     *
     * @throws ARException if the call fails.
     */
    public ProcessResult executeProcess(String commandString, boolean useBuffer)
    throws ARException {
    ProcessResult retVal = null;

    getApiRecorder().recordCall("ARExecuteProcess","proc",commandString,useBuffer);
    ApiProxyI proxy = null;
    try {
	    proxy = ProxyManager.getProxyManager().getProxy(this);
	
	    if (isProxyJRpc(proxy)) {
	        retVal = ((ProxyJRpc) proxy).ARExecuteProcess(this, commandString, useBuffer);
	    } else if (isProxy(proxy)) {
	        retVal = ((Proxy) proxy).ARExecuteProcess(this, commandString, useBuffer);
	    }
    } finally {
        // Unlike the entry calls, no transaction reset happens here; the result is recorded even
        // when the call throws.
        getApiRecorder().recordResult(getLastStatus(),retVal);
		ProxyManager.getProxyManager().releaseProxy(proxy, this);
    }

    return retVal;
    }

	/**
	 * A null or empty map gives null, not an empty list. Keys are dropped, so the list order
	 * follows the map's iteration order: a HashMap has no fixed order, while a TreeMap is sorted
	 * by key.
	 */
	private List<Value> toValueList(Map<Integer, Object> fieldsAndValues) {
		if (fieldsAndValues == null || fieldsAndValues.size() <= 0)
			return null;
		
		List<Value> valueList = new ArrayList<Value>();
		for (Object fieldValue : fieldsAndValues.values()) {
			Object[] arValue = (Object[]) Value.ConvertToARValue(fieldValue);
			// Values are built without a server user.
			Value value = Value.createInstance(arValue, null);
			valueList.add(value);
		}
		return valueList;
	}

	
	/**
	 * Defaults useBufferedOutput to true.
	 */
	protected ProcessResult executeProcessForActiveLink(String schema, 
												int mode, 
												ExecuteProcessActionType actionCode, 
												int flags, 
												Timestamp processTimeout, 
												Map<Integer, Object> selectedFields,
												Map<Integer, Object> activeLinkIds) throws ARException {
		return executeProcessForActiveLink(schema, mode, actionCode,
				flags, processTimeout, selectedFields, activeLinkIds, true);
	}
	
	/**
	 * processFieldsAndValues becomes selectedFields and requestedFields becomes activeLinkIds.
	 * actionCode must be non-null for intValue().
	 */
	protected ProcessResult executeProcessForActiveLink(String schema, int fieldIdIndicatingCallingSchema,
			ExecuteProcessActionType actionCode, int callerType, Timestamp processTimeout,
			Map<Integer, Object> processFieldsAndValues, Map<Integer, Object> requestedFields,
			boolean useBufferedOutput) throws ARException {
		List<Value> selectedFields = toValueList(processFieldsAndValues);
		List<Value> activeLinkIds = toValueList(requestedFields);
		return executeProcessForActiveLink(schema, fieldIdIndicatingCallingSchema, actionCode.intValue(), callerType, processTimeout, selectedFields, activeLinkIds, useBufferedOutput); 
	}
	
	
	public ProcessResult executeProcessForActiveLink(String schema, int mode, int actionCode, int flags, Timestamp processTimeout, List<Value> selectedFields,
			List<Value> activeLinkIds) throws ARException {
		// Defaults useBufferedOutput to true.
		return executeProcessForActiveLink(schema, mode, actionCode, flags, processTimeout, selectedFields, activeLinkIds, true);
	}

	public ProcessResult executeProcessForActiveLink(String schema, int mode, int actionCode, int flags, Timestamp processTimeout, List<Value> selectedFields,
			List<Value> activeLinkIds, boolean useBufferedOutput) throws ARException {
		ProcessResult retVal = null;
		getApiRecorder().recordCall("ARExecuteProcessForActiveLink","epal",schema,mode,actionCode,flags,processTimeout,selectedFields,activeLinkIds,useBufferedOutput,"F");
		ApiProxyI proxy = null;
		try {
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxy)) {
				retVal = ((ProxyJRpc) proxy).ARExecuteProcessForActiveLink(this, schema, mode, actionCode, flags, 
						processTimeout, selectedFields, activeLinkIds, useBufferedOutput);
			} else if (isProxy(proxy)) {
				retVal = ((Proxy) proxy).ARExecuteProcessForActiveLink(this, schema, mode, actionCode, flags, 
						processTimeout, selectedFields, activeLinkIds, useBufferedOutput);
			}
		} finally {
			// Recorded in finally before release, so a null result is logged when the call throws.
			// No transaction reset happens here.
			getApiRecorder().recordLabeledResult(getLastStatus(),"ProcessResult: ",retVal);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

		return retVal;
	}

	public SQLResult getListSQLForActiveLink(String activeLinkName,
			int actionIndex, int actionType, Timestamp timestamp,
				List<Value> keywords, List<Value> parameters,
				int maxRetrieve, boolean retrieveTotalMatches) throws ARException {
		getApiRecorder().recordCall("ARGetListSQLForActiveLink", "sqlal", activeLinkName,
				actionIndex, actionType, timestamp, keywords, parameters, maxRetrieve, retrieveTotalMatches);
		SQLResult rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			// ProxyJRpc is tested before Proxy. If the proxy is neither type, no call is made and
			// rv stays null, so null is returned.
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI).ARGetListSQLForActiveLink(
								this, activeLinkName, actionIndex, actionType, timestamp, keywords, parameters, maxRetrieve, retrieveTotalMatches);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI).ARGetListSQLForActiveLink(
								this, activeLinkName, actionIndex, actionType, timestamp, keywords, parameters, maxRetrieve, retrieveTotalMatches);
			}
		} finally {
			// This runs in finally, so it also runs when the proxy call throws; rv is then still
			// null.
			getApiRecorder().recordResult(getLastStatus(), rv);

			// proxyI starts as null, so the finally block hands back whatever getProxy returned,
			// or null if getProxy itself threw.
			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		return rv;
	}

	public ActiveLink getActiveLink(String name) throws ARException {
		return getActiveLink(name, null);
	}

	public ActiveLink getActiveLink(String name, ActiveLinkCriteria criteria) throws ARException {
		// Get, create and set calls for active links pass 6, filters pass 5 and escalations pass
		// 9. The delete and name-list calls do not call setCurrentObj.
		setCurrentObj(6);

		getApiRecorder().recordCall("ARGetActiveLink", "gal", name);
		ActiveLink rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI).ARGetActiveLink(
					this, name, criteria, null);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
					.ARGetActiveLink(this, name, criteria, null);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		// The action list and the else list are each parsed only when present: 60016 for the
		// action list, 60017 for the else list.
		if (rv.getActionList() != null) {
			rv.parseOpenWindowSampleInfo(ActiveLink.ACTION_SAMPLE_INFO_PROPERTY);
		}
		if (rv.getElseList() != null) {
			rv.parseOpenWindowSampleInfo(ActiveLink.ELSE_SAMPLE_INFO_PROPERTY);
		}
		// criteria is null when reached through getActiveLink(String).
		rv.calculateHashCodeOnGet(criteria);
		// This is the read-side counterpart of the fixFieldAssignments calls in createActiveLink
		// and setActiveLink, applied to the same two lists.
		Action.prepareFieldAssignments(rv.getActionList(), this);
		Action.prepareFieldAssignments(rv.getElseList(), this);
		return rv;
	}

	public List<String> getListActiveLink() throws ARException {
		// changedSince 0L is the default in every overload that omits it.
		return getListActiveLink(null, 0L);
	}

	public List<String> getListActiveLink(String formName) throws ARException {
		return getListActiveLink(formName, 0L);
	}

	public List<String> getListActiveLink(long changedSince) throws ARException {
		return getListActiveLink(null, changedSince);
	}

	public List<String> getListActiveLink(String formName, long changedSince) throws ARException {
		return getListActiveLink(formName, changedSince, null);
	}

	public List<String> getListActiveLink(String formName, long changedSince, ObjectPropertyMap properties)
			throws ARException {
		// "T"/"F" tells whether a form name follows
		if (formName != null) {
			// The two branches record a different number of arguments, so whoever reads the
			// recording needs the "T"/"F" marker to tell them apart.
			getApiRecorder().recordCall("ARGetListActiveLink", "glal", "T",
					formName, changedSince, properties);
		} else {
			getApiRecorder().recordCall("ARGetListActiveLink", "glal", "F", changedSince, properties);
		}
		List<String> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
								.ARGetListActiveLink(this, formName, changedSince, properties);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
								.ARGetListActiveLink(this, formName, changedSince, properties);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		return rv;
	}

	public List<ActiveLink> getListActiveLinkObjects(String formName)
			throws ARException {
		return getListActiveLinkObjects(formName, 0L);
	}

	public List<ActiveLink> getListActiveLinkObjects(String formName, long changedSince)
			throws ARException {
		ActiveLinkCriteria criteria = new ActiveLinkCriteria();
		// Overloads without a criteria argument always ask for every part of each object.
		criteria.setRetrieveAll(true);
		return getListActiveLinkObjects(formName, changedSince, criteria);
	}

	public List<ActiveLink> getListActiveLinkObjects(String formName, long changedSince,
			ActiveLinkCriteria criteria) throws ARException {
		setCurrentObj(6);

		if (formName != null) {
			// The object fetch is recorded under the name-list call, with null in the properties
			// slot.
			getApiRecorder().recordCall("ARGetListActiveLink", "glal", "T",
					formName, changedSince, null);
		} else {
			getApiRecorder().recordCall("ARGetListActiveLink", "glal", "F", changedSince, null);
		}
		List<ActiveLink> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
						.ARGetListActiveLinkObjects(this, formName, changedSince, criteria);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
						.ARGetListActiveLinkObjects(this, formName, changedSince, criteria);
			}
		} finally {
			// Unlike most methods here, the result is recorded after the finally block. If the
			// proxy call throws, only the call is recorded.
			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		getApiRecorder().recordResult(getLastStatus(), rv);
		// Null entries are skipped, and the loop leaves an empty or null result untouched.
		if (rv != null && !rv.isEmpty()) {
			Iterator<ActiveLink> it = rv.iterator();
			while (it.hasNext()) {
				// The open-window parsing and hash step here match getActiveLink for each link.
				// Action.prepareFieldAssignments is not applied to list results.
				ActiveLink link = it.next();
				if (link != null) {
					if (link.getActionList() != null) {
						link.parseOpenWindowSampleInfo(ActiveLink.ACTION_SAMPLE_INFO_PROPERTY);
					}
					if (link.getElseList() != null) {
						link.parseOpenWindowSampleInfo(ActiveLink.ELSE_SAMPLE_INFO_PROPERTY);
					}
					link.calculateHashCodeOnGet(criteria);
				}
			}
		}
		return rv;
	}

	public List<ActiveLink> getListActiveLinkObjects() throws ARException {
		// This takes two server round trips, one for the names and one for the objects. Each round
		// trip borrows and releases its own proxy.
		return getListActiveLinkObjects(getListActiveLink());
	}

	public List<ActiveLink> getListActiveLinkObjects(List<String> names)
			throws ARException {
		ActiveLinkCriteria criteria = new ActiveLinkCriteria();
		criteria.setRetrieveAll(true);
		return getListActiveLinkObjects(names, criteria);
	}

	public List<ActiveLink> getListActiveLinkObjects(List<String> names,
			ActiveLinkCriteria criteria) throws ARException {
		return getListActiveLinkObjects(names, 0L, criteria);
	}

	public List<ActiveLink> getListActiveLinkObjects(List<String> names,
			long changedSince, ActiveLinkCriteria criteria) throws ARException {
		setCurrentObj(6);

		// criteria is passed to the proxy but not recorded.
		getApiRecorder().recordCall("ARGetMultipleActiveLinks", "gmal", changedSince, names);
		List<ActiveLink> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
								.ARGetMultipleActiveLinks(this, changedSince, names, criteria);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
								.ARGetMultipleActiveLinks(this, changedSince, names, criteria);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		if (rv != null && !rv.isEmpty()) {
			Iterator<ActiveLink> it = rv.iterator();
			while (it.hasNext()) {
				ActiveLink link = it.next();
				if (link != null) {
					if (link.getActionList() != null) {
						link.parseOpenWindowSampleInfo(ActiveLink.ACTION_SAMPLE_INFO_PROPERTY);
					}
					if (link.getElseList() != null) {
						link.parseOpenWindowSampleInfo(ActiveLink.ELSE_SAMPLE_INFO_PROPERTY);
					}
					link.calculateHashCodeOnGet(criteria);
				}
			}
		}
		return rv;
	}

	public void createActiveLink(ActiveLink link)
			throws ARException {
		createActiveLink(link, null, null);
	}

	public void createActiveLink(ActiveLink link, String label)
			throws ARException {
		createActiveLink(link, label, null);
	}

	void createActiveLink(ActiveLink link,
			String label, String taskName) throws ARException {
		setCurrentObj(6);

		getApiRecorder().recordCall("ARCreateActiveLink", "cal", link, label, taskName);
		// Steps before the send: preprocessing first, then the action and else lists are fixed,
		// and change flags are computed last. So the flags are computed on the fixed lists.
		link.preprocessInActiveLink();
		Action.fixFieldAssignments(link.getActionList(), this);
		Action.fixFieldAssignments(link.getElseList(), this);
		link.calculateChangeFlagsOnSet();

		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			// Only the ProxyJRpc path receives label and taskName. The Proxy path drops them, and
			// the same holds for set and delete.
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARCreateActiveLink(this, link, label,
						taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARCreateActiveLink(this, link);
			}
			// keep the proxy bound while post-processing the link
			setProxyI(proxyI);
			link.postprocessInActiveLink(this);
			// Group-list post-processing runs only on create; setActiveLink does not call it.
			link.postprocessGroupListInActiveLink(this);
			// Under a PoolingProxyManager the binding is cleared before the proxy goes back to the
			// pool. With other managers it stays set on this context.
			if (ProxyManager.getProxyManager() instanceof PoolingProxyManager)
				setProxyI(null);
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		// This is reached only when no exception escaped, so after a failure the flags from
		// calculateChangeFlagsOnSet are still set on the link.
		link.resetChangeFlags();
		}

	public void deleteActiveLink(String name, int deleteOption)
			throws ARException {
		deleteActiveLink(name, deleteOption, null, null);
	}

	public void deleteActiveLink(String name, int deleteOption, String label)
			throws ARException {
		deleteActiveLink(name, deleteOption, label, null);
	}

	void deleteActiveLink(String name, int deleteOption, String label,
			String taskName) throws ARException {
		// Delete does not call setCurrentObj and does not touch any local object; only the name
		// and options go to the server.
		getApiRecorder().recordCall("ARDeleteActiveLink", "dal", name, deleteOption, label,
				taskName);
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARDeleteActiveLink(this, name, deleteOption,
						label, taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARDeleteActiveLink(this, name, deleteOption);
			}
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		}

	public void setActiveLink(ActiveLink link)
			throws ARException {
		setActiveLink(link, null, null);
	}

	public void setActiveLink(ActiveLink link, String label)
			throws ARException {
		setActiveLink(link, label, null);
	}

	void setActiveLink(ActiveLink link, String label,
			String taskName) throws ARException {
		setCurrentObj(6);

		getApiRecorder().recordCall("ARSetActiveLink", "sal", link, label, taskName);
		link.preprocessInActiveLink();
		// The session's current local form is set from the primary form before the field
		// assignments are fixed. createActiveLink does not set it.
		this.getSession().setCurrentLocalForm(link.getPrimaryForm());
		Action.fixFieldAssignments(link.getActionList(), this);
		Action.fixFieldAssignments(link.getElseList(), this);
		link.calculateChangeFlagsOnSet();

		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARSetActiveLink(this, link, label,
						taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARSetActiveLink(this, link);
			}
			// keep the proxy bound while post-processing the link
			setProxyI(proxyI);
			link.postprocessInActiveLink(this);
			if (ProxyManager.getProxyManager() instanceof PoolingProxyManager)
				setProxyI(null);
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		link.resetChangeFlags();
	}

	public Filter getFilter(String name) throws ARException {
		return getFilter(name, null);
	}

	public Filter getFilter(String name, FilterCriteria criteria) throws ARException {
		setCurrentObj(5);

		getApiRecorder().recordCall("ARGetFilter", "gf", name);
		Filter rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI).ARGetFilter(this, name,
						criteria, null);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI).ARGetFilter(this, name, criteria,
						null);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		// calculateHashCodeOnGet and prepareFieldAssignments are applied to the returned filter,
		// as in getActiveLink, but with no open-window parsing.
		rv.calculateHashCodeOnGet(criteria);
		Action.prepareFieldAssignments(rv.getActionList(), this);
		Action.prepareFieldAssignments(rv.getElseList(), this);
		return rv;
	}

	public List<String> getListFilter() throws ARException {
		return getListFilter(null, 0L);
	}

	public List<String> getListFilter(String formName) throws ARException {
		return getListFilter(formName, 0L);
	}

	public List<String> getListFilter(long changedSince) throws ARException {
		return getListFilter(null, changedSince);
	}

	public List<String> getListFilter(String formName, long changedSince) throws ARException {
		return getListFilter(formName, changedSince, null);
	}

	public List<String> getListFilter(String formName, long changedSince, ObjectPropertyMap properties)
			throws ARException {
		if (formName != null) {
			getApiRecorder().recordCall("ARGetListFilter", "glf", "T", formName, changedSince,
					properties);
		} else {
			getApiRecorder().recordCall("ARGetListFilter", "glf", "F", changedSince, properties);
		}
		List<String> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
								.ARGetListFilter(this, formName, changedSince, properties);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI).ARGetListFilter(
								this, formName, changedSince, properties);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		return rv;
	}

	public List<Filter> getListFilterObjects(String formName) throws ARException {
		return getListFilterObjects(formName, 0L);
	}

	public List<Filter> getListFilterObjects(String formName, long changedSince) throws ARException {
		FilterCriteria criteria = new FilterCriteria();
		criteria.setRetrieveAll(true);
		return getListFilterObjects(formName, changedSince, criteria);
	}

	public List<Filter> getListFilterObjects(String formName, long changedSince, FilterCriteria criteria)
			throws ARException {
		setCurrentObj(5);

		if (formName != null) {
			// The formName variant records "ARGetMultipleFilters" without criteria, while the
			// names variant records criteria as well.
			getApiRecorder().recordCall("ARGetMultipleFilters", "gmf", "T", formName,
					changedSince);
		} else {
			getApiRecorder().recordCall("ARGetMultipleFilters", "gmf", "F", changedSince);
		}
		List<Filter> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
						.ARGetListFilterObjects(this, formName, changedSince, criteria);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
						.ARGetListFilterObjects(this, formName, changedSince, criteria);
			}
		} finally {
			// Here the result is recorded in finally, unlike the names-based overload below, which
			// records it only on normal return.
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		if (rv != null && !rv.isEmpty()) {
			Iterator<Filter> it = rv.iterator();
			while (it.hasNext()) {
				Filter filter = it.next();
				if (filter != null) {
					filter.calculateHashCodeOnGet(criteria);
				}
			}
		}
		return rv;
	}

	public List<Filter> getListFilterObjects() throws ARException {

		// This takes two round trips: the filter names first, then the objects.
		return getListFilterObjects(getListFilter());
	}

	public List<Filter> getListFilterObjects(List<String> names)
			throws ARException {
		FilterCriteria criteria = new FilterCriteria();
		criteria.setRetrieveAll(true);
		return getListFilterObjects(names, criteria);
	}

	public List<Filter> getListFilterObjects(List<String> names,
			FilterCriteria criteria) throws ARException {
		return getListFilterObjects(names, 0L, criteria);
	}

	public List<Filter> getListFilterObjects(List<String> names,
			long changedSince, FilterCriteria criteria) throws ARException {
		setCurrentObj(5);

		getApiRecorder().recordCall("ARGetMultipleFilters", "gmf", changedSince, names, criteria);
		List<Filter> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
								.ARGetMultipleFilters(this, changedSince, names, criteria);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
								.ARGetMultipleFilters(this, changedSince, names, criteria);
			}
		} finally {
			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		// This is recorded after the proxy has been released and only when no exception escaped.
		getApiRecorder().recordResult(getLastStatus(), rv);
		if (rv != null && !rv.isEmpty()) {
			Iterator<Filter> it = rv.iterator();
			while (it.hasNext()) {
				Filter filter = it.next();
				if (filter != null) {
					filter.calculateHashCodeOnGet(criteria);
				}
			}
		}
		return rv;
	}

	public void createFilter(Filter filter) throws ARException {
		createFilter(filter, null, null);
	}

	public void createFilter(Filter filter, String label) throws ARException {
		createFilter(filter, label, null);
	}

	void createFilter(Filter filter, String label,
			String taskName) throws ARException {
		setCurrentObj(5);

		getApiRecorder().recordCall("ARCreateFilter", "cf", filter, label, taskName);
		// Filters skip the preprocess and postprocess steps used for active links, so no proxy is
		// bound to this context during the call.
		Action.fixFieldAssignments(filter.getActionList(), this);
		Action.fixFieldAssignments(filter.getElseList(), this);
		filter.calculateChangeFlagsOnSet();

		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARCreateFilter(this, filter, label, taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARCreateFilter(this, filter);
			}
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		// This is skipped when the server call throws, so the change flags stay set.
		filter.resetChangeFlags();
	}

	public void deleteFilter(String name, int deleteOption) throws ARException {
		deleteFilter(name, deleteOption, null, null);
	}

	public void deleteFilter(String name, int deleteOption, String label) throws ARException {
		deleteFilter(name, deleteOption, label, null);
	}

	void deleteFilter(String name, int deleteOption, String label,
			String taskName) throws ARException {
		getApiRecorder().recordCall("ARDeleteFilter", "df", name, deleteOption, label, taskName);
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARDeleteFilter(this, name, deleteOption, label,
						taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARDeleteFilter(this, name, deleteOption);
			}
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		}

	public void setFilter(Filter filter) throws ARException {
		// The setFilter overloads all funnel into the package-private three-argument form, where
		// taskName is null for public callers.
		this.setFilter(filter, null, null);
	}

	public void setFilter(Filter filter, String label) throws ARException {
		this.setFilter(filter, label, null);
	}

	void setFilter(Filter filter, String label,
			String taskName) throws ARException {
		setCurrentObj(5);

		getApiRecorder().recordCall("ARSetFilter", "sf", filter, label, taskName);
		Action.fixFieldAssignments(filter.getActionList(), this);
		Action.fixFieldAssignments(filter.getElseList(), this);
		filter.calculateChangeFlagsOnSet();

		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARSetFilter(this, filter, label, taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARSetFilter(this, filter);
			}
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		filter.resetChangeFlags();
	}

	public Escalation getEscalation(String name)
			throws ARException {
		return getEscalation(name, null);
	}

	public Escalation getEscalation(String name,
			EscalationCriteria criteria) throws ARException {
		setCurrentObj(9);

		getApiRecorder().recordCall("ARGetEscalation", "ges", name);
		Escalation rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI).ARGetEscalation(this,
						name, criteria, null);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI).ARGetEscalation(this, name,
						criteria, null);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		// This is the same post-get sequence as getFilter: hash with the given criteria, then
		// prepare the action and else lists.
		rv.calculateHashCodeOnGet(criteria);
		Action.prepareFieldAssignments(rv.getActionList(), this);
		Action.prepareFieldAssignments(rv.getElseList(), this);
		return rv;
	}

	public List<String> getListEscalation() throws ARException {
		return getListEscalation(null, 0L);
	}

	public List<String> getListEscalation(String formName) throws ARException {
		return getListEscalation(formName, 0L);
	}

	public List<String> getListEscalation(long changedSince) throws ARException {
		return getListEscalation(null, changedSince);
	}

	public List<String> getListEscalation(String formName, long changedSince) throws ARException {
		return getListEscalation(formName, changedSince, null);
	}

	public List<String> getListEscalation(String formName, long changedSince, ObjectPropertyMap properties)
			throws ARException {
		if (formName != null) {
			getApiRecorder().recordCall("ARGetListEscalation", "gles", "T", formName,
					changedSince, properties);
		} else {
			getApiRecorder().recordCall("ARGetListEscalation", "gles", "F", changedSince, properties);
		}
		List<String> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
								.ARGetListEscalation(this, formName, changedSince, properties);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
								.ARGetListEscalation(this, formName, changedSince, properties);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		return rv;
	}

	/**
	 * There is no overload here that defaults criteria. A null criteria reaches the proxy and
	 * calculateHashCodeOnGet as is.
	 */
	public List<Escalation> getListEscalationObjects(String formName,
			long changedSince, EscalationCriteria criteria) throws ARException {
		setCurrentObj(9);

		if (formName != null) {
			// As with the other formName-based object lists, "T"/"F" marks whether formName was
			// recorded, and criteria is not recorded.
			getApiRecorder().recordCall("ARGetMultipleEscalations", "gmes", "T",
					formName, changedSince);
		} else {
			getApiRecorder().recordCall("ARGetMultipleEscalations", "gmes", "F", changedSince);
		}

		List<Escalation> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
						.ARGetListEscalationObjects(this, formName, changedSince, criteria);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
						.ARGetListEscalationObjects(this, formName, changedSince, criteria);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		// Null entries are skipped. Only the hash is computed for escalations; field assignments
		// are not prepared for list results.
		if (rv != null && !rv.isEmpty()) {
			Iterator<Escalation> it = rv.iterator();
			while (it.hasNext()) {
				Escalation escalation = it.next();
				if (escalation != null) {
					escalation.calculateHashCodeOnGet(criteria);
				}
			}
		}
		return rv;
	}


    /**
     * Retrieves several escalations at once.
     * 
     * @param names - the names of the escalations
     * @param changedSince - only escalations changed since this time are retrieved
     * @param criteria - which parts of each escalation to retrieve
     * @return - returns a List of Escalation objects
     * @throws ARException
     */
    @SuppressWarnings("unchecked")
    public List<Escalation> getListEscalationObjects(List<String> names, long changedSince, EscalationCriteria criteria)
            throws ARException {
        // Set before the call is recorded, as the create and set calls also do.
        setCurrentObj(9);
        getApiRecorder().recordCall("ARGetMultipleEscalations", "gmes", Long.valueOf(changedSince), names, criteria);

        List<Escalation> list = null;
        ApiProxyI proxy = null;
        try {
            // A proxy is taken from the shared manager for each call. If it is neither a ProxyJRpc
            // nor a Proxy, no request is sent and null is returned.
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetMultipleEscalations(this, changedSince, names, criteria);
            } else if (isProxy(proxy)) {
                list = ((Proxy) proxy).ARGetMultipleEscalations(this, changedSince, names, criteria);
                
            }
        } finally {
            // Runs even when getProxy throws, in which case the proxy handed back is still null.
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        // This result is recorded after the finally block, not inside it. A thrown ARException
        // therefore leaves no result record for this call, and the proxy has already been released
        // by then.
        getApiRecorder().recordResult(getLastStatus(), list);
        // A null or empty list is returned unchanged. Null elements inside the list are skipped
        // rather than dereferenced.
        if (list != null && !list.isEmpty()) {
            for (Escalation escalation : list) {
                if (escalation != null) {
                    // Each hash code is computed from the same criteria that limited the fetch, so
                    // it covers only the parts that were retrieved.
                    escalation.calculateHashCodeOnGet(criteria);
                }
            }
        }
        return list;
    }

    public void createEscalation(Escalation escalation) throws ARException {
        // Forwards with null serverName and null password.
        createEscalation(escalation, null, null);
    }

    public void createEscalation(Escalation escalation, String serverName) throws ARException {
        // Forwards with a null password.
        createEscalation(escalation, serverName, null);
    }

    /**
     * Package-private, so only callers in this package can supply a password. The public overloads
     * pass null for it.
     */
    void createEscalation(Escalation escalation, String serverName, String password) throws ARException {
        setCurrentObj(9);
        getApiRecorder().recordCall("ARCreateEscalation", "ces", escalation, serverName, password);

        // The action list and the else list are both fixed against this user before the change
        // flags are computed or anything is sent.
        Action.fixFieldAssignments(escalation.getActionList(), this);
        Action.fixFieldAssignments(escalation.getElseList(), this);

        // Change flags are computed after both lists have been fixed, so they reflect the
        // assignments that are actually sent. They must be computed before the proxy call, which
        // sends them with the escalation.
        escalation.calculateChangeFlagsOnSet();

        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // Only the JRpc proxy receives serverName and password. The other proxy gets the
            // escalation alone, so both values are dropped on that path.
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARCreateEscalation(this, escalation, serverName, password);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARCreateEscalation(this, escalation);
            }
        } finally {
            // Inside finally, so the status is recorded whether the proxy call succeeded or threw.
            // It is recorded before the proxy is released.
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        // Change flags are cleared only after the proxy call returns normally. If the call throws,
        // the flags computed above stay set on the escalation, so calling create again sends the
        // same changes.
        escalation.resetChangeFlags();
    }

    public void deleteEscalation(String name, int nameType) throws ARException {
        // Forwards with null serverName and null password.
        deleteEscalation(name, nameType, null, null);
    }

    public void deleteEscalation(String name, int nameType, String serverName) throws ARException {
        deleteEscalation(name, nameType, serverName, null);
    }

    void deleteEscalation(String name, int nameType, String serverName, String password) throws ARException {
        getApiRecorder().recordCall("ARDeleteEscalation", "des", name, Integer.valueOf(nameType), serverName, password);

        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // Only the JRpc proxy receives serverName and password. The other proxy gets just the
            // name and name type.
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARDeleteEscalation(this, name, nameType, serverName, password);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARDeleteEscalation(this, name, nameType);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    public void setEscalation(Escalation escalation) throws ARException {
        // Forwards with null serverName and null password.
        setEscalation(escalation, null, null);
    }

    public void setEscalation(Escalation escalation, String serverName) throws ARException {
        setEscalation(escalation, serverName, null);
    }

    void setEscalation(Escalation escalation, String serverName, String password) throws ARException {
        setCurrentObj(9);
        getApiRecorder().recordCall("ARSetEscalation", "ses", escalation, serverName, password);

        // The action list and the else list are both fixed against this user before the change
        // flags are computed, the same order create uses.
        Action.fixFieldAssignments(escalation.getActionList(), this);
        Action.fixFieldAssignments(escalation.getElseList(), this);

        // Change flags are computed after both lists are fixed and before the proxy call, so they
        // describe what is actually sent.
        escalation.calculateChangeFlagsOnSet();

        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // Only the JRpc proxy receives serverName and password. The other proxy gets the
            // escalation alone.
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARSetEscalation(this, escalation, serverName, password);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARSetEscalation(this, escalation);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        // Change flags are cleared only after the proxy call returns normally. If it throws, the
        // flags stay set, so calling set again resends the same changes.
        escalation.resetChangeFlags();
    }

    /**
     * Retrieves several entry points at once.
     * 
     * @param changedSince     only entry points changed since this time are retrieved.
     * @param point            the names of the entry points.
     * @param criterion        the ids of the fields to retrieve.
     * @param point_type       the type of entry point.
     * @param entry_point_type passed on to the server with the request.
     * @param criteria_type    passed on to the server with the request.
     * @return Returns a list of EntryPointInfo structures.
     */
    public List<EntryPointInfo> getListEntryPoint(long changedSince, List<String> point, int[] criterion,
            int point_type, String entry_point_type, boolean criteria_type) throws ARException {
        // The recorded argument order differs from the proxy call: entry_point_type is recorded
        // before point_type.
        getApiRecorder().recordCall("ARGetMultipleEntryPoints", "gmep", Long.valueOf(changedSince), point, criterion,
                entry_point_type, Integer.valueOf(point_type), Boolean.valueOf(criteria_type));
        List<EntryPointInfo> list = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                // Both proxy types receive the same arguments here, including entry_point_type and
                // criteria_type.
                list = ((ProxyJRpc) proxy).ARGetMultipleEntryPoints(this, changedSince, point, criterion,
                        point_type, entry_point_type, criteria_type);
            } else if (isProxy(proxy)) {
            list = ((Proxy) proxy).ARGetMultipleEntryPoints(this, changedSince, point, criterion,
                    point_type, entry_point_type, criteria_type);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return list;
    }

    /**
     * Retrieves information about a server.
     * @param fields       Structure used to retrieve Server information.
     * @return serverMap   Name, value pairs for the server information.
     */
    public ServerInfoMap getServerInfo(int[] fields) throws ARException {
        // The int array is wrapped so the recorder receives it as exactly one argument.
        getApiRecorder().recordCall("ARGetServerInfo", "gsi", new Object[]{fields});

        ServerInfoMap map = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                map = ((ProxyJRpc) proxy).ARGetServerInfo(this, fields);
            } else if (isProxy(proxy)) {
            map = ((Proxy) proxy).ARGetServerInfo(this, fields);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), map);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return map;
    }

    /**
     * Sets information about a server.
     * @param map    Name, value, information to set.
     */
    public void setServerInfo(ServerInfoMap map) throws ARException {
        getApiRecorder().recordCall("ARSetServerInfo", "ssi", map);

        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARSetServerInfo(this, map);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARSetServerInfo(this, map);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves server statistics.
     * 
     * @param fields    Structure used to retrieve server-statistics information.
     * @return A Map containing the retrieved server-statistics information.
     */
    public ServerInfoMap getServerStatistics(int[] fields) throws ARException {
        // The int array is wrapped so the recorder receives it as exactly one argument.
        getApiRecorder().recordCall("getServerStatistics", "gss", new Object[]{fields});

        ServerInfoMap map = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                map = ((ProxyJRpc) proxy).ARGetServerStatistics(this, fields);
            } else if (isProxy(proxy)) {
            map = ((Proxy) proxy).ARGetServerStatistics(this, fields);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), map);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return map;
    }

    /**
     * Creates the support file.
     * @param file      Structure containing the support file information.
     * @return The API returns fileId if successful.
     */
    public int createSupportFile(SupportFile file) throws ARException, IOException {
        getApiRecorder().recordCall("ARCreateSupportFile", "cfl", file);
        // Stays 0 when the proxy matches neither type, so 0 is then returned. It is also the value
        // recorded when the call throws.
        int fileId = 0;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                fileId = ((ProxyJRpc) proxy).ARCreateSupportFile(this, file);
            } else if (isProxy(proxy)) {
                fileId = ((Proxy) proxy).ARCreateSupportFile(this, file);
            }
        } finally {
            // Inside finally, so the recorded file ID is 0 whenever the proxy call did not
            // complete.
            getApiRecorder().recordLabeledResult(getLastStatus(), "File ID : ", new Object[]{Integer.valueOf(fileId)});
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return fileId;
    }

    /**
     * Deletes the support file from the server.
     * @param key contains the data fields used to identify the support file.
     */
    public void deleteSupportFile(SupportFileKey key) throws ARException {
        getApiRecorder().recordCall("ARDeleteSupportFile", "dfl", key);
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARDeleteSupportFile(this, key);
            } else if (isProxy(proxy)) {
                ((Proxy) proxy).ARDeleteSupportFile(this, key);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves the support file from the server.
     * 
     * @param name          The name of the form or filter.
     * @param fileId        Unique identifier for the support file.
     * @return a support file structure if successful.
     */
    public SupportFile getSupportFile(String name, int fileId) throws ARException {
        // Forwards with a null serverName, which then goes through the overload that supplies type
        // 1 and index 0.
        return getSupportFile(name, fileId, null);
    }

    /**
     * Retrieves the support file from the server.
     * 
     * @param name          The name of the form or filter.
     * @param fileId        Unique identifier for the support file.
     * @param serverName    passed on to the server with the request.
     * @return a support file structure if successful.
     */
    public SupportFile getSupportFile(String name, int fileId, String serverName) throws ARException {
        // Forwards with type 1 and index 0.
        return getSupportFile(name, fileId, 1, 0, serverName);
    }

    /**
     * Retrieves the support file from the server.
     * 
     * @param name              The name of the form or filter.
     * @param fileId            Unique identifier for the support file.
     * @param type              The type of the object that owns the support file.
     * @param index             The identifier of the object that owns the support file.
     * @param serverName        passed on to the server with the request.
     * @return a support file structure if successful.
     */
    public SupportFile getSupportFile(String name, int fileId, int type, int index, String serverName)
            throws ARException {
        // The recorded argument order is type, name, index, fileId, serverName, which differs from
        // the order passed to the proxy.
        getApiRecorder().recordCall("ARGetSupportFile", "gfl", Integer.valueOf(type), name, Integer.valueOf(index),
                Integer.valueOf(fileId), serverName);

        SupportFile file = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                // Both proxy types receive serverName here, unlike the escalation create, set and
                // delete calls.
                file = ((ProxyJRpc) proxy).ARGetSupportFile(this, name, fileId, type, index, serverName);
            } else if (isProxy(proxy)) {
            file = ((Proxy) proxy).ARGetSupportFile(this, name, fileId, type, index, serverName);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), file);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return file;
    }

    /**
     * Sets the support file in the server.
     * @param file      Structure containing the support file to set on the server.
     */
    public void setSupportFile(SupportFile file) throws ARException {
        getApiRecorder().recordCall("ARSetSupportFile", "sfl", file);
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARSetSupportFile(this, file);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARSetSupportFile(this, file);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /** 
     * Retrieves a list of support file ids.
     * @param object_type      The type of the object that owns the support files.
     * @param name             The name of the form or filter for which support files must be retrieved.
     * @param object_id        The identifier of the object that owns the support files.
     * @param last_changed     only support files changed since this time are retrieved.
     * @return The list of support file ids.
     */
    public List<Integer> getListSupportFile(int object_type, String name, int object_id, long last_changed)
            throws ARException {
        getApiRecorder().recordCall("ARGetListSupportFile", "glfl", Integer.valueOf(object_type), name,
                Integer.valueOf(object_id), Long.valueOf(last_changed));

        List<Integer> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListSupportFile(this, object_type, name, object_id, last_changed);
            } else if (isProxy(proxy)) {
            list = ((Proxy) proxy).ARGetListSupportFile(this, object_type, name, object_id, last_changed);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Retrieves a list of objects for support files.
     * @param object_type      The type of the object that owns the support files.
     * @param name             The name of the form or filter for which support files must be retrieved.
     * @param object_id        The identifier of the object that owns the support files.
     * @param last_changed     only support files changed since this time are retrieved.
     * @return A List of support file objects.
     */
    public List<SupportFile> getListSupportFileObjects(int object_type, String name, int object_id, long last_changed)
            throws ARException {
        // This call goes straight to the proxy. Nothing is recorded before or after it, and the
        // proxy is still released in finally.
        List<SupportFile> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListSupportFileObjects(this, object_type, name, object_id,
                        last_changed);
            } else if (isProxy(proxy)) {
            list = ((Proxy) proxy).ARGetListSupportFileObjects(this, object_type, name, object_id,
                    last_changed);
            }
        } finally {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Retrieves the sets of currency ratios effective on the given dates.
     * 
     * @param timestamp_list   The list of dates for which currency ratios are retrieved
     * @return one currency ratio set per date.
     */
    public List<String> getMultipleCurrencyRatioSets(List<Timestamp> timestamp_list) throws ARException {
        // The whole timestamp list is recorded as one argument. The result holds one entry per
        // timestamp when the call succeeds.
        getApiRecorder().recordCall("ARGetMultipleCurrencyRatioSets", "gmcrs", timestamp_list);

        List<String> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetMultipleCurrencyRatioSets(this, timestamp_list);
            } else if (isProxy(proxy)) {
            list = ((Proxy) proxy).ARGetMultipleCurrencyRatioSets(this, timestamp_list);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Retrieves a list of the groups that the specified user is a member of.
     * 
     * @param user_name    The name of a user.
     * @param password     The user's password.
     * @return The groups of the user.
     */
    public List<GroupInfo> getListGroup(String user_name, String password) throws ARException {
        // A null user name is recorded as "F" with no name or password arguments.
        if (user_name == null) {
            getApiRecorder().recordCall("ARGetListGroup", "glg", "F");
        } else {
            // Only a placeholder goes to the recorder in place of the password, while the real
            // password is still passed to the proxy below. The "T" flag marks that a user name was
            // given.
            getApiRecorder().recordCall("ARGetListGroup", "glg", "T", user_name, "<password here>");
        }

        List<GroupInfo> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListGroup(this, user_name, password);
            } else if (isProxy(proxy)) {
            list = ((Proxy) proxy).ARGetListGroup(this, user_name, password);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Retrieves a list of application roles for the named user.
     * 
     * @param app_name      Name of the application.
     * @param user_name     The name of a user.
     * @param password      The user's password.
     * @return The application roles of the user.
     */
    public List<RoleInfo> getListRole(String app_name, String user_name, String password) throws ARException {
        // A null user name records only the application name and "F".
        if (user_name == null) {
            getApiRecorder().recordCall("ARGetListRole", "glr", app_name, "F");
        } else {
            // The application name is recorded first, then "T", the user name and a placeholder in
            // place of the password. The real password still goes to the proxy.
            getApiRecorder().recordCall("ARGetListRole", "glr", app_name, "T", user_name, "<password here>");
        }

        List<RoleInfo> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListRole(this, app_name, user_name, password);
            } else if (isProxy(proxy)) {
                list = ((Proxy) proxy).ARGetListRole(this, app_name, user_name, password);
            } 
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Retrieves a list of users defined in a User form.  
     * @return  The list of users.
     */
    public List<UserInfo> getListUser() throws ARException {
        // Forwards with user type 2. That overload then passes 0 for last_changed.
        return getListUser(2);
    }

    /**
     * Retrieves a list of users defined in a User form.  
     * @return  The list of users.
     */
    public List<UserInfo> getListUser(int user_type) throws ARException {
        // Forwards with 0 for last_changed.
        return getListUser(user_type, 0L);
    }

    /**
     * Retrieves a list of users defined in a User form.  
     * @return  The list of users.
     */
    public List<UserInfo> getListUser(int user_type, long last_changed) throws ARException {
        // Both arguments are boxed so they are recorded as objects.
        getApiRecorder().recordCall("ARGetListUser", "glu", Integer.valueOf(user_type), Long.valueOf(last_changed));

        List<UserInfo> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListUser(this, user_type, last_changed);
            } else if (isProxy(proxy)) {
                list = ((Proxy) proxy).ARGetListUser(this, user_type, last_changed);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /** 
     * Retrieves list of host IDs.
     * @return     The List of host IDs.
     * @throws ARException 
     */
    public List<String> getAllLocalHostIDs() throws ARException {
        // Nothing is recorded for this call. The result is null whenever the Proxy branch is not
        // taken.
        List<String> retList = null;
        ApiProxyI proxy = null;
        try {
       
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // A JRpc proxy has no such operation. On that path nothing is sent and null is
            // returned, while the proxy is still released below.
            if (isProxyJRpc(proxy)) {
                //JRPC does not support this operation
            } else if (isProxy(proxy)) {
            retList = ((Proxy) proxy).ARGetAllLocalHostIDs(this);
            }
        } finally {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        return retList;
    }
    
    /**
     * Retrieves a list of all application states.
     * @return the returned application state list
     */
    public List<String> getListApplicationState() throws ARException {
        // An empty array records the call with no arguments.
        getApiRecorder().recordCall("ARGetListApplicationState", "glas", new Object[0]);

        List<String> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListApplicationState(this);
            } else if (isProxy(proxy)) {
                list = ((Proxy) proxy).ARGetListApplicationState(this);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Gets the data of a single application state.
     * @param application_state_name name of the application state.
     * @return the application state as is on the server
     */
    public String getApplicationState(String application_state_name) throws ARException {
        getApiRecorder().recordCall("ARGetApplicationState", "gas", application_state_name);

        String data = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                data = ((ProxyJRpc) proxy).ARGetApplicationState(this, application_state_name);
            } else if (isProxy(proxy)) {
                data = ((Proxy) proxy).ARGetApplicationState(this, application_state_name);
            }
        } finally {
            // Inside finally, so null data is recorded under this label when the call throws.
            getApiRecorder().recordLabeledResult(getLastStatus(), "Application State Data: ", new Object[]{data});
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return data;
    }

    /**
     * Sets a single application state.
     * @param application_state_name name of the application state
     * @param data Data to be put in the state
     */
    public void setApplicationState(String application_state_name, String data) throws ARException {
        getApiRecorder().recordCall("ARSetApplicationState", "sas", application_state_name, data);

        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARSetApplicationState(this, application_state_name, data);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARSetApplicationState(this, application_state_name, data);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }
    /**
     * Retrieves license information.
     * @param license_type         The license information to be retrieved.
     * @return The List of the license information.
     */
    public List<LicenseInfo> getListLicense(String license_type) throws ARException {
        getApiRecorder().recordCall("ARGetListLicense", "gll", license_type);

        List<LicenseInfo> lics = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                lics = ((ProxyJRpc) proxy).ARGetListLicense(this, license_type);
            } else if (isProxy(proxy)) {
            lics = ((Proxy) proxy).ARGetListLicense(this, license_type);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), lics);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return lics;
    }

    /**
     * Retrieves a list of the users registered to receive alert messages from the server.
     * @return Returns the users that are registered for alerts. 
     */
    public List<String> getListAlertUser() throws ARException {
        // An empty array records the call with no arguments.
        getApiRecorder().recordCall("ARGetListAlertUser", "glau", new Object[0]);

        List<String> users = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                users = ((ProxyJRpc) proxy).ARGetListAlertUser(this);
            } else if (isProxy(proxy)) {
            users = ((Proxy) proxy).ARGetListAlertUser(this);
            }
        } finally {
            // Inside finally, so a null users list is recorded under this label when the call
            // throws.
            getApiRecorder().recordLabeledResult(getLastStatus(), "users List: \n", new Object[]{users});
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return users;
    }

    /**
     * Retrieves the text associated with a specified error number.
     * @param messageNum the error number
     * @return The API returns message text.
     */
    public String getTextForErrorMessage(int messageNum) throws ARException {
        getApiRecorder().recordCall("ARGetTextForErrorMessage", "gem", Integer.valueOf(messageNum));

        String error = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                error = ((ProxyJRpc) proxy).ARGetTextForErrorMessage(this, messageNum);
            } else if (isProxy(proxy)) {
            error = ((Proxy) proxy).ARGetTextForErrorMessage(this, messageNum);
            }
        } finally {
            // Inside finally, so null text is recorded under this label when the call throws.
            getApiRecorder().recordLabeledResult(getLastStatus(), "Error Text : ", new Object[]{error});
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return error;
    }

    /**
     * Retrieves the character set used by the server.
     */
    public String getServerCharSet() throws ARException {
        // An empty array records the call with no arguments.
        getApiRecorder().recordCall("ARGetServerCharSet", "gscs", new Object[0]);

        String charSet = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                charSet = ((ProxyJRpc) proxy).ARGetServerCharSet(this);
            } else if (isProxy(proxy)) {
            charSet = ((Proxy) proxy).ARGetServerCharSet(this);
            }
        } finally {
            // The character set is wrapped in an array before recording. Null is recorded when the
            // call throws or no proxy type matched.
            getApiRecorder().recordResult(getLastStatus(), new Object[]{charSet});
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return charSet;
    }

    /**
     * Changes this connection so it works as if the user is another user.
     * 
     * @param userName the user to impersonate.
     */
    public void impersonateUser(String userName) throws ARException {
        // No call or result is recorded for this operation. Only the proxy call and its release
        // happen here.
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                 ((ProxyJRpc) proxy).ARSetImpersonatedUser(this, userName);
            } else if (isProxy(proxy)) {
                ((Proxy) proxy).ARSetImpersonatedUser(this, userName);
            }
        } finally {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves statistics information.
     */
    public List<StatisticsResultInfo> getEntryStatistics(String form_name, QualifierInfo qualifier,
            ArithmeticOrRelationalOperand ops, int stat_type, int[] group_by_field_list_ids)
            throws ARException {
        getApiRecorder().recordCall("ARGetEntryStatistics", "stat", form_name, qualifier, 
                ops, Integer.valueOf(stat_type), group_by_field_list_ids);

        List<StatisticsResultInfo> statResultList = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                statResultList = ((ProxyJRpc) proxy).ARGetEntryStatistics(this, form_name, qualifier, 
                        ops, stat_type, group_by_field_list_ids);
            } else if (isProxy(proxy)) {
                statResultList = ((Proxy) proxy).ARGetEntryStatistics(this, form_name, qualifier, 
                        ops, stat_type, group_by_field_list_ids);
            }

        } finally {
            // resetTransactionOnError runs on every exit, whether the call returns normally or
            // throws, and before the proxy is released.
            resetTransactionOnError();
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        // Recorded only after a normal return. An exception from the proxy skips this record.
        getApiRecorder().recordResult(getLastStatus(), statResultList);
        return statResultList;
    }

    /**
     * Runs an SQL command on the server and returns its result.
     */
    public SQLResult getListSQL(String form_name, int max_return_len, boolean change_since) throws ARException {
        // The boolean is boxed so it is recorded as an object, alongside the form name and the
        // maximum return length.
        getApiRecorder().recordCall("ARGetListSQL", "glsql", form_name, Integer.valueOf(max_return_len), 
                Boolean.valueOf(change_since));

        SQLResult result = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                result = ((ProxyJRpc) proxy).ARGetListSQL(this, form_name, max_return_len, change_since);
            } else if (isProxy(proxy)) {
                result = ((Proxy) proxy).ARGetListSQL(this, form_name, max_return_len, change_since);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), result);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return result;
    }

    /**
     * Registers to receive alert messages.
     * 
     * @param type            the registration mode.
     * @param alert_threshold passed on to the server with the request.
     */
    public void registerForAlerts(int type, int alert_threshold) throws ARException {
        // Both integers are boxed before recording. The status is recorded in finally, whether or
        // not registration succeeds.
        getApiRecorder().recordCall("ARRegisterForAlerts", "rfa", Integer.valueOf(type), Integer.valueOf(alert_threshold));

        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARRegisterForAlerts(this, type, alert_threshold);
            } else if (isProxy(proxy)) {
                ((Proxy) proxy).ARRegisterForAlerts(this, type, alert_threshold);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }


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
      activateBulkEntryTxn(true);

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
      activateBulkEntryTxn(false);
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
      hasInterruption = (structItems.get(0).getType() & StructItemInfo.INTERRUPTIBLE) > 0;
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
    return exportDef(structItems, shouldInterruptible, null);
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
    return exportDef(structItems, null, 0, lockInfo);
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
      shouldInterruptible = (structItems.get(0).getType() & StructItemInfo.INTERRUPTIBLE) > 0;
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
        struct.setType(struct.getType() | StructItemInfo.INTERRUPTIBLE);
      }
    }
    else {
      for (StructItemInfo struct:structItems){
        // ~INTERRUPTIBLE (0xbfffffff) clears only that one bit, and the
        // other type bits are kept. For example, 0x40000005 becomes 0x00000005.
        struct.setType(struct.getType() & ~StructItemInfo.INTERRUPTIBLE);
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
    // No fileName, no lock info and a loadField of 0 are passed.
    exportDefToFile(structItems, shouldInterruptible, null, exportOptions, null, exportFileName, exportAscii, 0);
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
    exportDefToFile(structItems, shouldInterruptible, null, exportOptions, lockInfo, exportFileName, exportAscii, 0);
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
        temp.setType(temp.getType() | StructItemInfo.INTERRUPTIBLE);
      }
    } else {
      for(StructItemInfo temp : structTemp) {
        temp.setType(temp.getType() & ~StructItemInfo.INTERRUPTIBLE);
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

	
	/**
	 * Sets the chunk size used when communicating with the server.
	 * 
	 */
	public void setChunkResponseSize(int iResponseSize)
	{
		// The option number passed here is the one the matching getter records, so the set and get
		// calls pair up in the recording. The value is stored as given, without range checks.
		getApiRecorder().recordCall("ARSetSessionConfiguration", "ssc",
				Integer.valueOf(1),
				new Value(iResponseSize));
		getApiRecorder().recordStatus(getLastStatus());
		m_chunkResponseSize = iResponseSize;
	}

	/**
	 * Returns the chunk size used when communicating with the server.
	 * 
	 * @return The chunk size used when communicating with the server.  Default chunking 
	 * size is 500000 bytes
	 */
	public int getChunkResponseSize()
	{
		// Getters record only when the recorder is not suppressed. Setters always pass their calls
		// to the recorder.
		if (!getApiRecorder().isSuppressed()) {
			getApiRecorder().recordCall("ARGetSessionConfiguration", "gsc",
					Integer.valueOf(1));
			getApiRecorder().recordResult(getLastStatus(), "Session Variable: ", new Object[]{Integer.valueOf(m_chunkResponseSize)});
		}
		return m_chunkResponseSize;
	}

	/**
	 * Set the Normal timeout used when communicating with the server
	 * 
	 */
	public void setTimeoutNormal(int iTimeout)
	{
		// The timeout is stored as given. Negative or zero values are not rejected.
		getApiRecorder().recordCall("ARSetSessionConfiguration", "ssc",
				Integer.valueOf(2),
				new Value(iTimeout));
		getApiRecorder().recordStatus(getLastStatus());
		m_timeoutNormal = iTimeout;
	}

	/**
	 * Returns the Normal communication timeout used when communicating with the server
	 * 
	 * @return The Normal timeout used when communicating with the server in seconds.  
	 * Default Normal timeout is 120 seconds
	 */
	public int getTimeoutNormal()
	{
		if (!getApiRecorder().isSuppressed()) {
			getApiRecorder().recordCall("ARGetSessionConfiguration", "gsc",
					Integer.valueOf(2));
			getApiRecorder().recordResult(getLastStatus(), "Session Variable: ", new Object[]{Integer.valueOf(m_timeoutNormal)});
		}
		return m_timeoutNormal;
	}

	/**
	 * Set the Long operation timeout used when communicating with the server
	 * 
	 */
	public void setTimeoutLong(int iTimeout)
	{
		getApiRecorder().recordCall("ARSetSessionConfiguration", "ssc",
				Integer.valueOf(3),
				new Value(iTimeout));
		getApiRecorder().recordStatus(getLastStatus());
		m_timeoutLong = iTimeout;
	}

	/**
	 * Returns the Long operation communication timeout used when communicating with the server
	 * 
	 * @return The Long operation timeout used when communicating with the server in seconds.  
	 * Default Long timeout is 300 seconds
	 */
	public int getTimeoutLong()
	{
		if (!getApiRecorder().isSuppressed()) {
			getApiRecorder().recordCall("ARGetSessionConfiguration", "gsc",
					Integer.valueOf(3));
			getApiRecorder().recordResult(getLastStatus(), "Session Variable: ", new Object[]{Integer.valueOf(m_timeoutLong)});
		}
		return m_timeoutLong;
	}

	/**
	 * Set the XLong operation timeout used when communicating with the server
	 * 
	 */
	public void setTimeoutXLong(int iTimeout)
	{
		getApiRecorder().recordCall("ARSetSessionConfiguration", "ssc",
				Integer.valueOf(4),
				new Value(iTimeout));
		getApiRecorder().recordStatus(getLastStatus());
		m_timeoutXLong = iTimeout;
	}

	/**
	 * Returns the XLong operation communication timeout used when communicating with the server
	 * 
	 * @return The XLong operation timeout used when communicating with the server in seconds.  
	 * Default XLong timeout is 1800 seconds
	 */
	public int getTimeoutXLong()
	{
		if (!getApiRecorder().isSuppressed()) {
			getApiRecorder().recordCall("ARGetSessionConfiguration", "gsc",
					Integer.valueOf(4));
			getApiRecorder().recordResult(getLastStatus(), "Session Variable: ", new Object[]{Integer.valueOf(m_timeoutXLong)});
		}
		return m_timeoutXLong;
	}

	/**
	 * The Normal, Long and XLong timeouts as the transport reads them, without recording.
	 */
	public int timeoutNormal()
	{
		return m_timeoutNormal;
	}

	public int timeoutLong()
	{
		return m_timeoutLong;
	}

	public int timeoutXLong()
	{
		return m_timeoutXLong;
	}
	
	/**
	 * Lock API RPC calls onto a privileged socket queue.
	 * 
	 */
	public void useAdminRpcQueue() throws ARException{
		// 390600 is inside the valid set in isValidRpcQueue, so this delegates entirely to
		// usePrivateRpcQueue.
		usePrivateRpcQueue(AR_RPC_ADMIN_QUEUE);
	}
	
	/**
	 * Lock API RPC calls onto the default socket queue.
	 * 
	 */
	public void useDefaultRpcQueue() throws ARException{
		// Queue 0 is always valid. On 7.5 or later servers it still goes through the database
		// queue check.
		usePrivateRpcQueue(AR_RPC_DEFAULT_QUEUE);
	}

	/* Searches a zero-terminated array for the given value. */
	private boolean containsValue(int value, int[] values)
	{
		int i = 0;

		// The scan stops at the first 0 entry, so the array must end with a 0 or the index runs
		// past its end. A value of 0 is never compared and always yields false.
		while (values[i] != 0)
		{
			if (value == values[i++])
			{
				return true;
			}
		}

		return false;
	}	
	
	/**
	 * Lock API RPC calls onto a user defined socket queue.
	 * 
	 */
	public void usePrivateRpcQueue(int iQueueNum) throws ARException{
		// The call is recorded before validation, so rejected queue numbers still appear in the
		// recording but get no recorded status.
		getApiRecorder().recordCall("ARSetSessionConfiguration", "ssc",
				Integer.valueOf(5),
				new Value(iQueueNum));
		
		if(isValidRpcQueue(iQueueNum) == true){
			ApiProxyI proxy = null;
			try {
				proxy = ProxyManager.getProxyManager().getProxy(this);
				proxy.ARSetServerPort(this, m_port, iQueueNum);
				
				// This applies only to servers at 7.5 or later. If the version cannot be read,
				// major and minor come back as 0, so the timeouts are left unchanged.
				if (getServerVersionMajor() > 7 || (getServerVersionMajor() == 7 && getServerVersionMinor() >= 5))
				{
					ARServerContext context = ProxyManager.getARServerContext(this.getServer(), this.getPort());
					
					// Only queues the server context lists in its database queue array get the
					// long timeouts. A null context or a null array skips this step, and the queue
					// switch still succeeds.
					if (context != null && context.getDbQueues() != null && containsValue(iQueueNum, context.getDbQueues()))
					{
						// All three timeouts become 86400 seconds, which is 24 hours. Each setter
						// records its own call. Moving back to queue 0 later does not restore the
						// earlier values.
						this.setTimeoutNormal(86400);
			  			this.setTimeoutLong(86400);
			  			this.setTimeoutXLong(86400);
					}
				}
			} finally {
				// The proxy is handed back whether the port call or the timeout update succeeded
				// or threw.
				ProxyManager.getProxyManager().releaseProxy(proxy, this);					
			} 
			// The field changes and status is recorded only after the port call returns. If
			// ARSetServerPort throws, the previous queue number stays in place.
			m_lockToSocketNumber = iQueueNum;
			getApiRecorder().recordStatus(getLastStatus());
		}
		else {
			// The rejected queue number goes into the exception as its message text.
			throw new ARException(2, 8201, "" + iQueueNum);
		}
	}

	/* Determine if a queue is valid for use with the API:
	 * - Normal Queue = 0
	 * - Administration queue = 390600
	 * - Plug-in Queue = 390619..390669
	 * - Private Queue = 390680..390694
	 */
	private boolean isValidRpcQueue(int queue) {
		// All bounds are inclusive. For example, 390619 and 390669 are accepted, while 390618,
		// 390670 and 390695 are rejected.
		if ( (queue == AR_RPC_DEFAULT_QUEUE) || (queue == AR_RPC_ADMIN_QUEUE) || ((queue >= AR_RPC_SPEC_QUEUE_MIN) && (queue <=AR_RPC_SPEC_QUEUE_MAX)) || ((queue >= AR_RPC_PRIVATE_QUEUE_MIN) && (queue <=AR_RPC_PRIVATE_QUEUE_MAX))) {
			return true;
		}
		else {
			return false;
		}
	}	

	/**
	 * Retrieve the socket queue that the API locks onto for RPC calls
	 * 
	 * Normal queue = 0
	 * 
	 * Admin queue = 390600
	 * 
	 * Plug-in queues = 390619 - 390669
	 * 
	 * Private queues = 390680 - 390694
	 * 
	 * @return The queue the API locks onto for RPC calls
	 */
	public int getServerRpcQueueNumber()
	{
		if (!getApiRecorder().isSuppressed()) {
			getApiRecorder().recordCall("ARGetSessionConfiguration", "gsc",
					Integer.valueOf(5));
			getApiRecorder().recordResult(getLastStatus(), "Session Variable: ", new Object[]{Integer.valueOf(m_lockToSocketNumber)});
		}
		return m_lockToSocketNumber;
	}
	
	/**
	 * Set the Client Type used when communicating with the server.
	 * 
	 */
	public void setClientType(int clientType){
		getApiRecorder().recordCall("ARSetSessionConfiguration", "ssc",
				Integer.valueOf(7),
				new Value(clientType));

		// Here the field is stored before the status is recorded. In the other setters the value
		// is stored after.
		m_clientType = clientType;
		getApiRecorder().recordStatus(getLastStatus());
	}
	
	/**
	 * Returns the Client Type used when communicating with the server
	 * 
	 * @return The current Client Type used when communicating with the server
	 */
	public int getClientType(){
		if (!getApiRecorder().isSuppressed()) {
			getApiRecorder().recordCall("ARGetSessionConfiguration", "gsc",
					Integer.valueOf(7));
			getApiRecorder().recordResult(getLastStatus(), "Session Variable: ", new Object[]{Integer.valueOf(m_clientType)});
		}
		return m_clientType;
	}	
	
	/**
	 * Set the VUI Type used when communicating with the server.
	 * 
	 */
	public void setVUIType(int vuiType){
		getApiRecorder().recordCall("ARSetSessionConfiguration", "ssc",
				Integer.valueOf(8),
				new Value(vuiType));
		getApiRecorder().recordStatus(getLastStatus());
		m_vuiType = vuiType;
	}
	
	/**
	 * Returns the VUI Type currently used when communicating with the server.
	 * 
	 * @return The current VUI Type used when communicating with the server
	 */
	public int getVUIType(){
		if (!getApiRecorder().isSuppressed()) {
			getApiRecorder().recordCall("ARGetSessionConfiguration", "gsc",
					Integer.valueOf(8));
			getApiRecorder().recordResult(getLastStatus(), "Session Variable: ", new Object[]{Integer.valueOf(m_vuiType)});
		}
		return m_vuiType;
	}		
	
	/**
	 * Set the Override Previous IP Flag option.  Default for this flag is false.
	 * 
	 */
	public void setOverridePrevIP(boolean bOption){
		// A true flag is recorded as 1 and a false flag as 2, not 0.
		Value bValue = new Value(2);
		if(bOption == true){
			bValue = new Value(1);
		}
		getApiRecorder().recordCall("ARSetSessionConfiguration", "ssc",
				Integer.valueOf(9),
				bValue);
		getApiRecorder().recordStatus(getLastStatus());		
		m_overridePrevIP = bOption;
	}
	
	/**
	 * Returns the Override Previous IP Flag option.
	 * 
	 * @return The current value of the Override Previous IP Flag option
	 */
	public boolean getOverridePrevIP(){
		if (!getApiRecorder().isSuppressed()) {
			getApiRecorder().recordCall("ARGetSessionConfiguration", "gsc",
					Integer.valueOf(9));
			getApiRecorder().recordResult(getLastStatus(), "Session Variable: ", new Object[]{Boolean.valueOf(m_overridePrevIP)});
		}
		return m_overridePrevIP;
	}	
	
	/**
	 * Returns the Last ID used by the ARServerUser object.
	 * 
	 * @return m_lastId
	 */
	public String getLastID(){		
		return m_lastId;
	}
	
	/**
	 * Returns the Last Count value used by the ARServerUser object.
	 * 
	 * @return m_lastCount
	 */
	public int getLastCount(){		
		return m_lastCount;
	}
	
	/**
	 * Set the value for Reserved Parameter 1.
	 * 
	 */
	public void setReservedParam1(String paramValue){
		m_reservedParam1 = paramValue;
	}
	
	/**
	 * Returns the value for Reserved Parameter 1
	 * 
	 */
	public String getReservedParam1(){		
		return m_reservedParam1;
	}
	
	
	protected long getLogFilePtr() {
		return logFilePtr;
	}

	protected void setLogFilePtr(long logFilePtr) {
		this.logFilePtr = logFilePtr;
	}

	public ExtendedClassRegistry getExtendedClassRegistry()
	{
		return m_ecr;
	}
	public void setExtendedClassRegistry(ExtendedClassRegistry ecr)
	{
		m_ecr=ecr;
	}

	protected String getCurrentOp() {
		return currentOp;
	}

	protected void setCurrentOp(String currentOp) {
		this.currentOp = currentOp;
	}

	protected int getCurrentObj() {
		return currentObj;
	}

	protected void setCurrentObj(int currentObj) {
		this.currentObj = currentObj;
	}




	/**
	 * Get default output directory
	 */

	public String getDefaultOutputDirectory() {
		return defaultOutputDirectory;
	}

	/**
	 * Set default output directory
	 *
	 * @param defaultOutputDirectory
	 */
	public void setDefaultOutputDirectory(String defaultOutputDirectory) {
		this.defaultOutputDirectory = defaultOutputDirectory;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
				.append("Cache Id", m_cacheId)
				.append("Operation Time", m_operationTime)
				.append("User", m_user)
				.append("Password", "**********")
				.append("Authentication", m_authentication)
				.append("Time Zone", m_timeZone)
				.append("Custom Date Format", m_customDateFormat)
				.append("Custom Time Format", m_customTimeFormat)
				.append("Server", m_server)
				.append("Port", m_port)
				.append("Last Status", m_lastStatus)
				.append("Admin Flag", m_adminFlag)
				.append("Sub Admin Flag", m_subAdminFlag)
				.append("Custom Flag", m_customFlag)
				.append("Struct Admin Flag", m_stadminFlag)
				.append("Struct Sub Admin Flag", m_stsubAdminFlag)
				.append("Overlay User Flag", m_overlayFlag)
				.append("Overlay Base User Flag", m_boverlayFlag)
				.append("Logging Info", m_loggingInfo)
				.append("Log Interface", m_logInterface)
				.append("Is Get Multiple Field Supported", m_isGetMultipleFieldSupported)
				.append("Is Get Multiple Entry Blocks Supported", true)
				.append("Is Get Multiple Actlink Supported", m_isGetMultipleActlinkSupported)
				.append("Is Get Multiple Escalations Supported", m_isGetMultipleEscalationsSupported)
				.append("Is Get Multiple Filters Supported", m_isGetMultipleFiltersSupported)
				.append("Is Get Multiple Containers Supported", m_isGetMultipleContainersSupported)
				.append("Is Get Multiple Char Menus Supported", m_isGetMultipleCharMenusSupported)
				.append("Is Get Multiple Vuis Supported", m_isGetMultipleVuisSupported)
				.append("Version String", m_versionString)
				.append("Proxy", m_proxyI)
				.append("Chunk Response Size", m_chunkResponseSize)
				.append("Timeout Normal", m_timeoutNormal)
				.append("Timeout Long", m_timeoutLong)
				.append("Timeout XLong", m_timeoutXLong)
				.append("Lock To Socket Number", m_lockToSocketNumber)
				.append("Client Type", m_clientType)
				.append("Vui Type", m_vuiType)
				.append("Override Prev IP", m_overridePrevIP)
				.append("Reserved Param1", m_reservedParam1)
				.append("Locale", m_locale)
				.append("Ecr", m_ecr)
				.append("Current Obj", currentObj)
				.append("Current Op", currentOp)
				.append("Default Output Directory", defaultOutputDirectory)
				.append("Log File Ptr", logFilePtr).toString();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// This uses the same fields in the same order as equals, so equal objects hash alike. The
		// session is left out of both. Most of these fields are mutable, so the hash changes after
		// any setter; avoid mutating a user while it is a key in a hash-based collection.
		return new HashCodeBuilder(17, 37).append(m_cacheId)
				.append(m_operationTime)
				.append(m_user)
				.append(m_password)
				.append(m_authentication)
				.append(m_timeZone)
				.append(m_customDateFormat)
				.append(m_customTimeFormat)
				.append(m_server)
				.append(m_port)
				.append(m_lastStatus)
				.append(m_adminFlag)
				.append(m_subAdminFlag)
				.append(m_customFlag)
				.append(m_stadminFlag)
				.append(m_stsubAdminFlag)
				.append(m_overlayFlag)
				.append(m_boverlayFlag)
				.append(m_loggingInfo)
				.append(m_logInterface)
				.append(m_isGetMultipleFieldSupported)
				.append(true)
				.append(m_isGetMultipleActlinkSupported)
				.append(m_isGetMultipleEscalationsSupported)
				.append(m_isGetMultipleFiltersSupported)
				.append(m_isGetMultipleContainersSupported)
				.append(m_isGetMultipleCharMenusSupported)
				.append(m_isGetMultipleVuisSupported)
				.append(m_versionString)
				.append(m_proxyI)
				.append(m_chunkResponseSize)
				.append(m_timeoutNormal)
				.append(m_timeoutLong)
				.append(m_timeoutXLong)
				.append(m_lockToSocketNumber)
				.append(m_clientType)
				.append(m_vuiType)
				.append(m_overridePrevIP)
				.append(m_reservedParam1)
				.append(m_locale)
				.append(m_ecr)
				.append(currentObj)
				.append(currentOp)
				.append(defaultOutputDirectory)
				.append(logFilePtr).toHashCode();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// A null argument fails this test and returns false. A subclass instance can compare equal
		// if all the listed fields match.
		if (!(obj instanceof ARServerUser)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		ARServerUser rhs = (ARServerUser) obj;
		return new EqualsBuilder().append(m_cacheId, rhs.m_cacheId)
				.append(m_operationTime, rhs.m_operationTime)
				.append(m_user, rhs.m_user)
				.append(m_password, rhs.m_password)
				.append(m_authentication, rhs.m_authentication)
				.append(m_timeZone, rhs.m_timeZone)
				.append(m_customDateFormat, rhs.m_customDateFormat)
				.append(m_customTimeFormat, rhs.m_customTimeFormat)
				.append(m_server, rhs.m_server)
				.append(m_port, rhs.m_port)
				.append(m_lastStatus, rhs.m_lastStatus)
				.append(m_adminFlag, rhs.m_adminFlag)
				.append(m_subAdminFlag, rhs.m_subAdminFlag)
				.append(m_customFlag, rhs.m_customFlag)
				.append(m_stadminFlag, rhs.m_stadminFlag)
				.append(m_stsubAdminFlag, rhs.m_stsubAdminFlag)
				.append(m_overlayFlag, rhs.m_overlayFlag)
				.append(m_boverlayFlag, rhs.m_boverlayFlag)
				.append(m_loggingInfo, rhs.m_loggingInfo)
				.append(m_logInterface, rhs.m_logInterface)
				.append(m_isGetMultipleFieldSupported, rhs.m_isGetMultipleFieldSupported)
				.append(true, true)
				.append(m_isGetMultipleActlinkSupported,
						rhs.m_isGetMultipleActlinkSupported)
				.append(m_isGetMultipleEscalationsSupported,
						rhs.m_isGetMultipleEscalationsSupported)
				.append(m_isGetMultipleFiltersSupported,
						rhs.m_isGetMultipleFiltersSupported)
				.append(m_isGetMultipleContainersSupported,
						rhs.m_isGetMultipleContainersSupported)
				.append(m_isGetMultipleCharMenusSupported,
						rhs.m_isGetMultipleCharMenusSupported)
				.append(m_isGetMultipleVuisSupported,
						rhs.m_isGetMultipleVuisSupported)
				.append(m_versionString, rhs.m_versionString)
				.append(m_proxyI, rhs.m_proxyI)
				.append(m_chunkResponseSize, rhs.m_chunkResponseSize)
				.append(m_timeoutNormal, rhs.m_timeoutNormal)
				.append(m_timeoutLong, rhs.m_timeoutLong)
				.append(m_timeoutXLong, rhs.m_timeoutXLong)
				.append(m_lockToSocketNumber, rhs.m_lockToSocketNumber)
				.append(m_clientType, rhs.m_clientType)
				.append(m_vuiType, rhs.m_vuiType)
				.append(m_overridePrevIP, rhs.m_overridePrevIP)
				.append(m_reservedParam1, rhs.m_reservedParam1)
				.append(m_locale, rhs.m_locale)
				.append(m_ecr, rhs.m_ecr)
				.append(currentObj, rhs.currentObj)
				.append(currentOp, rhs.currentOp)
				.append(defaultOutputDirectory, rhs.defaultOutputDirectory)
				.append(logFilePtr, rhs.logFilePtr).isEquals();
	}

	/**
	 * On first access this user joins the default session and registers itself with it, so that
	 * session then holds a reference to this object.
	 */
	Session getSession() {
		if (session == null) {
			session = Session.getDefaultSession();
			session.addServer(this);
		}
		return session;
	}

	void setSession(Session session) {
		// This allows clearing the session or setting the same one again. Switching to a different
		// session trips the assert only when assertions are enabled.
		assert session == null || this.session == null || this.session == session;
		this.session = session;
	}
	
	public String getServerVersion() {
		// The version is cached only after a successful lookup. After an ARException or an
		// unexpected map shape it stays null, and the next call asks the server again.
		if (this.m_versionString == null) {
			int []ids = new int[]{
				ApiRpcClientStubBase.AR_SERVER_INFO_VERSION
			};
			ServerInfoMap serverInfo = null;
			try {
				serverInfo = getServerInfo(ids);
			} catch (ARException e) {
				// ignored; serverInfo stays null and the version remains unknown
			}			
			// Exactly one entry is required, because only server info id 4 was requested.
			if (serverInfo != null &&
				serverInfo.size() == 1 &&
				serverInfo.get(serverInfo.firstKey()) != null) {
				this.m_versionString = serverInfo.get(serverInfo.firstKey()).toString();
			}			
		}
		return this.m_versionString;
	}
	
	/**
	 * For "7.5.00" this gives 7. With no known version it gives 0, which makes version comparisons
	 * treat the server as older than any real release.
	 */
	public int getServerVersionMajor() {
		String [] serverVersionComponent = new String [] {};
		if (getServerVersion() != null) {
			serverVersionComponent = getServerVersion().split("\\.");
		} 
		
		return serverVersionComponent.length > 0? 
					ConversionUtil.getIntValue(serverVersionComponent[0]) : 
						0;
	}
	
	public int getServerVersionMinor() {
		String [] serverVersionComponent = new String[] {};
		String versionString = getServerVersion();
		if (versionString != null) {
			serverVersionComponent = versionString.split("\\.");
		}
		
		// For "7.5.00" this gives 5. A version with no dot, or an unknown version, gives 0.
		return serverVersionComponent.length > 1? 
					ConversionUtil.getIntValue(serverVersionComponent[1]) : 
						0;
	}	

	public String getServerVersionPatch() {
		String [] serverVersionComponent = new String[] {};
		String versionString = getServerVersion();
		if (versionString != null) {
			serverVersionComponent = versionString.split("\\.");
		}
		
		// The patch part stays a string, so "7.5.00" yields "00" with its leading zeros. Fewer
		// than three parts yields "".
		return serverVersionComponent.length > 2? 
					serverVersionComponent[2] : 
						"";
	}
	
	public QualifierInfo decodeQualification(String text) throws ARException {
		getApiRecorder().recordCall("ARDecodeARQualifierStruct", "dcqal", text);
		QualifierInfo qual = null;
		
		if (Config.getInstance().getUseLegacyQualParser()) {			
			ApiProxyI proxyI = null;
			try {
				proxyI = ProxyManager.getProxyManager().getProxy(this);
				// In legacy mode only a non-JRpc Proxy can decode. With any other proxy the result
				// stays null, and null is recorded and returned without an exception.
				if (!isProxyJRpc(proxyI) && isProxy(proxyI)) {
					qual = ((Proxy)proxyI).ARDecodeARQualifierStruct(this, text);
				}			
			} finally {
				ProxyManager.getProxyManager().releaseProxy(proxyI, this);					
			}
		} else {
			QualifierDecoder decoder = new QualifierDecoder(this, text);
			qual = decoder.parse();
		}
		
		getApiRecorder().recordResult(getLastStatus(), "Qualifier Struct: \n", new Object[]{qual});
		return qual;
	}
	
	public String encodeQualification(QualifierInfo qual) throws ARException {
		getApiRecorder().recordCall("AREncodeARQualifierStruct", "ecqal", qual);
		String  text = null;
		
		if (Config.getInstance().getUseLegacyQualParser()) {						
			ApiProxyI proxyI = null;
			try {
				proxyI = ProxyManager.getProxyManager().getProxy(this);
				// As with decoding, a proxy that is not a non-JRpc Proxy leaves the text null, and
				// null is returned.
				if (!isProxyJRpc(proxyI) && isProxy(proxyI)) {
					text = ((Proxy)proxyI).AREncodeARQualifierStruct(this, qual);
				}			
			} finally {
				ProxyManager.getProxyManager().releaseProxy(proxyI, this);					
			}
		} else {
			QualifierEncoder encoder = new QualifierEncoder(qual, this);
			text = encoder.encode();
		}
		
		getApiRecorder().recordResult(getLastStatus(), "Qualifier Text: ", new Object[]{text});
		return text;
	}

	public String encodeAssignment(AssignInfo assignInfo) throws ARException {
		getApiRecorder().recordCall("AREncodeARAssignStruct", "ecasn", assignInfo);
		
		String text = null;
		
		if (Config.getInstance().getUseLegacyAssignParser()) {			
			ApiProxyI proxyI = null;
			try {
				proxyI = ProxyManager.getProxyManager().getProxy(this);
				// With any other proxy type the legacy path returns null text.
				if (!isProxyJRpc(proxyI) && isProxy(proxyI)) {
					text = ((Proxy)proxyI).AREncodeARAssignStruct(this, assignInfo);
				}			
			} finally {
				ProxyManager.getProxyManager().releaseProxy(proxyI, this);					
			}
		} else {
			AssignmentEncoder encoder = new AssignmentEncoder(assignInfo, this);
			text = encoder.encode();
		}
		
		getApiRecorder().recordResult(getLastStatus(), "Assign Text: ", new Object[]{text});
		return text;		
	}
	
	
	public AssignInfo decodeAssignment(String text) throws ARException {
		getApiRecorder().recordCall("ARDecodeARAssignStruct", "dcasn", text);
		AssignInfo assignInfo = null;
		
		if (Config.getInstance().getUseLegacyAssignParser()) {			
			ApiProxyI proxyI = null;
			try {
				proxyI = ProxyManager.getProxyManager().getProxy(this);
				// With any other proxy type the legacy path returns a null AssignInfo.
				if (!isProxyJRpc(proxyI) && isProxy(proxyI)) {
					assignInfo = ((Proxy)proxyI).ARDecodeARAssignStruct(this, text);
				}			
			} finally {
				ProxyManager.getProxyManager().releaseProxy(proxyI, this);					
			}
		} else {
			AssignmentDecoder decoder = new AssignmentDecoder(this, text);
			assignInfo = decoder.decode();
		}
		
		getApiRecorder().recordResult(getLastStatus(), "ARDecodeARAssignStruct: ", new Object[]{assignInfo});		
		return assignInfo;
	}
	
	/**
	 * Unlike the other encoders, this one is not recorded through the API recorder and needs no
	 * proxy.
	 */
	public String encodeDSOPoolAssignment(AssignInfo assignInfo) throws ARException {
		DsoAssignmentEncoder encoder = new DsoAssignmentEncoder(assignInfo);
		return encoder.encode();
	}
	
	/**
	 * Unlike decodeAssignment, this one is not recorded and always uses the local decoder,
	 * whatever the legacy parser setting is.
	 */
	public AssignInfo decodeDSOPoolAssignment(String dsoAssignment) throws ARException {
		DsoAssignmentDecoder dsoDecoder = new DsoAssignmentDecoder();
		return dsoDecoder.decode(dsoAssignment, this);
	}
	
	private boolean isQuoted(String value) {
		if (value != null && 
			value.length() > 0 &&
			value.startsWith("\"") &&
			value.endsWith("\"")) {
			return true;
		}
		
		return false;
	}

	private static String quoteString(String value) {
		return String.format("\"%s\"", value);
	}


	/* Quotes the value, doubling embedded quotes and quoting $...$ tokens separately. */
	private static String quoteWithEscapes(String value) {
		String quotedValue = quoteString(value.replace("\"", "\"\""));
		
		Pattern p = Pattern.compile("(\\$[\\w,\\s]*\\$)");
		Matcher m = p.matcher(quotedValue);
		StringBuffer sb = new StringBuffer();
		while(m.find()) {
			m.appendReplacement(sb, "\"\\1\"");
		}
		m.appendTail(sb);
		
		return sb.toString();
	}

	/**
	 * Generates a GUID.  
	 * 
	 * @return generated Guid
	 * @throws ARException
	 */
	public String generateGUID()
			 throws ARException {
		// A null prefix is passed straight through to the special command.
		return this.generateGUID(null);
	}	
	
	/**
	 * Generates a GUID.  
	 * 
	 * @param prefix Prefix for Guid
	 * @return generated Guid
	 * @throws ARException
	 */
	public String generateGUID(String prefix)
			 throws ARException {
		ProcessResult result = this.executeSpecialCommand("Application-Generate-GUID", prefix);
		return result.getOutput();
		
	}	
	
	public boolean isMemberOfGroup(int groupId) throws ARException{
		ProcessResult result = executeSpecialCommand("Application-Confirm-Group", groupId);
		// This is true only when the command status is 0 and the output is exactly "1". Any other
		// output, such as "0", yields false.
		return (result.getStatus() == 0 && result.getOutput().equals("1")) ? true : false;		
	}


	/**
	 * Parse String representation of a filter or escalation action
	 * 
	 * 
	 * @param actionString
	 *            String representation of action
	 * @return AssignInfo
	 * @throws ARException
	 */
	public AssignInfo parseAssignment(String schema, int fieldId,
			String serverName, String actionString) throws ARException
	{
		// Null or empty text yields null rather than an empty AssignInfo.
		if (actionString == null || actionString.length() == 0)
			return null;

		// DDE action text is recognised locally first and never reaches the server.
		DDEAction dde = DDEAction.parse(actionString);
		if (dde != null)
			return new AssignInfo(dde);

		return decodeAssignment(executeSpecialCommand(
				"Application-Parse-Val-SField", schema, fieldId, serverName,
				actionString).getOutput());
	}

	/**
	 * Parse String representation of a qualification
	 * 
	 * @param schema
	 * @param condition
	 * @return QualifierInfo
	 * @throws ARException
	 */
	public QualifierInfo parseQualification(String schema, String condition)
			throws ARException
	{
			// With no server name, this takes the shorter command and the type without a server
			// entry.
			return parseQualification(schema, null, condition);
	}

	/**
	 * Parse String representation of a qualification
	 * 
	 * @param schema
	 * @param serverName
	 * @param condition
	 * 
	 * @return QualifierInfo
	 * @throws ARException
	 */
	public QualifierInfo parseQualification(String schema, String serverName,
			String condition) throws ARException
	{
		// Not available on servers of major version 4 and earlier
		if (getServerVersionMajor() <= 4)
			return null;

		// Admin users run the named special command. Other users send the same request as an
		// active-link process, keyed by slot.
		String qbeString = null;

		if (this.isAdministrator())
		{
			if (serverName != null)
				qbeString = executeSpecialCommand("Application-Parse-Qual-L",
						schema, serverName, condition).getOutput();
			else
				qbeString = executeSpecialCommand("Application-Parse-Qual",
						schema, condition).getOutput();
		} else
		{
			int qualType = SpecialCommandIds.ARAPP_APPLIC_2_QUAL;
			// A server name switches to the type value for the server variant and adds slot 1.
			if (serverName != null)
				qualType = SpecialCommandIds.ARAPP_APPLIC_2_QUAL_L;

			// LinkedHashMap keeps insertion order, so the slots go out in the order they are put
			// here, highest key first. Schema and server are quoted, but the condition is passed
			// as is.
			Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
			fieldList.put(3, qualType);
			fieldList.put(2, quoteWithEscapes(schema));
			if (serverName != null)
				fieldList.put(1, quoteWithEscapes(serverName));
			fieldList.put(0, condition);
						
			ProcessResult result = this.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, ExecuteProcessActionType.Unknown , 0, new Timestamp(0), null, fieldList);

			qbeString = result.getOutput();
		}

		return decodeQualification(qbeString);
	}

	public Object parseFilterQualification(String schema,
			String condition) throws ARException
	{
		String qual = null;

		if (this.isAdministrator())
		{
			qual = executeSpecialCommand("Application-Parse-Qual-Filter",
					schema, condition).getOutput();
		} else
		{
			Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
			fieldList.put(3, SpecialCommandIds.ARAPP_APPLIC_2_QUAL_FILTER);
			fieldList.put(2, quoteWithEscapes(schema));
			fieldList.put(0, condition);

			ProcessResult result = this.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, ExecuteProcessActionType.Unknown , 0, new Timestamp(0), null, fieldList);

			qual = result.getOutput();
		}

		return decodeQualification(qual);
	}

	public String formatQualification(String schema, Object qualification)
			throws ARException
	{
		String encodedString = null;

		// Any argument that is not a String must be a QualifierInfo, or the cast throws.
		if (qualification instanceof String)
			encodedString = (String) qualification;
		else
			encodedString = encodeQualification((QualifierInfo) qualification);

		// Null and empty strings are returned unchanged, without a server call.
		if (encodedString == null || encodedString.length() == 0)
			return encodedString;

		String qbeString = null;

		try
		{

			if (this.isAdministrator())
			{
				qbeString = executeSpecialCommand(
						"Application-Format-Qual-Filter", schema,
						encodedString).getOutput();
			} else
			{
				Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
				fieldList.put(3, SpecialCommandIds.ARAPP_APPLIC_2_FMT_QUAL_FLTR);
				fieldList.put(2, quoteWithEscapes(schema));
				fieldList.put(0, encodedString);

				ProcessResult result = this.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, ExecuteProcessActionType.Unknown , 0, new Timestamp(0), null, fieldList);

				qbeString = result.getOutput();
			}
		} catch (ARException e)
		{
			logger.error("Could not format qualification", e);
			// On failure, the encoded text is returned wrapped as encoded(...) rather than thrown.
			qbeString = String.format("encoded(%s)", encodedString);
		}

		return qbeString;
	}

	public QualifierInfo parseSetIfQualification(String schema,
			String sourceSchema, String condition) throws ARException
	{
		if (condition.startsWith("encoded:"))
		{
			return decodeQualification(condition.substring("encoded:".length()));
		}

		String qbeString = null;

		if (this.isAdministrator())
		{
			qbeString = executeSpecialCommand("Application-Parse-Qual-SField",
					schema, sourceSchema, condition).getOutput();
		} else
		{
			Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
			fieldList.put(3, SpecialCommandIds.ARAPP_APPLIC_2_QUAL_SFIELDS);
			fieldList.put(2, quoteWithEscapes(schema));
			fieldList.put(1, quoteWithEscapes(sourceSchema));
			fieldList.put(0, condition);

			ProcessResult result = this.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, ExecuteProcessActionType.Unknown , 0, new Timestamp(0), null, fieldList);

			qbeString = result.getOutput();
		}

		return decodeQualification(qbeString);
	}

	public String formatSetIfQualification(String schema, String sourceSchema,
			Object qualification) throws ARException
	{
		String encodedString = null;

		// An "encoded:" prefix is stripped here so that the fallback output of this method can be
		// passed back in.
		if (qualification instanceof String)
		{
			encodedString = (String) qualification;
			if (encodedString.startsWith("encoded:"))
				encodedString = encodedString.substring("encoded:".length());
		} else if (qualification instanceof QualifierInfo)
			encodedString = encodeQualification((QualifierInfo) qualification);
		else if (qualification instanceof Object[])
			encodedString = encodeQualification(ARTypeMgr.getInstance()
					.ObjectFromVariant(QualifierInfo.class, qualification, this));

		// Unsupported argument types leave this null, and null or empty gives "" (not null, unlike
		// formatQualification).
		if (encodedString == null || encodedString.length() <= 0)
			return "";

		String qbeString = null;

		try
		{
			if (this.isAdministrator())
			{
				qbeString = executeSpecialCommand(
						"Application-Format-Qual-SField", schema, sourceSchema,
						encodedString).getOutput();
			} else
			{
				// This layout uses slots 4, 3, 2 and 0, unlike the parse requests.
				Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
				fieldList.put(4, SpecialCommandIds.ARAPP_APPLIC_2_FMT_QUAL_SFLD);
				fieldList.put(3, quoteWithEscapes(schema));
				fieldList.put(2, quoteWithEscapes(sourceSchema));
				fieldList.put(0, encodedString);

				ProcessResult result = this.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, ExecuteProcessActionType.Unknown , 0, new Timestamp(0), null, fieldList);

				qbeString = result.getOutput();
			}
		} catch (Exception e)
		{
			logger.info("Could not convert qualification, will fallback to using encoded String", e);
			// Any exception falls back to "encoded:" plus the encoded text, the same prefix
			// stripped on input above.
			qbeString = "encoded:" + encodedString;
		}

		return qbeString;
	}

	public String formatAssignment(String schema, int fieldId,
			String serverName, Object assignInfoOrString) throws ARException
	{
		String result;
		String encodedAssignment;

		if (assignInfoOrString instanceof String)
			encodedAssignment = (String) assignInfoOrString;
		else if (assignInfoOrString instanceof AssignInfo
				&& ((AssignInfo) assignInfoOrString).getAssignType() == AssignInfo.AR_ASSIGN_TYPE_DDE)
			return ((AssignInfo) assignInfoOrString).getDde().format();
		else
			encodedAssignment = encodeAssignment((AssignInfo) assignInfoOrString);

		try
		{
			if (this.isAdministrator())
			{
				result = executeSpecialCommand("Application-Format-Val-SField",
						schema, fieldId, serverName, encodedAssignment).getOutput();
			} else
			{
				Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
				fieldList.put(4, SpecialCommandIds.ARAPP_APPLIC_2_FMT_VAL_SFLD);
				fieldList.put(3, quoteWithEscapes(schema));
				// The admin path passes fieldId as an Integer, which executeSpecialCommand turns
				// into plain text. Here it is quoted as a string.
				fieldList.put(2, quoteWithEscapes(Integer.toString(fieldId)));
				fieldList.put(1, quoteWithEscapes(serverName));
				fieldList.put(0, encodedAssignment);

				ProcessResult processResult = this.executeProcessForActiveLink(
						"*RemedyApplicationCommand", 9999,
						ExecuteProcessActionType.Unknown, 0, new Timestamp(0),
						null, fieldList);

				result = processResult.getOutput();
			}

			// If the formatted text still holds field ids, a second command maps them to names. If
			// that fails, the id form is kept.
			if (Util.isFieldIdPresent(result))
				try
				{
					result = executeSpecialCommand(
							"Application-Map-Ids-To-Names", schema, result)
							.getOutput();
				} catch (ARException e)
				{
				}
		} catch (Exception e)
		{
			// Any failure returns the encoded text as encoded:(...). The prefix form differs from
			// the other format methods.
			result = String.format("encoded:(%s)", encodedAssignment);
		}
		return result;
	}

	/**
	 * Builds "command template" and fills the template's format specifiers with args. Because the
	 * result is used as a format pattern, a literal percent in the template must be written %%.
	 * The args array is modified in place.
	 */
	public ProcessResult executeSpecialCommand(String command, Object... args)
			throws ARException
	{
		String commandString = "";

		// An unknown command gets an empty template, so only the command name is sent and the args
		// are ignored.
		Object[] ac = applicationCommands.get(command);
		if (ac != null && ac.length > 0 && ac[0] instanceof String)
			commandString = (String) ac[0];

		// Every argument but the last is normalised: null becomes a quoted "", non-strings use toString(),
		// and strings are quoted with escapes. With no args this count is -1 and the loop is
		// skipped.
		int reqArgCount = 0;
		if (args != null)
			reqArgCount = args.length - 1;

		for (int c = 0; c < reqArgCount; c++)
		{
			if (args[c] == null)
				args[c] = quoteString("");
			else if (!(args[c] instanceof String))
				args[c] = args[c].toString();
			else
				args[c] = quoteWithEscapes((String) args[c]);

		}

		// The last argument is quoted only when it is not already quoted, contains a space after
		// trimming, and the command is not listed as taking its last argument as is. For example,
		// "a b" is quoted but "ab" is not. A non-String last argument is left for String.format.
		if (args != null && args.length > 0)
		{
			if (args[args.length - 1] == null)
				args[args.length - 1] = "";
			else if (args[args.length - 1] instanceof String)
			{
				if (!isQuoted((String) args[args.length - 1])
						&& ((String) args[args.length - 1]).trim().indexOf(' ') >= 0
						&& !appCmdsWithLastArgAsIs.contains(command))
				{
					args[args.length - 1] = quoteString((String) args[args.length - 1]);
				}
			}
		}

		return this.executeProcess(String.format(
				String.format("%s %s", command, commandString), args));
	}

	public HashMap<Integer, ObjectOperationTimes> getObjectChangeTimes()
			throws ARException
	{
		getApiRecorder()
				.recordCall("ARGetObjectChangeTimes", "goct", new Object[0]);

		HashMap<Integer, ObjectOperationTimes> otlist = null;
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				otlist = ((ProxyJRpc)proxy).ARGetObjectChangeTimes(this);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), otlist);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		return otlist;
	}

	public Image getImage(String name) throws ARException
	{
		return getImage(name, null);
	}

	public Image getImage(String name, ImageCriteria imageCriteria)
			throws ARException
	{
		getApiRecorder().recordCall("ARGetImage", "gi", name);
		requireServerVersion75();

		Image image = null;
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				image = ((ProxyJRpc)proxy).ARGetImage(this, name, imageCriteria);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally {
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

		// Name, flags and hash are set only after the proxy is released. The result is recorded
		// only when the call succeeds.
		image.setName(name);
		image.resetChangeFlags();
		getApiRecorder().recordResult(getLastStatus(), image);
		image.calculateHashCodeOnGet(imageCriteria);

		return image;
	}

	/**
	 * Rejects anything below 7.5. For example, 6.3 and 7.1 throw, while 7.5 and 8.0 pass.
	 */
	private void requireServerVersion75() throws ARException
	{
		if (getServerVersionMajor() < 7
				|| (getServerVersionMajor() == 7 && getServerVersionMinor() < 5))
			throw new ARException(2, 288, "");
	}

	public List<Image> getListImageObjects(String sinceTimeStamp)
			throws ARException
	{
		// The single string is passed as the schema, with a since-time of 0.
		return getListImageObjects(sinceTimeStamp, 0L);
	}

	public List<Image> getListImageObjects(String schema, long sinceTimeStamp)
			throws ARException
	{
		ImageCriteria imageCriteria = new ImageCriteria();
		imageCriteria.setRetrieveAll(true);

		return getListImageObjects(schema, sinceTimeStamp, imageCriteria);
	}

	public List<Image> getListImageObjects(String schema, long sinceTimeStamp,
			ImageCriteria imageCriteria) throws ARException
	{
		setCurrentObj(17);

		getApiRecorder().recordCall("ARGetListImage", "gli", schema, sinceTimeStamp);

		this.requireServerVersion75();

		List<Image> images = null;
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				images =  ((ProxyJRpc)proxy).ARGetListImageObjects(this, schema, sinceTimeStamp, imageCriteria);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), images);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

		// Null entries in the returned list are skipped.
		if (images != null && !images.isEmpty())
		{
			for (Image image : images)
			{
				if (image != null)
				{
					image.calculateHashCodeOnGet(imageCriteria);
				}
			}
		}

		return images;
	}

	public List<Image> getListImageObjects() throws ARException
	{
		return getListImageObjects(getListImage());
	}

	public List<Image> getListImageObjects(List<String> blobNames)
			throws ARException
	{
		ImageCriteria imageCriteria = new ImageCriteria();
		imageCriteria.setRetrieveAll(true);

		return getListImageObjects(blobNames, imageCriteria);
	}

	public List<Image> getListImageObjects(List<String> blobNames,
			ImageCriteria imageCriteria) throws ARException
	{
		return getListImageObjects(blobNames, 0L, imageCriteria);
	}

	public List<Image> getListImageObjects(List<String> blobNames,
			long sinceTimestamp, ImageCriteria imageCriteria)
			throws ARException
	{
		setCurrentObj(17);

		getApiRecorder().recordCall("ARGetMultipleImages", "gmi", sinceTimestamp,
				blobNames);

		this.requireServerVersion75();

		List<Image> images = null;
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				images =  ((ProxyJRpc)proxy).ARGetMultipleImages(this, sinceTimestamp, blobNames, imageCriteria);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
			getApiRecorder().recordResult(getLastStatus(), images);
		}

		if (images != null && !images.isEmpty())
		{
			for (Image image : images)
			{
				if (image != null)
				{
					image.calculateHashCodeOnGet(imageCriteria);
				}
			}
		}

		return images;
	}

	void setImage(Image image, String defaultStorage, String newStorage)
			throws ARException
	{
		getApiRecorder().recordCall("ARSetImage", "si", image, defaultStorage, newStorage);

		requireServerVersion75();

		// Flags are computed before sending and cleared only after a successful call, so on
		// failure they remain for a retry.
		image.calculateChangeFlagsOnSet();

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARSetImage(this, image, defaultStorage, newStorage);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		image.resetChangeFlags();
	}

	public void setImage(Image image) throws ARException
	{
		setImage(image, null, null);
	}

	public void setImage(Image image, String defaultStorage)
			throws ARException
	{
		setImage(image, defaultStorage, null);
	}

	void createImage(Image image, String defaultStorage, String newStorage)
			throws ARException
	{
		getApiRecorder().recordCall("ARCreateImage", "ci", image, defaultStorage,
				newStorage);

		requireServerVersion75();

		// The new name is cleared and flag 0 is unset before flags are computed, so neither is
		// carried into the create.
		image.setNewName(null);
		image.getChangeFlags().setParameter(0L, false);
		image.calculateChangeFlagsOnSet();

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARCreateImage(this, image, defaultStorage, newStorage);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		image.resetChangeFlags();
	}

	public void createImage(Image image) throws ARException
	{
		createImage(image, null, null);
	}

	public void createImage(Image image, String defaultStorage)
			throws ARException
	{
		createImage(image, defaultStorage, null);
	}

	void deleteImage(String name, boolean deleteSubObjectStorage,
			String defaultStorage, String newStorage) throws ARException
	{
		getApiRecorder().recordCall("ARDeleteImage", "di", name, deleteSubObjectStorage, defaultStorage, newStorage);

		this.requireServerVersion75();

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARDeleteImage(this, name,
						deleteSubObjectStorage, defaultStorage, newStorage);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
	}

	public void deleteImage(String name, boolean deleteSubObjectStorage)
			throws ARException
	{
		deleteImage(name, deleteSubObjectStorage, null, null);
	}

	public void deleteImage(String name, boolean deleteSubObjectStorage,
			String defaultStorage) throws ARException
	{
		deleteImage(name, deleteSubObjectStorage, defaultStorage, null);
	}


	public List<String> getListImage() throws ARException
	{
		return getListImage(null, 0L, null);
	}

	public List<String> getListImage(List<String> comparisonFields)
			throws ARException
	{
		return getListImage(comparisonFields, 0L, null);
	}

	public List<String> getListImage(long sinceTimestamp) throws ARException
	{
		return getListImage(null, sinceTimestamp, null);
	}

	public List<String> getListImage(String storageAreaName) throws ARException {
		return getListImage(null, 0L, storageAreaName);
	}

	public List<String> getListImage(List<String> comparisonFields,
			long sinceTimestamp, String storageAreaName) throws ARException {
		getApiRecorder().recordCall("ARGetListImage", "gli", comparisonFields, sinceTimestamp, storageAreaName);

		this.requireServerVersion75();

		List<String> names = null;
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				names = ((ProxyJRpc)proxy).ARGetListImage(this, comparisonFields, sinceTimestamp, storageAreaName);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), names);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

		return names;
	}

	// Alert operations
	public void deleteAlert(String serverName) throws ARException
	{
		getApiRecorder().recordCall("deleteAlert", "dae", serverName);

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARDeleteAlert(this, serverName);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

	}
	
	private void storeTransactionHandle(String transactionHandle)
	{
		m_transactionHandle = transactionHandle;
	}
	
	/**
	 * Exposes the handle stored by the transaction methods below.
	 */
	@Override
	public String getTransactionHandle()
	{
		return m_transactionHandle;
	}
	
	/**
	 * The handle is stored only when the server call succeeds. The recorder gets whatever handle
	 * is current, even on failure.
	 */
	public String beginClientManagedTransaction() throws ARException
	{
		getApiRecorder().recordCall("ARBeginClientManagedTransaction", "bcmt", new Object[0]);

		requireServerVersion75();
		
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				m_transactionHandle = ((ProxyJRpc)proxy).ARBeginClientManagedTransaction(this);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
			
			storeTransactionHandle(m_transactionHandle);		
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), new Object[] {m_transactionHandle});
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		
		return m_transactionHandle;
	}

	/**
	 * The handle is cleared only after the server call succeeds. If the call throws, the handle
	 * stays set.
	 */
	public void endClientManagedTransaction(int stentry) throws ARException
	{
		getApiRecorder().recordCall("AREndClientManagedTransaction", "ecmt", stentry);

		requireServerVersion75();
		
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).AREndClientManagedTransaction(this, stentry);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
			
			storeTransactionHandle(null);		
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
	
	}

	/**
	 * Attaches an existing handle without a server call. The 7.5 check still applies.
	 */
	public void setClientManagedTransaction(String transactionHandle)
			throws ARException
	{
		requireServerVersion75();

		storeTransactionHandle(transactionHandle);		
	}

	/**
	 * Detaches locally only. The server is not told to end the transaction.
	 */
	public void removeClientManagedTransaction() throws ARException
	{
		requireServerVersion75();

		storeTransactionHandle(null);		
	}

	public int[] wfdExecute(int sessionId) throws ARException
	{
		getApiRecorder().recordCall("ARWFDExecute", "dbex", sessionId);
		int[] result = null;

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				result = ((ProxyJRpc)proxy).ARWfdExecute(this, sessionId);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		return result;
	}

	public WfdDebugLocation wfdGetDebugLocation(int sessionId)
			throws ARException
	{
		getApiRecorder().recordCall("ARWFDGetDebugLocation", "dbdl", sessionId);
		WfdDebugLocation wDebugLoc = null;
		
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				wDebugLoc = ((ProxyJRpc)proxy).ARWfdGetDebugLocation(this, sessionId);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), wDebugLoc);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		return wDebugLoc;
	}

	public int wfdGetDebugMode() throws ARException
	{
		int result = 0;
		getApiRecorder().recordCall("ARWFDGetDebugMode", "dbgm", new Object[0]);

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				result = ((ProxyJRpc)proxy).ARWfdGetDebugMode(this);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), result);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

		return result;
	}

	public void wfdSetDebugMode(int debugMode) throws ARException
	{
		getApiRecorder().recordCall("ARWFDSetDebugMode", "dbsm", debugMode);

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARWfdSetDebugMode(this, debugMode);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
	}

	public List<Entry> wfdGetFieldValues(int sessionId) throws ARException
	{
		List<Entry> result = null;
		getApiRecorder().recordCall("ARWFDGetFieldValues", "dbgf", sessionId);

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				result = ((ProxyJRpc)proxy).ARWfdGetFieldValues(this, sessionId);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		return result;
	}

	public void wfdSetFieldValues(List<Entry> entryList) throws ARException
	{
		// A null list is recorded as two zeros rather than null.
		getApiRecorder().recordCall("ARWFDSetFieldValues", "dbsf",
				entryList == null ? new Object[] { 0, 0 } : entryList.toArray());
		
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARWfdSetFieldValues(this, entryList);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
	}


  private class SpecialCommandIds
  {
    public static final int ARAPP_APPLIC_2_QUAL = 2;
    public static final int ARAPP_APPLIC_2_QUAL_FILTER = 3;
    public static final int ARAPP_APPLIC_2_QUAL_SFIELDS = 4;
    public static final int ARAPP_APPLIC_2_NAME_TO_ID = 6;
    public static final int ARAPP_APPLIC_2_ID_TO_NAME = 7;
    public static final int ARAPP_APPLIC_2_VAL_SFIELDS = 8;
    public static final int ARAPP_APPLIC_2_FMT_QUAL = 9;
    public static final int ARAPP_APPLIC_2_FMT_QUAL_FLTR = 10;
    public static final int ARAPP_APPLIC_2_FMT_QUAL_SFLD = 11;
    public static final int ARAPP_APPLIC_2_FMT_VAL_SFLD = 12;
    public static final int ARAPP_APPLIC_2_QUAL_L = 20;
    public static final int ARAPP_APPLIC_2_FMT_QUAL_L = 21;
    public static final int ARAPP_APPLIC_2_NAME_TO_ID_L = 22;
    public static final int ARAPP_APPLIC_2_ID_TO_NAME_L = 23;
    public static final int ARAPP_APPLIC_2_FMT_QUAL_ID = 24;
    public static final int ARAPP_APPLIC_2_GET_FORM_ALIAS = 28;
    public static final int ARAPP_APPLIC_2_GET_FORM_NAME = 29;
    public static final int ARAPP_APPLIC_2_GET_LOCALE_VUIID = 36;
    public static final int ARAPP_APPLIC_2_QUAL_SFIELDS_L = 37;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdGetFilterQual.
   *
   * @return QualifierInfo
   */
  public QualifierInfo wfdGetFilterQual() throws ARException
  {
    getApiRecorder().recordCall("ARWFDGetFilterQual", "dbgq", new Object[0]);

    QualifierInfo result = null;
    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      // Dispatch rule used by most wrappers: a JRpc proxy runs the call, a plain Proxy gets
      // ARException(2, 98), and a proxy of neither type does nothing, leaving the result at its
      // initial value.
      if (this.isProxyJRpc(theProxy)) {
        result = ((ProxyJRpc)theProxy).ARWfdGetFilterQual(this); 
      } else {
        if (this.isProxy(theProxy)) {
          throw new ARException(
            2, 
            98);
        }
      }
    }
    finally
    {
      // Status is recorded and the proxy is released even when the call throws. releaseProxy may
      // receive null if getProxy itself failed.
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
    return result;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdSetQualifierResult.
   *
   * @param aResult
   */
  public void wfdSetQualifierResult(boolean aResult) throws ARException
  {
    getApiRecorder().recordCall("ARWFDSetQualifierResult", "dbsq",
        Boolean.valueOf(aResult));

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (this.isProxyJRpc(theProxy)) {
        ((ProxyJRpc)theProxy).ARWfdSetQualifierResult(this, 
          aResult); 
      } else {
        if (this.isProxy(theProxy)) {
          throw new ARException(
            2, 
            98);
        }
      }
    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdTerminateAPI.
   *
   * @param terminationAction
   */
  public void wfdTerminateAPI(int terminationAction) throws ARException
  {
    getApiRecorder()
      .recordCall("ARWFDTerminateAPI", "dbta",
        Integer.valueOf(terminationAction));

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (this.isProxyJRpc(theProxy)) {
        ((ProxyJRpc)theProxy)
          .ARWfdTerminateAPI(this, terminationAction);
      }
      else if (this.isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdGetKeywordValue.
   *
   * @param keywordID
   * @return Value
   */
  public Value wfdGetKeywordValue(int keywordID) throws ARException
  {
    getApiRecorder().recordCall("ARWFDGetKeywordValue", "dbkw",
      Integer.valueOf(keywordID));

    // Starts as an empty Value rather than null, so a proxy of neither type still returns a
    // non-null object.
    Value returnValue = new Value();
    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);

      if (this.isProxyJRpc(theProxy)) {
        returnValue = ((ProxyJRpc)theProxy).ARWfdGetKeywordValue(this, 
          keywordID);
      } else {
        if (this.isProxy(theProxy)) {
          throw new ARException(
            2, 
            98);
        }
      }
    }
    finally
    {
      // Here only the release is in the finally block. The status below is recorded only after a
      // normal return, so an exception skips it.
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    // This runs after release, so it reads the last status once the proxy has been handed back.
    getApiRecorder().recordStatus(getLastStatus());

    return returnValue;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdGetUserContext.
   *
   * @param theUserId
   * @return WfdUserContext
   */
  public WfdUserContext wfdGetUserContext(int theUserId)
    throws ARException
  {
    getApiRecorder().recordCall("ARWFDGetUserContext", "dbuc",
      Integer.valueOf(theUserId));

    // Starts as an empty WfdUserContext, so the neither-type path returns a non-null object.
    WfdUserContext returnValue = new WfdUserContext();
    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (this.isProxyJRpc(theProxy))
        returnValue = 
          ((ProxyJRpc)theProxy).ARWfdGetUserContext(this, 
          theUserId);
      else if (this.isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    getApiRecorder().recordStatus(getLastStatus());

    return returnValue;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdSetBreakpoint.
   *
   * @param bpnum
   * @param bp
   */
  public void wfdSetBreakpoint(int bpnum, WfdBreakpoint bp) throws ARException
  {
    getApiRecorder().recordCall("ARWFDSetBreakpoint", "dbsb", bp);

    ApiProxyI theProxy = null;
    try {
      theProxy = ProxyManager.getProxyManager().getProxy(this);

      if (this.isProxyJRpc(theProxy))
        ((ProxyJRpc)theProxy).ARWfdSetBreakpoint(this, bp);
      else if (this.isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    getApiRecorder().recordStatus(getLastStatus());
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdClearBreakpoint.
   *
   * @param bpnum
   */
  public void wfdClearBreakpoint(int bpnum) throws ARException
  {
    getApiRecorder().recordCall("ARWFDClearBreakpoint", "dbcb",
      Integer.valueOf(bpnum));

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (this.isProxyJRpc(theProxy)) 
        ((ProxyJRpc)theProxy).ARWfdClearBreakpoint(this, bpnum);
      else if (this.isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    getApiRecorder().recordStatus(getLastStatus());
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdListBreakpoints.
   *
   * @return List&lt;WfdBreakpoint&gt;
   */
  public List<WfdBreakpoint> wfdListBreakpoints()
    throws ARException
  {
    getApiRecorder().recordCall("ARWFDListBreakpoints", "dblb", new Object[0]);

    ApiProxyI theProxy = null;
    List returnValue = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (this.isProxyJRpc(theProxy)) {
        returnValue = ((ProxyJRpc)theProxy).ARWfdListBreakpoints(this);
      }
      else if (this.isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    getApiRecorder().recordStatus(getLastStatus());
    return returnValue;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdClearAllBreakpoints.
   *
   */
  public void wfdClearAllBreakpoints() throws ARException
  {
    getApiRecorder().recordCall("ARWFDClearAllBreakpoints", "dbca",
      new Object[0]);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (isProxyJRpc(theProxy)) {
        ((ProxyJRpc)theProxy).ARWfdClearAllBreakpoints(this);
      }
      else if (isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }
    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    getApiRecorder().recordStatus(getLastStatus());
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARGetCacheEvent.
   *
   * @param schemaList
   * @param cacheID
   * @param timestampList
   * @return List&lt;Integer&gt;
   */
  public List<Integer> getCacheEvent(int[] schemaList, int cacheID, OutputInteger timestampList)
    throws ARException
  {
    getApiRecorder()
      .recordCall("ARGetCacheEvent", "gce", schemaList,
        Integer.valueOf(cacheID));

    ApiProxyI theProxy = null;
    List returnValue = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (isProxyJRpc(theProxy)) {
        returnValue = ((ProxyJRpc)theProxy).ARGetCacheEvent(this, 
          schemaList, cacheID, timestampList);
      }
      else if (isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      // Runs before the release and also on failure, so the transaction state is reset whenever
      // the last status shows an error.
      resetTransactionOnError();
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    // Records both the status and the returned list, and only on a normal return.
    getApiRecorder().recordResult(getLastStatus(), returnValue);

    return returnValue;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARRunEscalation.
   *
   * @param name
   */
  public void runEscalation(String name) throws ARException
  {
    getApiRecorder().recordCall("ARRunEscalation", "resc", name);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (isProxyJRpc(theProxy))
        ((ProxyJRpc)theProxy).ARRunEscalation(this, name);
      else if (isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARValidateFormCache.
   *
   * @param formName
   * @param changeTime
   * @param requestTime
   * @param timeFieldValue
   * @return ValidateFormCacheInfo
   */
  public ValidateFormCacheInfo getValidateFormCache(String formName, Timestamp changeTime, Timestamp requestTime, Timestamp timeFieldValue)
    throws ARException
  {
    getApiRecorder().recordCall("ArValidateFormCache", "vfc",
      changeTime, requestTime, timeFieldValue);

    ValidateFormCacheInfo returnValue = null;
    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      // Unlike most wrappers, this throws for any proxy that is not JRpc, including one of neither
      // type.
      if (!isProxyJRpc(theProxy)) 
    	  throw new ARException(
          2, 
          98);
      returnValue = ((ProxyJRpc)theProxy)
          .ARValidateFormCache(this, formName, changeTime, requestTime, timeFieldValue);
    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    // Reached only on success; an exception from the proxy skips recording entirely.
    getApiRecorder().recordResult(getLastStatus(), returnValue);

    return returnValue;
  }

  /**
   * Retrieves the api config that is associated with this instance.
   *
   * @return an instance of an Api config
   */
  public ApiConfigI getApiConfig() {
    // The config is stored in the shared property manager under the key "ARApiConfig" and cast to
    // ApiConfigI on each call.
    return (ApiConfigI)getApiPropertyManager().get("ARApiConfig");
  }

  /**
   * Returns the shared ApiPropertyManager.
   *
   * @return ApiPropertyManager object
   */
  public ApiPropertyManagerI getApiPropertyManager() {
    return apiPropMgr;
  }

  /**
   * Checks whether the given object is an instance of the Proxy class.
   *
   * @param proxy
   *  Instance of the proxy object
   * @return true
   *  If it is a Proxy, false otherwise or if the class cannot be loaded
   */
  private boolean isProxy(Object proxy) {
    // The class is loaded by name at most once per instance. The null check is repeated under the
    // instance lock so that two threads racing here still assign the field only once.
    if (null == this.proxyClass) {
      // Locking on this instance means the class lookup is shared per ARServerUser, not across
      // instances.
      synchronized (this) {
        if (null == this.proxyClass) {
          try {
            // On failure the field stays null, so a later call tries to load the class again
            // instead of caching the failure; this call reports false.
            this.proxyClass = ((Class<ApiProxyI>)Class.forName(getProxyClazzName()));
          }
          catch (Exception ex)
          {
            return false;
          }
        }
      }
    }
    // Reached only once proxyClass is set. A null proxy gives false, because Class.isInstance
    // returns false for null.
    return this.proxyClass.isInstance(proxy);
  }

  /**
   * Checks whether the given object is an instance of the ProxyJRpc class.
   *
   * @param proxy
   *  Instance of the proxy object
   * @return true
   *  If it is a ProxyJRpc, false otherwise or if the class cannot be loaded
   */
  private boolean isProxyJRpc(Object proxy) {
    // Same lazy, per-instance class lookup as isProxy, but for the JRpc proxy class name.
    if (null == this.proxyJRpcClass) {
      synchronized (this) {
        if (null == this.proxyJRpcClass) {
          try {
            this.proxyJRpcClass = 
              ((Class<ApiProxyI>)Class.forName(getProxyJrpcClazzName()));
          }
          catch (Exception ex)
          {
            // A load failure reports false and leaves the field null, so the lookup is retried on
            // the next call.
            return false;
          }
        }
      }
    }
    return this.proxyJRpcClass.isInstance(proxy);
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARSetGetEntry.
   *
   * @param schemaName
   * @param queries
   *  Queries separated by '|'
   * @param fieldsToUpdate
   * @param timeout
   * @param queryFromIndex
   * @param fieldIdsToRetrieve
   * @return Entry
   */
  public Entry setGetEntry(String schemaName, String queries, Entry fieldsToUpdate, Timestamp timeout, int queryFromIndex,
      int[] fieldIdsToRetrieve) throws ARException
  {
	  // The queries are split on '|' only for the recorder, while the proxy receives the raw
	  // string. For example, "a|b" is recorded as ["a", "b"]. Trailing empty parts are dropped by
	  // String.split, so "a|b|" also gives two entries. A null string is recorded as an empty
	  // array.
	  getApiRecorder().recordCall("ARSetGetEntry","sge", schemaName, (queries != null) ? queries.split("\\|") : new String[0], fieldsToUpdate, timeout, queryFromIndex, fieldIdsToRetrieve);
	  ApiProxyI theProxy = null;
	  Entry result = null;
	  try
	  {
		 theProxy = ProxyManager.getProxyManager().getProxy(this);
	     // This wrapper is the only one here that supports both proxy types. A proxy of neither
	     // type leaves result null.
	     if(isProxyJRpc(theProxy))
	      result = ((ProxyJRpc)theProxy).ARSetGetEntry(this, schemaName, queries, fieldsToUpdate, timeout, queryFromIndex, fieldIdsToRetrieve);
	     else if(isProxy(theProxy))
			    result = ((Proxy)theProxy).ARSetGetEntry( this, schemaName, queries, fieldsToUpdate, timeout,queryFromIndex, fieldIdsToRetrieve);	         
	  }
	  finally
	  {
	    // The status is recorded here even on failure. On success it is recorded again, together
	    // with the result, by recordResult below.
	    getApiRecorder().recordStatus(getLastStatus());
	    // Runs after the status is recorded and before the proxy is released.
	    resetTransactionOnError();
	    ProxyManager.getProxyManager().releaseProxy(theProxy,this);
	  }
	  // Reached only on a normal return.
	  getApiRecorder().recordResult(getLastStatus(), result);
	  return result;
  }
  
  /**
   * Create an empty task.
   *
   * @param taskName
   *  The name of the task to create
   * @param owner
   *  The name of the owner of the task
   */
  void createTask(String taskName, String owner) throws ARException
  {
    getApiRecorder().recordCall("ARCreateTask", "tkcr", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      // Task and checkpoint operations require the JRpc proxy. Any other proxy, including one of
      // neither type, throws before the call is made.
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARCreateTask(this, taskName, owner, null, null);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }

  /**
   * Create a task that contains objects.
   *
   * @param taskName
   *  The name of the task to create
   * @param owner
   *  The name of the owner of the task
   * @param ownerObject
   *  The object properties of the task
   * @param objectList
   *  The list of objects
   */
  void createTask(String taskName, String owner, ObjectPropertyMap ownerObject, List<ARVercntlObject> objectList) throws ARException
  {
    getApiRecorder().recordCall("ARCreateTask", "tkcr", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARCreateTask(this, taskName, owner, ownerObject, objectList);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }
  
  /**
   * Set the property details of a task.
   *
   * @param task
   *  The modified task
   */  
  void setTask(TaskObject task) throws ARException
  {
    getApiRecorder().recordCall("ARSetTask", "tkset", task, task.getName());

    // Change flags must be computed before the call, so the proxy sends only the modified
    // properties.
    task.calculateChangeFlagsOnSet();    
    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARSetTask(this, task);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
    
    // Reached only on success. If the call throws, the flags are kept, so a retry sends the same
    // changes.
    task.resetChangeFlags();
  }

  /**
   * Delete the specified task and remove associations.
   *
   * @param taskName
   *  The name of the task to delete
   */
  void deleteTask(String taskName) throws ARException
  {
    getApiRecorder().recordCall("ARDeleteTask", "tkdel", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARDeleteTask(this, taskName);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }

  /**
   * Commit the objects in the task.
   *
   * @param taskName
   *  The name of the task to commit
   * @param options
   *  The commit options
   */
  void commitTask(String taskName, String options) throws ARException
  {
    getApiRecorder().recordCall("ARCommitTask", "tkcmt", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARCommitTask(this, taskName, options);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }

  /**
   * Roll back the task and return it to its original state.
   *
   * @param taskName
   *  The name of the task to roll back
   * @param options
   *  Rollback options
   */
  void rollbackTask(String taskName, String options) throws ARException
  {
    getApiRecorder().recordCall("ARRollbackTask", "tkrb", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARRollbackTask(this, taskName, options);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }
  
  /**
   * Create a checkpoint in the task
   *
   * @param taskName
   *  The name of the task containing the checkpoint to create
   * @param checkpointName
   *  The name of the checkpoint to create
   * @param options
   *  Options for creating a checkpoint
   * @param checkpointObject
   *  The object properties of the checkpoint
   */
  void createCheckpoint(String taskName, String checkpointName, String options, ObjectPropertyMap checkpointObject) throws ARException
  {
    getApiRecorder().recordCall("ARCreateCheckpoint", "tkccp", taskName, checkpointName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARCreateCheckpoint(this, taskName, checkpointName, options, checkpointObject);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }

  /**
   * Delete a checkpoint in the task
   *
   * @param taskName
   *  The name of the task containing the checkpoint to delete
   * @param checkpointName
   *  The name of the checkpoint to delete
   */     
  void deleteCheckpoint(String taskName, String checkpointName) throws ARException
  {
    getApiRecorder().recordCall("ARDeleteCheckpoint", "tkdcp", taskName, checkpointName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARDeleteCheckpoint(this, taskName, checkpointName);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }

  /**
   * Roll back the task to a checkpoint.
   *
   * @param taskName
   *  The name of the task to roll back
   * @param checkpointName
   *  The name of the checkpoint to roll back to
   * @param options
   *  Rollback options
   */
  void rollbackToCheckpoint(String taskName, String checkpointName, String options) throws ARException
  {
    getApiRecorder().recordCall("ARRollbackCheckpoint", "tkrbc", taskName, checkpointName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARRollbackToCheckpoint(this, taskName, checkpointName, options);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }
  
  /**
   * Add the existing objects to the task.
   *
   * @param taskName
   *  The name of the task
   * @param objectList
   *  The list of objects
   */
  void addObjects(String taskName, List<ARVercntlObject> objectList) throws ARException
  {
    getApiRecorder().recordCall("ARAddObjects", "tkado", taskName, objectList);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (!this.isProxyJRpc(theProxy)) {
        throw new ARException(
          2,
          98);
      }
      ((ProxyJRpc) theProxy).ARAddObjects(this, taskName, objectList);
    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }
  
  /**
   * Remove the existing objects from the task.
   *
   * @param taskName
   *  The name of the task
   * @param objectList
   *  The list of objects
   */
  void removeObjects(String taskName, List<ARVercntlObject> objectList) throws ARException
  {
    getApiRecorder().recordCall("ARRemoveObjects", "tkrmo", taskName, objectList);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (!this.isProxyJRpc(theProxy)) {
        throw new ARException(
          2,
          98);
      }
      ((ProxyJRpc) theProxy).ARRemoveObjects(this, taskName, objectList);
    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }

  /**
   * Get the task and all associated objects.
   *
   * @param taskName
   *  The name of the task
   * @param task
   *  The task object to fill
   * @param objectFlags
   *  bitmask flags of object properties to be fetched
   */
  void getTask(String taskName, TaskObject task, ObjectPropertyFlags objectFlags) throws ARException
  {
    getApiRecorder().recordCall("ARGetTask", "tkget", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (!this.isProxyJRpc(theProxy)) {
        throw new ARException(
          2,
          98);
      }
      ((ProxyJRpc) theProxy).ARGetTask(this, taskName, task, objectFlags);
    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }

  /**
   * Get a list of tasks that match criteria you specify.
   *
   * @param owner
   *  The owner of the tasks
   * @param fromListLimit
   *  The lowest value to return in the list
   * @param toListLimit
   *  The highest value to return in the list
   * @param objectFlags
   *  bitmask flags of object properties to be fetched
   * @return List
   *  List of tasks
   */
  List getListTask(String owner, int fromListLimit, int toListLimit,
      ObjectPropertyFlags objectFlags) throws ARException {

    List returnValue = null;
    getApiRecorder().recordCall("ARGetListTask", "tkgl", 
        owner, 
        fromListLimit, 
        toListLimit);

    // The version check comes after recordCall but before a proxy is taken. A failing check is
    // therefore recorded as a call but holds no proxy.
    requireServerVersion75();

    ApiProxyI theProxy = null;
    try {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(this.isProxyJRpc(theProxy))
        returnValue = ((ProxyJRpc) theProxy).ARGetListTask(
            this, owner, fromListLimit, toListLimit, returnValue, objectFlags);
      else if(this.isProxy(theProxy))
        throw new ARException(2, 98);
    } finally {
      // The result is recorded in the finally block, so a failed call records a null list.
      getApiRecorder().recordResult(getLastStatus(), returnValue);
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
    return  returnValue;
  }

  /**
   * Get a list of checkpoints that match criteria you specify.
   *
   * @param taskName
   *  The name of the task
   * @param toListLimit
   *  The highest value to return in the list
   * @param checkpointFilter
   *  Filter for the checkpoint
   * @return List
   */
  List getListCheckpoint(String taskName, int toListLimit,
      CheckpointFilter checkpointFilter) throws ARException {

    List returnValue = null;
    getApiRecorder().recordCall("ARGetListCheckpoint", "tkglc", 
        taskName, 
        toListLimit);

    // Same ordering as getListTask: the call is recorded, then the version is checked, then a
    // proxy is acquired.
    requireServerVersion75();

    ApiProxyI theProxy = null;
    try {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(this.isProxyJRpc(theProxy))
        returnValue = ((ProxyJRpc) theProxy).ARGetListCheckpoint(
            this, taskName, toListLimit, returnValue, checkpointFilter);
      else if(this.isProxy(theProxy))
        throw new ARException(2, 98);
    } finally {
      getApiRecorder().recordResult(getLastStatus(), returnValue);
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
    return returnValue;
  }

	/**
	* Creates an overlay of the given object.
	* 
	* @param overlaid The object that is being overlaid
	* 
	* @return The newly generated object(overlay)
	* 
	* @throws ARException If there is an error 
	*/
  public OverlayPropInfo createOverlay(OverlaidInfo overlaid) throws ARException
  {
	OverlayPropInfo result = null;

	getApiRecorder().recordCall("ARCreateOverlay", "co", overlaid);

	ApiProxyI theProxy = null;
	try {
		theProxy = ProxyManager.getProxyManager().getProxy(this);
		if(!this.isProxyJRpc(theProxy))
			throw new ARException(2, 98);
		// Only the JRpc proxy can create overlays; any other proxy throws first.
		result = ((ProxyJRpc) theProxy).ARCreateOverlay(this,overlaid);
	} finally {
		getApiRecorder().recordStatus(getLastStatus());
		ProxyManager.getProxyManager().releaseProxy(theProxy, this);
	}
	return result;
  }

	/**
	* Creates an overlay of the given object from an existing object.
	*
	* @param overlaid The object that is being overlaid
	* @param overlay The existing object(overlay)
	* 
	* @return The newly generated object(overlay) 
	*
	* @throws ARException if there is an error
	*/
  	public OverlayPropInfo createOverlayFromObject(OverlaidInfo overlaid, OverlaidInfo overlay) throws ARException
  	{
		int overlaidIndex = 0;
		int overlayIndex = 0;
		// This stays empty when overlay is null, so the recorder always gets a non-null name.
		String overlayName = "";
		OverlayPropInfo result = null;

		// A null argument leaves its type index at 0, which the branches below treat as absent.
		if(overlaid != null)
		  	overlaidIndex = overlaid.getObjType();

		if(overlay != null) {
			overlayIndex = overlay.getObjType();
			overlayName = overlay.getObjectModificationLogLabel();
		}

		// Recorder mode depends on which object types are set. Mode 2 means both are non-zero, and
		// mode 1 means only the overlay is non-zero. Mode 3 covers every other case, including
		// both being zero or null.
		if(overlaidIndex != 0 && overlayIndex != 0) {
	  		getApiRecorder().recordCall("ARCreateOverlay", "cofo", Integer.valueOf(2), overlaid, overlay, overlayName);
		}else if(overlayIndex != 0) {
	  		getApiRecorder().recordCall("ARCreateOverlay", "cofo", Integer.valueOf(1), overlay, overlayName);
		}else {
	  		getApiRecorder().recordCall("ARCreateOverlay", "cofo", Integer.valueOf(3), overlaid, overlayName);
		}
		ApiProxyI theProxy = null;

		try {
	  		theProxy = ProxyManager.getProxyManager().getProxy(this);
	  		if(!this.isProxyJRpc(theProxy)) {
		  		throw new ARException(2, 98);
		  	}
			// Both arguments are passed unchanged, including nulls; the index checks above affect
			// only what is recorded.
			result = ((ProxyJRpc) theProxy).ARCreateOverlayFromObject(this,overlaid,overlay);
		} finally {
	  		getApiRecorder().recordStatus(getLastStatus());
	  		ProxyManager.getProxyManager().releaseProxy(theProxy, this);
		}
		return result;
  	}
}
