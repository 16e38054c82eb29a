package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import com.zaldetra.arsys.apitransport.session.ARServerContext;
import com.zaldetra.arsys.qual.AssignmentDecoder;
import com.zaldetra.arsys.qual.AssignmentEncoder;
import com.zaldetra.arsys.qual.DsoAssignmentDecoder;
import com.zaldetra.arsys.qual.DsoAssignmentEncoder;
import com.zaldetra.arsys.qual.QualifierDecoder;
import com.zaldetra.arsys.qual.QualifierEncoder;
import com.zaldetra.thirdparty.org.apache.commons.lang.builder.EqualsBuilder;
import com.zaldetra.thirdparty.org.apache.commons.lang.builder.HashCodeBuilder;
import com.zaldetra.thirdparty.org.apache.commons.lang.builder.ToStringBuilder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains information about a particular user
 */
public class ARServerUser extends ApiUserContextBase 
{
	
	private String m_user, m_password, m_authentication, m_timeZone;
	private String m_customDateFormat, m_customTimeFormat, m_server;
	private int m_port;
	private List <StatusInfo> m_lastStatus;
	private LoggingInfo m_loggingInfo;	
	private String m_locale;	

	private int m_isGetMultipleFieldSupported		= -1;
	private int m_isGetMultipleActlinkSupported		= -1;
	private int m_isGetMultipleEscalationsSupported	= -1;
	private int m_isGetMultipleFiltersSupported		= -1;
	private int m_isGetMultipleContainersSupported	= -1;
	private int m_isGetMultipleCharMenusSupported	= -1;
	private int m_isGetMultipleVuisSupported 		= -1;

	private String m_versionString					= null;
	
	private int m_chunkResponseSize 				= 500000;
	private int m_timeoutNormal						= 120;
	private int m_timeoutLong						= 300;
	private int m_timeoutXLong						= 1800;
	private int m_lockToSocketNumber				= 0;
	private int m_clientType						= 0;
	private int m_vuiType							= 0;
	private boolean m_overridePrevIP				= false;
	private int m_lastCount 						= 0;
	private String m_lastId 						= "";
	private String m_reservedParam1					= null; 

	private ExtendedClassRegistry m_ecr;
	private int currentObj;
	private String currentOp;
	private String defaultOutputDirectory;
	private Session session;
	private long logFilePtr;
	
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
	 * Lock API RPC calls onto a privileged socket queue.
	 * 
	 */
	public void useAdminRpcQueue() throws ARException{
		// 390600 is inside the valid set in isValidRpcQueue, so this delegates entirely to
		// usePrivateRpcQueue.
		usePrivateRpcQueue(390600);
	}
	
	/**
	 * Lock API RPC calls onto the default socket queue.
	 * 
	 */
	public void useDefaultRpcQueue() throws ARException{
		// Queue 0 is always valid. On 7.5 or later servers it still goes through the database
		// queue check.
		usePrivateRpcQueue(0);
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
			String sMsg = "" + iQueueNum;
			throw new ARException(2, 8201, sMsg);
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
		if ( (queue == 0) || (queue == 390600) || ((queue >= 390619) && (queue <=390669)) || ((queue >= 390680) && (queue <=390694))) {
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
		assert session == null || this.session == session;
		this.session = session;
	}
	
	public String getServerVersion() {
		// The version is cached only after a successful lookup. After an ARException or an
		// unexpected map shape it stays null, and the next call asks the server again.
		if (this.m_versionString == null) {
			int []ids = new int[]{
				4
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
		String text = encoder.encode();
		return text;
	}
	
	/**
	 * Unlike decodeAssignment, this one is not recorded and always uses the local decoder,
	 * whatever the legacy parser setting is.
	 */
	public AssignInfo decodeDSOPoolAssignment(String dsoAssignment) throws ARException {
		DsoAssignmentDecoder dsoDecoder = new DsoAssignmentDecoder();
		AssignInfo assignInfo = dsoDecoder.decode(dsoAssignment, this);
		
		return assignInfo;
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
}
