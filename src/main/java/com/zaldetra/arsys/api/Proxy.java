/*
 * Declares the native entry points of the client API and keeps the small per-proxy state that pool
 * code reads: when the proxy was built, when it was last used, and the user context it was given.
 * The constructor can load the native library, which must be loaded, here or elsewhere, before any
 * native method runs, or the first call throws UnsatisfiedLinkError. Every native method takes an
 * ARServerUser context as its first argument and reports failure as ARException, so the context
 * travels with each call rather than being fixed in the proxy.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextI;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Binding to the native client library. The ARxxx calls are implemented by that library; this class
 * only keeps the bookkeeping the proxy pools read. ApiProxyFactory builds it only when the JRpc proxy
 * is off or refused.
 */
public class Proxy implements ApiProxyI {

    /** Name of the native client library loaded by the constructor. */
    private static final String NATIVE_LIBRARY = "arjni";

    /**
     * Set once in the constructor from System.currentTimeMillis and final, so the proxy's age can
     * always be measured against the same instant.
     */
    private final long m_establishTime;
    /**
     * Starts equal to the establish time; in the Java code only setLastUsed changes it, to
     * whatever value the caller passes.
     */
    private long m_lastUsed;
    /**
     * Null until setProxyProperties is called; toString then prints null for it instead of calling
     * getContextInfoStr.
     */
    private ApiUserContextI m_userContext;

    /**
     * @param loadLibrary true to load the native client library before first use
     */
    public Proxy(boolean loadLibrary) {
        // System.loadLibrary maps the name to the platform's file name and searches
        // java.library.path. A missing library throws UnsatisfiedLinkError out of the constructor,
        // and a second load in the same class loader has no further effect.
        if (loadLibrary) {
            System.loadLibrary(NATIVE_LIBRARY);
        }
        // Taken after the library load, so load time does not count toward the proxy's age;
        // last-used starts at the same instant.
        m_establishTime = System.currentTimeMillis();
        m_lastUsed = m_establishTime;
    }

    public long getEstablishTime() {
        return m_establishTime;
    }

    public long getLastUsed() {
        return m_lastUsed;
    }

    /**
     * Accepts any value; it is comparable with the establish time only if the caller passes
     * milliseconds from the same clock, and nothing checks that it is not earlier.
     */
    public void setLastUsed(long lastUsed) {
        m_lastUsed = lastUsed;
    }

    /**
     * Only stores the reference; a later call replaces it, and passing null makes toString print
     * null for the context again.
     */
    public void setProxyProperties(ApiUserContextI userContext) {
        m_userContext = userContext;
    }

