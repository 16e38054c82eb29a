package com.zaldetra.arsys.api;

import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import com.zaldetra.arsys.qual.AssignContext;
import com.zaldetra.arsys.qual.AssignContextImpl;
import com.zaldetra.arsys.qual.QualifierContext;
import com.zaldetra.arsys.qual.QualifierContextImpl;
import com.zaldetra.arsys.qual.QualificationParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Each call takes a proxy from ProxyManager, checks for ProxyJRpc first and then Proxy, and
 * releases the proxy in a finally block. If neither type matches, no server call is made and the
 * result stays null. Calls are recorded before the proxy is taken.
 */
public class ARServerUser extends ApiUserContextBase {
    private static final Logger logger = Logger.getLogger(ARServerUser.class);
    /**
     * Updated only by the list queries in this class; getListEntryObjects by id list leaves it
     * unchanged.
     */
    private int m_lastCount = 0;
    /**
     * Updated by createEntry and mergeEntry, even when the returned id is null.
     */
    private String m_lastId = "";

    /** Specifies the type for Value list of Executed Process */
    public enum ExecuteProcessActionType {
        Unknown(0),

        SetFields(2),

        RunProcess(3);

        private int intValue;

        private ExecuteProcessActionType(int value) {
            this.intValue = value;
        }

        public int intValue() {
            return this.intValue;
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
     * @param assignOperametion Origin of the assignment.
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
                                        int assignOperametion)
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
                                                                     assignOperametion);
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
        	QualifierInfo conditionalQualifier = this.parseQualification(assignOwner, localFieldList, globalFieldList, assignOperametion);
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
			                                                        assignOperametion);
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
        		assignInfo.getAssignType() != 7 &&
        		assignInfo.getFunction() != null )
        {
            try {
	        	// The special command runs once for each parameter whose assign type is not 7, and
	        	// each run takes the previous output as input. Every parameter element must be an
	        	// AssignInfo, or the cast throws. An ARException stops the loop, keeps the string
	        	// from the last successful run and is only logged.
	        	for (int i = 0; i < assignInfo.getFunction().getParameterList().size(); ++i)
	        	{
	        		if (((AssignInfo)assignInfo.getFunction().getParameterList().get(i)).getAssignType() != 7)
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
    			storeTransactionHandle((String) null);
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
                                    com.zaldetra.arsys.api.QualifierInfo qualifier,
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
			com.zaldetra.arsys.api.Value value = com.zaldetra.arsys.api.Value.createInstance(arValue, (ARServerUser)null);
			valueList.add(value);
		}
		return valueList;
	}

	
	/**
	 * Defaults useBufferedOutput to true.
	 */
	protected ProcessResult executeProcessForActiveLink(String schema, 
												int mode, 
												com.zaldetra.arsys.api.ARServerUser.ExecuteProcessActionType actionCode, 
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
}