    /**
     * Both times are printed as raw millisecond counts and the context by its info string.
     */
    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
                .append("Established", m_establishTime)
                .append("Last Used", m_lastUsed)
                .append("Context", m_userContext == null ? null : m_userContext.getContextInfoStr())
                .toString();
    }

    /**
     * Declared native, so unless the library registers it explicitly, the JVM looks up the
     * matching JNI function on first call. If the function is missing, UnsatisfiedLinkError is
     * thrown at that point rather than at construction.
     */
    public native void ARSetServerPort(ARServerUser context, int port, int rpcQueue) throws ARException;

    public native void ARTermination(ARServerUser context) throws ARException;

    /**
     * Takes only the context and returns nothing; a list of BulkEntryReturn is returned by
     * AREndBulkEntryTransaction, which takes an int transaction type.
     */
    public native void ARBeginBulkEntryTransaction(ARServerUser context) throws ARException;
    public native void ARCreateActiveLink(ARServerUser context, ActiveLink link) throws ARException;
    public native String ARCreateAlertEvent(ARServerUser context, String subject, String appName,
            int severity, String location, String server, String text, String hostId) throws ARException;
    public native void ARCreateContainer(ARServerUser context, Container object,
            boolean newContainerID) throws ARException;
    public native String ARCreateEntry(ARServerUser context, String schema, Entry entry) throws ARException;
    public native void ARCreateEscalation(ARServerUser context, Escalation escalation) throws ARException;
    public native int ARCreateField(ARServerUser context, Field field,
            boolean partialCreate) throws ARException;
    public native void ARCreateFilter(ARServerUser context, Filter filter) throws ARException;
    public native void ARCreateForm(ARServerUser context, Form formObject) throws ARException;
    public native void ARCreateMenu(ARServerUser context, Menu menu) throws ARException;
    /**
     * Takes a list of Field and returns a List<Integer>, while ARCreateField above returns a
     * single int for one Field; the Java side places no rule on the length of the returned list.
     */
    public native List<Integer> ARCreateMultipleFields(ARServerUser context,
            List<Field> fieldList) throws ARException;
    public native int ARCreateSupportFile(ARServerUser context, SupportFile file) throws ARException;
    public native int ARCreateView(ARServerUser context, View view) throws ARException;
    /**
     * The encode and decode methods form type-level pairs: AREncodeARAssignStruct turns an
     * AssignInfo into a String and this one takes a String back to an AssignInfo, and the same
     * holds for QualifierInfo.
     */
    public native AssignInfo ARDecodeARAssignStruct(ARServerUser context, String text) throws ARException;
    public native QualifierInfo ARDecodeARQualifierStruct(ARServerUser context, String text) throws ARException;
    /**
     * The message buffer is typed as plain Object, so nothing at compile time limits what a caller
     * passes; the int message type travels alongside it.
     */
    public native AlertMessageInfo ARDecodeAlertMessage(ARServerUser context, AlertMessageCriteria criteria,
            Object messageBuffer, int messageType) throws ARException;
    public native void ARDeleteActiveLink(ARServerUser context, String name,
            int deleteOption) throws ARException;
    public native void ARDeleteContainer(ARServerUser context, String name,
            int deleteOption) throws ARException;
    public native void ARDeleteEntry(ARServerUser context, String schema, String entryIds,
            int vuiId) throws ARException;
    public native void ARDeleteEscalation(ARServerUser context, String name, int nameType) throws ARException;
    public native void ARDeleteField(ARServerUser context, String schemaName, int fieldId,
            int deleteOption) throws ARException;
    public native void ARDeleteFilter(ARServerUser context, String name, int deleteOption) throws ARException;
    public native void ARDeleteForm(ARServerUser context, String name, int mergeOption) throws ARException;
    public native void ARDeleteMenu(ARServerUser context, String objectName,
            int advisibility) throws ARException;
    /**
     * Field ids travel as a primitive int[] here, while ARCreateMultipleFields returns its ids as
     * List<Integer>, so callers convert between the two forms.
     */
    public native void ARDeleteMultipleFields(ARServerUser context, String schema, int[] fieldIds,
            int otherFieldsOutsideListDeleteOption) throws ARException;
    public native void ARDeleteSupportFile(ARServerUser context, SupportFileKey key) throws ARException;
    public native void ARDeleteView(ARServerUser context, String schemaName, int viewId) throws ARException;
    public native void ARDeregisterForAlerts(ARServerUser context, int requestId) throws ARException;
    public native String AREncodeARAssignStruct(ARServerUser context, AssignInfo assignInfo) throws ARException;
    public native String AREncodeARQualifierStruct(ARServerUser context, QualifierInfo qual) throws ARException;
    public native List<BulkEntryReturn> AREndBulkEntryTransaction(ARServerUser context,
            int transactionType) throws ARException;
    /**
     * Returns a ProcessResult, so a process's int status and its output text come back together as
     * one object rather than as two results.
     */
    public native ProcessResult ARExecuteProcess(ARServerUser context, String commandString,
            boolean useBuffer) throws ARException;
    public native ProcessResult ARExecuteProcessForActiveLink(ARServerUser context, String schema, int mode,
            int actionCode, int flags, Timestamp processTimeout, List<Value> selectedFields,
            List<Value> activeLinkIds, boolean useBufferedOutput) throws ARException;
    public native List<MenuItem> ARExpandMenu(ARServerUser context, Menu menu, Entry menuItemBeg,
            Entry menuItemEnd) throws ARException;
    /**
     * ARExport is overloaded: this form returns a String, and the next takes an extra export file
     * name and a boolean and returns void. The native library must export the long JNI names,
     * which append the mangled argument types, so that each overload binds to its own function.
     */
    public native String ARExport(ARServerUser context, List<StructItemInfo> structItems, String fileName,
            int exportOptions, WorkflowLockInfo lockInfo) throws ARException;
    public native void ARExport(ARServerUser context, List<StructItemInfo> structItems, String fileName,
            int exportOptions, WorkflowLockInfo lockInfo, String exportFileName,
            boolean exportAscii) throws ARException;
    public native String ARExportFile(ARServerUser context, String fileName) throws ARException;
    /**
     * Takes the same int blockHandle as ARGetEntryBlock below; no Java code in this class tracks
     * handles, so keeping count of which handles are live rests with the caller.
     */
    public native void ARFreeEntryBlock(ARServerUser context, int blockHandle) throws ARException;
    public native ActiveLink ARGetActiveLink(ARServerUser context, String name, ActiveLinkCriteria criteria,
            String taskName) throws ARException;
    public native int ARGetAlertCount(ARServerUser context, QualifierInfo query) throws ARException;
    public native List<String> ARGetAllLocalHostIDs(ARServerUser context) throws ARException;
    public native String ARGetApplicationState(ARServerUser context,
            String application_state_name) throws ARException;
    public native AssignInfo ARGetAssignment(ARServerUser context, String value, String assignOwner,
            Field assignField, List<Field> globalFieldList, List<Field> localFieldList, String functionName,
            String format, int assignType, boolean isFunctionOrConstant, boolean isProcessType,
            boolean isProcessKeyword, int assignOrigin) throws ARException;
    public native String ARGetAssignmentString(ARServerUser context, AssignInfo assignInfo,
            Field assignField, List<Field> fieldList, boolean intoQual) throws ARException;
    public native Container ARGetContainer(ARServerUser context, String containerName,
            ContainerCriteria objectPropertyQualifier) throws ARException;
    /**
     * Field ids are a primitive int[] here, as in ARGetMultipleEntries, ARGetListEntryWithFields,
     * ARServiceEntry and ARSetGetEntry, while ARGetListEntry takes a List of EntryListFieldInfo
     * instead.
     */
    public native Entry ARGetEntry(ARServerUser context, String schema, String entryId,
            int[] fieldIds) throws ARException;
    /**
     * Overloaded like ARExport: this form returns the data as a byte[], and the next takes a
     * String locPath and returns void, so it needs its own long-named JNI function.
     */
    public native byte[] ARGetEntryBlob(ARServerUser context, String schema, String entryId,
            int fieldId) throws ARException;
    public native void ARGetEntryBlob(ARServerUser context, String schema, String entryId, int fieldId,
            String locPath) throws ARException;
    public native List<Entry> ARGetEntryBlock(ARServerUser context, int blockHandle, int blockIndex) throws ARException;
    public native List<StatisticsResultInfo> ARGetEntryStatistics(ARServerUser context, String form_name,
            QualifierInfo qualifier, ArithmeticOrRelationalOperand ops, int stat_type,
            int[] group_by_field_list_ids) throws ARException;
    public native Escalation ARGetEscalation(ARServerUser context, String name, EscalationCriteria criteria,
            String taskName) throws ARException;
    public native Field ARGetField(ARServerUser context, String schemaName, int fieldId,
            FieldCriteria criteria) throws ARException;
    public native Filter ARGetFilter(ARServerUser context, String name, FilterCriteria criteria,
            String taskName) throws ARException;
    public native Form ARGetForm(ARServerUser context, String name, FormCriteria criteria) throws ARException;
    /**
     * properties is an ObjectPropertyMap, a TreeMap from Integer property tag to Value, so
     * iterating it yields entries in ascending tag order; the same type is used by the other list
     * calls that take a property map.
     */
    public native List<String> ARGetListActiveLink(ARServerUser context, String formName, long changedSince,
            ObjectPropertyMap properties) throws ARException;
    public native List<ActiveLink> ARGetListActiveLinkObjects(ARServerUser context, String formName,
            long changedSince, ActiveLinkCriteria criteria) throws ARException;
    public native List<String> ARGetListAlertUser(ARServerUser context) throws ARException;
    public native List<String> ARGetListApplicationState(ARServerUser context) throws ARException;
    public native List<ContainerListInfo> ARGetListContainer(ARServerUser context, long changedSince,
            int[] containerRefList, boolean includeHidden, List<ContainerOwner> owners,
            ObjectPropertyMap propQual) throws ARException;
    public native List<Container> ARGetListContainerObjects(ARServerUser context, long changedSince,
            int[] containerRefList, boolean includeHidden, List<ContainerOwner> owners,
            ObjectPropertyMap propQual, ContainerCriteria objectPropertyQualifier) throws ARException;
    /**
     * Besides the returned list, a second int comes back through the totalMatches holder; the
     * caller creates it before the call and reads it with intValue afterwards, since the callee
     * can change the object but cannot replace the caller's reference.
     */
    public native List<EntryListInfo> ARGetListEntry(ARServerUser context, String schema,
            QualifierInfo qualifier, int firstRetrieve, int maxRetrieve, List<EntryListFieldInfo> fieldList,
            List<SortInfo> sortList, boolean useLocale, OutputInteger totalMatches) throws ARException;
    /**
     * Returns an int and also fills three OutputInteger holders, so a single call yields four
     * ints; each holder must be a distinct object, or the values written into them would overwrite
     * one another.
     */
    public native int ARGetListEntryBlocks(ARServerUser context, String schema, QualifierInfo qualifier,
            int blockSize, int firstRetrieve, int maxRetrieve, List<SortInfo> sortList, int[] fieldIds,
            boolean useLocale, OutputInteger numberOfBlocks, OutputInteger nMatchesInt,
            OutputInteger totalMatches) throws ARException;
    public native List<Entry> ARGetListEntryWithFields(ARServerUser context, String schema,
            QualifierInfo qualifier, int firstRetrieve, int maxRetrieve, List<SortInfo> sortList,
            int[] fieldIds, boolean useLocale, OutputInteger totalMatches) throws ARException;
    public native List<String> ARGetListEscalation(ARServerUser context, String formName, long changedSince,
            ObjectPropertyMap properties) throws ARException;
    public native List<Escalation> ARGetListEscalationObjects(ARServerUser context, String formName,
            long changedSince, EscalationCriteria criteria) throws ARException;
    public native List<ExtFormCandidatesInfo> ARGetListExtFormCandidates(ARServerUser context,
            int obtype) throws ARException;
    public native List<Integer> ARGetListField(ARServerUser context, String schemaName, int fieldType,
            long fieldOption) throws ARException;
    public native List<Field> ARGetListFieldObjects(ARServerUser context, String schema, int fieldType,
            long fieldOption, FieldCriteria criteria) throws ARException;
    public native List<String> ARGetListFilter(ARServerUser context, String formName, long changedSince,
            ObjectPropertyMap properties) throws ARException;
    public native List<Filter> ARGetListFilterObjects(ARServerUser context, String formName,
            long changedSince, FilterCriteria criteria) throws ARException;
    public native List<String> ARGetListForm(ARServerUser context, long changedSince, int objectListType,
            String objectCandidate, int[] idArray, ObjectPropertyMap properties) throws ARException;
    public native List<Form> ARGetListFormObjects(ARServerUser context, long changedSince, int mask,
            String formName, int[] idArray, FormCriteria objectPropertyQualifier) throws ARException;
    public native List<FormAliasInfo> ARGetListFormWithAlias(ARServerUser context, long changedSince,
            int mask, String formName, int[] idArray, String realmQualifier) throws ARException;
    public native List<GroupInfo> ARGetListGroup(ARServerUser context, String user_name,
            String password) throws ARException;
    public native List<LicenseInfo> ARGetListLicense(ARServerUser context,
            String license_type) throws ARException;
    public native List<String> ARGetListMenu(ARServerUser context, long menuType, List<String> nameMatch,
            List<String> excludeMatch, ObjectPropertyMap filters) throws ARException;
    /**
     * Overloaded: this form takes two name lists and the next takes one, so both must exist in the
     * native library under their long JNI names.
     */
    public native List<Menu> ARGetListMenuObjects(ARServerUser context, long menuType,
            List<String> nameMatch, List<String> excludeMatch, MenuCriteria criteria) throws ARException;
    public native List<Menu> ARGetListMenuObjects(ARServerUser context, long menuType,
            List<String> realMatch, MenuCriteria criteria) throws ARException;
    public native List<RoleInfo> ARGetListRole(ARServerUser context, String app_name, String user_name,
            String password) throws ARException;
    public native SQLResult ARGetListSQL(ARServerUser context, String form_name, int max_return_len,
            boolean change_since) throws ARException;
    public native SQLResult ARGetListSQLForActiveLink(ARServerUser context, String activeLinkName,
            int actionIndex, int actionType, Timestamp timestamp, List<Value> keywords,
            List<Value> parameters, int maxRetrieve, boolean retrieveTotalMatches) throws ARException;
    public native List<Integer> ARGetListSupportFile(ARServerUser context, int object_type, String name,
            int object_id, long last_changed) throws ARException;
    public native List<SupportFile> ARGetListSupportFileObjects(ARServerUser context, int object_type,
            String name, int object_id, long last_changed) throws ARException;
    public native List<UserInfo> ARGetListUser(ARServerUser context, int user_type,
            long last_changed) throws ARException;
    public native List<Integer> ARGetListView(ARServerUser context, String schema,
            long viewCriteria) throws ARException;
    public native List<View> ARGetListViewObjects(ARServerUser context, String schema, long viewCriteria,
            ViewCriteria criteria) throws ARException;
    public native String ARGetLocalHostID(ARServerUser context) throws ARException;
    public native LocalizedValueInfo ARGetLocalizedValue(ARServerUser context,
            LocalizedValueCriteria localizedLookup, LocalizedRequestInfo localValue) throws ARException;
    public native Menu ARGetMenu(ARServerUser context, String objectName,
            MenuCriteria criteria) throws ARException;
    public native List<ActiveLink> ARGetMultipleActiveLinks(ARServerUser context, long changedSince,
            List<String> names, ActiveLinkCriteria criteria) throws ARException;
    public native List<Container> ARGetMultipleContainerObjects(ARServerUser context, long changedSince,
            List<String> names, boolean includeHidden, int[] containerTypes, List<ContainerOwner> owners,
            ObjectPropertyMap propQual, ContainerCriteria criteria) throws ARException;
    public native List<String> ARGetMultipleCurrencyRatioSets(ARServerUser context,
            List<Timestamp> timestamp_list) throws ARException;
    public native List<Entry> ARGetMultipleEntries(ARServerUser context, String schema,
            List<String> entryIds, int[] fieldIds) throws ARException;
    public native List<EntryPointInfo> ARGetMultipleEntryPoints(ARServerUser context, long changedSince,
            List<String> point, int[] criterion, int point_type, String entry_point_type,
            boolean criteria_type) throws ARException;
    public native List<Escalation> ARGetMultipleEscalations(ARServerUser context, long changedSince,
            List<String> names, EscalationCriteria criteria) throws ARException;
    /**
     * The criteria are an untyped Object[], so their element types are not checked by the compiler
     * and must match what the native side reads.
     */
    public native List<ExtFieldCandidatesInfo> ARGetMultipleExtFieldCandidates(ARServerUser context,
            Object[] criteria) throws ARException;
    public native List<Field> ARGetMultipleFields(ARServerUser context, String schema, int[] fieldIds,
            FieldCriteria criteria) throws ARException;
    public native List<Filter> ARGetMultipleFilters(ARServerUser context, long changedSince,
            List<String> names, FilterCriteria criteria) throws ARException;
    public native List<LocalizedValueInfo> ARGetMultipleLocalizedValues(ARServerUser context,
            LocalizedValueCriteria localizedLookup, List<LocalizedRequestInfo> localValue) throws ARException;
    public native QualifierInfo ARGetQualifier(ARServerUser context, String qualifier,
            List<Field> globalFieldList, List<Field> localFieldList, int qualifierOrigin) throws ARException;
    public native String ARGetQualifierString(ARServerUser context, QualifierInfo qualifier,
            List<Field> globalFieldList, List<Field> localFieldList, int headerFlags,
            boolean logFormat) throws ARException;
    public native String ARGetServerCharSet(ARServerUser context) throws ARException;
    /**
     * ARGetServerInfo and ARGetServerStatistics both take an int[] of fields and return a
     * ServerInfoMap, the same type ARSetServerInfo accepts, so a returned map can be edited and
     * passed back.
     */
    public native ServerInfoMap ARGetServerInfo(ARServerUser context, int[] fields) throws ARException;
    public native ServerInfoMap ARGetServerStatistics(ARServerUser context, int[] fields) throws ARException;
    public native SupportFile ARGetSupportFile(ARServerUser context, String name, int fileId, int type,
            int index, String serverName) throws ARException;
    public native String ARGetTextForErrorMessage(ARServerUser context, int messageNum) throws ARException;
    public native View ARGetView(ARServerUser context, String schemaName, int viewId,
            ViewCriteria criteria) throws ARException;
    public native void ARImport(ARServerUser context, List<StructItemInfo> customOptions,
            String importBuffer, int overlayOption) throws ARException;
    public native String ARMergeEntry(ARServerUser context, String schema, Entry entry,
            int vui) throws ARException;
    public native void ARRegisterForAlerts(ARServerUser context, int type,
            int alert_threshold) throws ARException;
    public native Entry ARServiceEntry(ARServerUser context, String schema, String provider, Entry entry,
            int[] fieldIds) throws ARException;
    public native void ARSetActiveLink(ARServerUser context, ActiveLink link) throws ARException;
    public native void ARSetApplicationState(ARServerUser context, String application_state_name,
            String data) throws ARException;
    public native void ARSetContainer(ARServerUser context, Container object,
            boolean newContainerID) throws ARException;
    public native void ARSetEntry(ARServerUser context, String schema, String entryIds, Entry entry,
            Timestamp timestamp, int vuiId) throws ARException;
    public native void ARSetEscalation(ARServerUser context, Escalation escalation) throws ARException;
    public native void ARSetField(ARServerUser context, Field field) throws ARException;
    public native void ARSetFilter(ARServerUser context, Filter filter) throws ARException;
    public native void ARSetForm(ARServerUser context, Form fm) throws ARException;
    /**
     * Takes the field values to update as an Entry and the ids to read back as an int[], and
     * returns an Entry in one call, instead of a separate ARSetEntry and ARGetEntry.
     */
    public native Entry ARSetGetEntry(ARServerUser context, String schemaName, String queries,
            Entry fieldsToUpdate, Timestamp timeout, int queryFromIndex,
            int[] fieldIdsToRetrieve) throws ARException;
    public native void ARSetImpersonatedUser(ARServerUser context, String userName) throws ARException;
    public native void ARSetMenu(ARServerUser context, Menu menu) throws ARException;
    public native void ARSetMultipleFields(ARServerUser context, List<Field> fieldList) throws ARException;
    public native void ARSetServerInfo(ARServerUser context, ServerInfoMap map) throws ARException;
    public native void ARSetSupportFile(ARServerUser context, SupportFile file) throws ARException;
    public native void ARSetView(ARServerUser context, View view) throws ARException;
    /**
     * The signals arrive as a Map keyed by SignalType, so at most one String can be passed for
     * each signal type per call.
     */
    public native void ARSignal(ARServerUser context, Map<SignalType,String> signalList) throws ARException;
    public native LicenseValidInfo ARValidateLicense(ARServerUser context,
            String licenseData) throws ARException;
    /**
     * The multiple form takes a List<String> and returns a List of LicenseValidInfo, while
     * ARValidateLicense above takes one String and returns one result.
     */
    public native List<LicenseValidInfo> ARValidateMultipleLicenses(ARServerUser context,
            List<String> licenseData) throws ARException;
    public native void ARVerifyUser(ARServerUser context) throws ARException;
    public native String ARXMLCreateEntry(ARServerUser context, String xmlSchema, String structItemName,
            String xmlEntryBuffer, String errorPointer) throws ARException;
    public native String ARXMLGetEntry(ARServerUser context, String xmlSchema, String structItemName,
            String xmlEntryBuffer, String errorBuffer) throws ARException;
    public native String ARXMLServiceEntry(ARServerUser context, String schema, String provider,
            String mapping, String entryId, String document, String documentType) throws ARException;
    public native String ARXMLSetEntry(ARServerUser context, String xmlSchema, String structItemName,
            String xmlEntryBuffer, String errorPointer, String xmlOptionSchema,
            String xmlOptionBuffer) throws ARException;
    /**
     * Unlike the ARxxx methods, its name has no AR prefix, but it binds the same way, through the
     * JNI name built from this exact method name.
     */
    public native void releaseARServerUser(ARServerUser context) throws ARException;
}
