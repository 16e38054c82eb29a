/*
 * Carries out each server API call as a remote procedure. Most methods convert their arguments to
 * variants through ARTypeMgr, send them with callVariant under the procedure's number, and turn
 * the reply variant back into the API type with get, list, outputs or ConversionUtil. Calls whose
 * data can be large go through chunked instead: exports, blobs, entry lists, multiple entries and
 * images, support files and imports. chunked drives a chunk processor round by round over a
 * request and reply struct, and the caller then reads that struct's fields directly. Calls whose
 * replies carry per-item statuses set the context's last status and throw when any status holds an
 * error. The ARServerUser passed to each call method supplies the session fields for the control
 * struct and the timeouts that bound chunked rounds.
 */
package com.zaldetra.arsys.api;

import static com.zaldetra.arsys.arrpc.ArRpcProcedures.*;

import com.zaldetra.arsys.api.chunking.ApiChunkProcessorFactory;
import com.zaldetra.arsys.api.internal.ConversionUtil;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiProxyJRpcBase;
import com.zaldetra.arsys.apitransport.ApiUserContextI;
import com.zaldetra.arsys.apitransport.chunking.IARChunkReceivable;
import com.zaldetra.arsys.apitransport.chunking.IARChunkSendable;
import com.zaldetra.arsys.apitransport.chunking.IARChunkable;
import com.zaldetra.arsys.apitransport.session.ArStatusInfo;
import com.zaldetra.arsys.arrpc.ArBoolean;
import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.arrpc.ArFieldValueStruct;
import com.zaldetra.arsys.arrpc.ArGetListEntry12Out;
import com.zaldetra.arsys.arrpc.ArGetMultipleEntries12Out;
import com.zaldetra.arsys.arrpc.ArGetMultipleImages15Out;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12In;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12Out;
import com.zaldetra.arsys.arrpc.ArGetSupportFile12Out;
import com.zaldetra.arsys.arrpc.ArImport15In;
import com.zaldetra.arsys.arrpc.ArServerInfoStruct;
import com.zaldetra.arsys.arrpc.ArSetCreateSupportFile12In;
import com.zaldetra.arsys.arrpc.ArValueStruct;
import com.zaldetra.arsys.arrpc.ArVariantCallIn;
import com.zaldetra.arsys.arrpc.ArVariantCallOut;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Java RPC proxy: each ARxxx call goes to the server as one RPC procedure (ArRpcProcedures).
 * Calls without struct classes of their own send their arguments as variants through the shared
 * request/reply pair and build their result from the reply variant.
 */
public class ProxyJRpc extends ApiProxyJRpcBase implements ApiProxyI {
    public ProxyJRpc(ApiUserContextI context) throws ARException {
        super(context);
    }

    /** Sends one call through the shared variant pair, each argument as its variant. */
    private Object call(ARServerUser c, int procedure, Object... args) throws ARException {
        // The reply variant comes back unconverted. Each caller picks get, list,
        // ConversionUtil.getIntValue or outputs to turn it into its own return type.
        return callVariant(c, procedure, variants(c, args));
    }

    /**
     * Builds a variant array of the same length and order as args, so the server receives
     * arguments in parameter order. A call with no arguments sends an empty array.
     */
    private static Object[] variants(ARServerUser c, Object... args) {
        Object[] v = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Every argument goes through the shared ARTypeMgr singleton together with the
            // context, including nulls and boxed primitives such as an int that varargs turned
            // into an Integer.
            v[i] = ARTypeMgr.getInstance().ObjectToVariant(args[i], c);
        }
        return v;
    }

    /** Adds ARServerUser's session settings, read from its fields as their getters record. */
    @Override
    protected ArControlStruct12 createControl(ApiUserContextI c) {
        // Starts from the base class's control and overwrites only the four session fields, so
        // every other control setting stays as the base class made it.
        ArControlStruct12 control = super.createControl(c);
        // A context that is not an ARServerUser gets the base control back unchanged.
        if (c instanceof ARServerUser) {
            ARServerUser user = (ARServerUser) c;
            control.clientType = user.m_clientType;
            control.vuiType = user.m_vuiType;
            control.overridePrevIP = user.m_overridePrevIP;
            control.chunkResponseSize = user.m_chunkResponseSize;
        }
        return control;
    }

    /** The shared variant request of a call whose reply has struct classes of its own. */
    private static ArVariantCallIn request(ARServerUser c, Object... args) {
        // The first constructor argument is left null and only the argument variants are filled,
        // in the same order call would send them.
        return new ArVariantCallIn(null, variants(c, args));
    }

    /**
     * Sends a chunked call round by round through the processor ApiChunkProcessorFactory registers
     * for it: a sender until its last chunk is loaded, a receiver until the reply says done. Each
     * round of a receiver after the first asks for the next chunk with done 0 in the request.
     * A sender's chunks hold the context's chunk response size; each round waits for its reply
     * as long as the context's long (receiving) or extra-long (sending) timeout says.
     */
    private void chunked(ARServerUser c, int procedure, ArRpcXdrIn in, ArRpcXdrOut out, Object param)
            throws ARException {
        // The factory's registrations must be loaded before a processor can be looked up by
        // procedure number.
        ApiChunkProcessorFactory.ensureLoaded();
        IARChunkable processor = ApiChunkProcessorFactory.createProcessor(procedure);
        // param is the processor's only input from the caller. The reply-struct calls pass null
        // here, and the support file calls pass a file path.
        processor.init(param);
        // The processor is given the server's character set name, taken from the stub's call
        // context, before any round runs.
        processor.setServerCharSetName(
            getStub().getArRpcCallContext().getServerContext().getServerCharSetName());
        // Whether the processor sends or receives is fixed once here, and that choice decides
        // every branch inside the loop below.
        boolean sending = processor instanceof IARChunkSendable;
        // The control is created once and stays on the request for every round. A done value set
        // on it in one round is therefore still there when the loop condition is tested.
        in.setControl(createControl(c));
        try {
            do {
                // nextRound is called before each round's request is built, and isFirstRound is
                // read only after it.
                processor.nextRound();
                if (sending) {
                    ((IARChunkSendable) processor).loadOneChunkToParamIn(c.m_chunkResponseSize, in);
                } else {
                    // A receiver sends done 1 in its first round and done 0 in every later round.
                    // For example, a reply that takes three rounds goes out as 1, 0, 0.
                    in.getControl().setDone(new ArBoolean((byte) (processor.isFirstRound() ? 1 : 0)));
                }
                // The same request and reply structs are passed to every round. A receiver must
                // therefore take each round's data from out before the next arCall runs.
                arCall(c, procedure, in, out, sending ? c.timeoutXLong() : c.timeoutLong());
                // Only receivers read chunk data back after each round; a sender's replies are not
                // passed to the processor.
                if (!sending) {
                    ((IARChunkReceivable) processor).retrieveChunkingData(out);
                }
            } while (sending ? in.getControl().getDone().value == 0 : processor.hasNextRound());
            // postProcess runs once, after the last round, so the processor can finish the reply
            // struct. It is skipped when any round throws.
            if (!sending) {
                ((IARChunkReceivable) processor).postProcess(out);
            }
        } finally {
            // end is called whether the rounds finish or an exception leaves the loop, so a failed
            // call still ends its processor.
            processor.end();
        }
    }

    /** A call whose reply is a byte buffer sent in chunks. */
    private byte[] buffer(ARServerUser c, int procedure, Object... args) throws ARException {
        // Each call gets a fresh out struct. After chunked returns, its result is cast to byte[],
        // and a null result stays null.
        ArVariantCallOut out = new ArVariantCallOut();
        chunked(c, procedure, request(c, args), out, null);
        return (byte[]) out.result;
    }

    /**
     * Decodes as UTF-8 regardless of the server character set. A null buffer gives null, not an
     * empty string.
     */
    private static String text(byte[] buffer) {
        return buffer == null ? null : new String(buffer, StandardCharsets.UTF_8);
    }

    /** Sends a support file's key and, in chunks, the content of the file its path names. */
    private Object sendSupportFile(ARServerUser c, int procedure, SupportFile file) throws ARException {
        // Uses the support file's own request struct rather than the variant request, copying the
        // four key fields from the file's key one by one.
        ArSetCreateSupportFile12In in = new ArSetCreateSupportFile12In();
        in.fileType = file.getKey().getFileType();
        in.name = file.getKey().getName();
        in.id = file.getKey().getIndex();
        in.fileId = file.getKey().getFileId();
        ArVariantCallOut out = new ArVariantCallOut();
        // No file is opened here. The path is only handed to the processor as its init parameter,
        // and the processor sends the content.
        chunked(c, procedure, in, out, file.getFilePath());
        // Returns the raw reply result. ARCreateSupportFile turns it into an int and
        // ARSetSupportFile ignores it.
        return out.result;
    }

    private static boolean flag(Object flags, int index) {
        // Any nonzero element counts as true: 1 and 2 both give true, and only 0 gives false.
        return ConversionUtil.getIntValue(ARTypeMgr.GetAt(flags, index)) != 0;
    }

    /** The API value of a value struct. */
    private static Value toValue(ArValueStruct v, ARServerUser c) {
        Object leaf;
        // The data type decides which field of the struct holds the value. The other fields are
        // not read.
        switch (v.dataType) {
        case ArValueStruct.TYPE_NULL:
            leaf = null;
            break;
        case ArValueStruct.TYPE_KEYWORD:
        // Keyword, integer, enum and bitmask values all share the int field, so all four become an
        // Integer.
        case ArValueStruct.TYPE_INTEGER:
        case ArValueStruct.TYPE_ENUM:
        case ArValueStruct.TYPE_BITMASK:
            leaf = Integer.valueOf(v.intVal);
            break;
        case ArValueStruct.TYPE_REAL:
            leaf = Double.valueOf(v.realVal);
            break;
        case ArValueStruct.TYPE_TIME:
            // Time values become a Long taken from the time field.
            leaf = Long.valueOf(v.timeVal);
            break;
        case ArValueStruct.TYPE_CHAR:
            leaf = v.charVal;
            break;
        case ArValueStruct.TYPE_DIARY:
            leaf = v.diaryVal;
            break;
        case ArValueStruct.TYPE_BYTES:
            // A bytes value with no byte list becomes null, not an empty array.
            leaf = v.byteListVal == null ? null : v.byteListVal.bytes;
            break;
        default:
            // Any data type not listed passes its otherVal through unconverted, leaving ARTypeMgr
            // to build the Value from it.
            leaf = v.otherVal;
        }
        // The Value is built from a two-element variant: the boxed data type first, then the leaf
        // picked above. For example, an integer struct holding 7 becomes {Integer type code, 7}.
        return get(Value.class, c, new Object[] {Integer.valueOf(v.dataType), leaf});
    }

    private static <T> T get(Class<T> type, ARServerUser c, Object variant) {
        // Thin wrapper over the shared ARTypeMgr conversion, passing this call's context.
        return ARTypeMgr.getInstance().ObjectFromVariant(type, variant, c);
    }

    private static <T> List<T> list(Class<T> type, ARServerUser c, Object variant) {
        // The list counterpart of get, converting the whole variant to a list of the given type
        // with the same context.
        return ARTypeMgr.getInstance().ObjectListFromVariant(type, variant, c);
    }

    /**
     * For a reply {result, count1, count2 ...}: sets each given output from its count and returns
     * the result.
     */
    private static Object outputs(Object reply, OutputInteger... outs) {
        // Output i is read from reply element i + 1, so positions stay fixed even when an output
        // is null. For example, reply {r, 5, 3} with outputs (a, null) sets a to 5, skips the 3
        // and returns r.
        for (int i = 0; i < outs.length; i++) {
            if (outs[i] != null) {
                outs[i].setValue(ConversionUtil.getIntValue(ARTypeMgr.GetAt(reply, i + 1)));
            }
        }
        // The result is element 0 whether or not any outputs were given.
        return ARTypeMgr.GetAt(reply, 0);
    }

    /** Adds result to target when a target is given, and returns the list holding it. */
    private static <T> List<T> into(List<T> target, List<T> result) {
        // With no target, the converted list is returned as is, which may be null.
        if (target == null) {
            return result;
        }
        // A null result leaves the target unchanged. Otherwise the items are appended after
        // whatever the target already held, and the target itself is returned.
        if (result != null) {
            target.addAll(result);
        }
        return target;
    }

    /** Flags travel as their bit mask. */
    private static Long mask(CriteriaFlags flags) {
        // No flags sends a null variant instead of a mask.
        return flags == null ? null : Long.valueOf(flags.toMask());
    }

    public void ARAddObjects(ARServerUser c, String taskName,
            List<ARVercntlObject> objectList) throws ARException {
        call(c, AR_ADD_OBJECTS, taskName, objectList);
    }

    public void ARBeginBulkEntryTransaction(ARServerUser c) throws ARException {
        // Sends no arguments, so the variant array is empty; the reply is discarded.
        call(c, AR_BEGIN_BULK_ENTRY_TRANSACTION);
    }

    public String ARBeginClientManagedTransaction(ARServerUser c) throws ARException {
        // The reply variant is converted to a String and returned as is.
        return get(String.class, c, call(c, AR_BEGIN_CLIENT_MANAGED_TRANSACTION));
    }

    public void ARCommitTask(ARServerUser c, String taskName, String options) throws ARException {
        call(c, AR_COMMIT_TASK, taskName, options);
    }

    public void ARCreateActiveLink(ARServerUser c, ActiveLink link, String label,
            String taskName) throws ARException {
        call(c, AR_CREATE_ACTIVE_LINK, link, label, taskName);
    }

    public String ARCreateAlertEvent(ARServerUser c, String subject, String appName, int severity,
            String location, String server, String text, String hostId) throws ARException {
        // severity is boxed to an Integer by varargs before conversion, as every primitive passed
        // to call is.
        return get(String.class, c, call(c, AR_CREATE_ALERT_EVENT, subject, appName, severity,
            location, server, text, hostId));
    }

    public void ARCreateCheckpoint(ARServerUser c, String taskName, String checkpointName,
            String options, ObjectPropertyMap checkpointObject) throws ARException {
        call(c, AR_CREATE_CHECKPOINT, taskName, checkpointName, options, checkpointObject);
    }

    public void ARCreateContainer(ARServerUser c, Container object, boolean newContainerID,
            String mergeType, String propList) throws ARException {
        call(c, AR_CREATE_CONTAINER, object, newContainerID, mergeType, propList);
    }

    public String ARCreateEntry(ARServerUser c, String schema, Entry entry) throws ARException {
        return get(String.class, c, call(c, AR_CREATE_ENTRY, schema, entry));
    }

    public void ARCreateEscalation(ARServerUser c, Escalation escalation, String serverName,
            String password) throws ARException {
        call(c, AR_CREATE_ESCALATION, escalation, serverName, password);
    }

    public int ARCreateField(ARServerUser c, Field field, boolean partialCreate) throws ARException {
        // The reply is read as an int through ConversionUtil rather than through ARTypeMgr.
        return ConversionUtil.getIntValue(call(c, AR_CREATE_FIELD, field, partialCreate));
    }

    public void ARCreateFilter(ARServerUser c, Filter filter, String label,
            String taskName) throws ARException {
        call(c, AR_CREATE_FILTER, filter, label, taskName);
    }

    public void ARCreateForm(ARServerUser c, Form formObject, String userOwner,
            String mergeOption) throws ARException {
        // The context's current operation is set to ARCreateSchema before the call is sent.
        c.setCurrentOp("ARCreateSchema");
        call(c, AR_CREATE_FORM, formObject, userOwner, mergeOption);
    }

    public void ARCreateImage(ARServerUser c, Image image, String defaultStorage,
            String newStorage) throws ARException {
        call(c, AR_CREATE_IMAGE, image, defaultStorage, newStorage);
    }

    public void ARCreateMenu(ARServerUser c, Menu menu, String compareMode,
            String userOwner) throws ARException {
        call(c, AR_CREATE_MENU, menu, compareMode, userOwner);
    }

    public List<Integer> ARCreateMultipleFields(ARServerUser c, List<Field> fieldList) throws ARException {
        // The reply converts to a list of Integers, in the order the server returned them.
        return list(Integer.class, c, call(c, AR_CREATE_MULTIPLE_FIELDS, fieldList));
    }

    public OverlayPropInfo ARCreateOverlay(ARServerUser c, OverlaidInfo overlaid) throws ARException {
        return get(OverlayPropInfo.class, c, call(c, AR_CREATE_OVERLAY, overlaid));
    }

    public OverlayPropInfo ARCreateOverlayFromObject(ARServerUser c, OverlaidInfo overlaid,
            OverlaidInfo overlay) throws ARException {
        return get(OverlayPropInfo.class, c, call(c, AR_CREATE_OVERLAY_FROM_OBJECT, overlaid, overlay));
    }

    public int ARCreateSupportFile(ARServerUser c, SupportFile file) throws ARException {
        // The file's content goes up in chunks, and the reply result is read as an int.
        return ConversionUtil.getIntValue(sendSupportFile(c, AR_CREATE_SUPPORT_FILE, file));
    }

    public void ARCreateTask(ARServerUser c, String taskName, String owner,
            ObjectPropertyMap ownerObject, List<ARVercntlObject> objectList) throws ARException {
        call(c, AR_CREATE_TASK, taskName, owner, ownerObject, objectList);
    }

    public int ARCreateView(ARServerUser c, View view) throws ARException {
        return ConversionUtil.getIntValue(call(c, AR_CREATE_VIEW, view));
    }

    public AlertMessageInfo ARDecodeAlertMessage(ARServerUser c, AlertMessageCriteria criteria,
            Object messageBuffer, int messageType) throws ARException {
        return get(AlertMessageInfo.class, c, call(c, AR_DECODE_ALERT_MESSAGE, criteria,
            messageBuffer, messageType));
    }

    public void ARDeleteActiveLink(ARServerUser c, String name, int deleteOption, String label,
            String taskName) throws ARException {
        call(c, AR_DELETE_ACTIVE_LINK, name, deleteOption, label, taskName);
    }

    public void ARDeleteAlert(ARServerUser c, String serverName) throws ARException {
        call(c, AR_DELETE_ALERT, serverName);
    }

    public void ARDeleteCheckpoint(ARServerUser c, String taskName,
            String checkpointName) throws ARException {
        call(c, AR_DELETE_CHECKPOINT, taskName, checkpointName);
    }

    public void ARDeleteContainer(ARServerUser c, String name, int deleteOption, String arg1,
            String arg2) throws ARException {
        call(c, AR_DELETE_CONTAINER, name, deleteOption, arg1, arg2);
    }

    public void ARDeleteEntry(ARServerUser c, String schema, String entryIds, int vuiId) throws ARException {
        call(c, AR_DELETE_ENTRY, schema, entryIds, vuiId);
    }

    public void ARDeleteEscalation(ARServerUser c, String name, int nameType, String serverName,
            String password) throws ARException {
        call(c, AR_DELETE_ESCALATION, name, nameType, serverName, password);
    }

    public void ARDeleteField(ARServerUser c, String schemaName, int fieldId,
            int deleteOption) throws ARException {
        call(c, AR_DELETE_FIELD, schemaName, fieldId, deleteOption);
    }

    public void ARDeleteFilter(ARServerUser c, String name, int deleteOption, String label,
            String taskName) throws ARException {
        call(c, AR_DELETE_FILTER, name, deleteOption, label, taskName);
    }

    public void ARDeleteForm(ARServerUser c, String name, int mergeOption, String customMessage,
            String attachedFormName) throws ARException {
        call(c, AR_DELETE_FORM, name, mergeOption, customMessage, attachedFormName);
    }

    public void ARDeleteImage(ARServerUser c, String name, boolean deleteSubObjectStorage,
            String defaultStorage, String newStorage) throws ARException {
        call(c, AR_DELETE_IMAGE, name, deleteSubObjectStorage, defaultStorage, newStorage);
    }

    public void ARDeleteMenu(ARServerUser c, String objectName, int advisibility, String fieldName,
            String menuKeyword) throws ARException {
        call(c, AR_DELETE_MENU, objectName, advisibility, fieldName, menuKeyword);
    }

    public void ARDeleteMultipleFields(ARServerUser c, String schema, int[] fieldIds,
            int otherFieldsOutsideListDeleteOption) throws ARException {
        call(c, AR_DELETE_MULTIPLE_FIELDS, schema, fieldIds, otherFieldsOutsideListDeleteOption);
    }

    public void ARDeleteSupportFile(ARServerUser c, SupportFileKey key) throws ARException {
        // The whole key object is converted as one variant.
        call(c, AR_DELETE_SUPPORT_FILE, key);
    }

    public void ARDeleteTask(ARServerUser c, String taskName) throws ARException {
        call(c, AR_DELETE_TASK, taskName);
    }

    public void ARDeleteView(ARServerUser c, String schemaName, int viewId) throws ARException {
        call(c, AR_DELETE_VIEW, schemaName, viewId);
    }

    public void ARDeregisterForAlerts(ARServerUser c, int requestId) throws ARException {
        call(c, AR_DEREGISTER_FOR_ALERTS, requestId);
    }

    public List<BulkEntryReturn> AREndBulkEntryTransaction(ARServerUser c,
            int transactionType) throws ARException {
        // Every bulk return is converted before any status is checked.
        List<BulkEntryReturn> list = list(BulkEntryReturn.class, c,
            call(c, AR_END_BULK_ENTRY_TRANSACTION, transactionType));
        // Returns are checked in order, and checking stops at the first one with an error. Later
        // returns are not examined, but the exception carries the whole list so every return can
        // still be inspected.
        for (BulkEntryReturn r : list) {
            if (hasError(r.getCallStatus())) {
                // The failing return's status becomes the context's last status before the throw.
                c.setLastStatus(r.getCallStatus());
                throw new ARBulkException(r.getCallStatus(), list);
            }
        }
        return list;
    }

    private static boolean hasError(List<StatusInfo> status) {
        // A null status list counts as having no error, because the loop tests for null before
        // calling size.
        for (int i = 0; status != null && i < status.size(); i++) {
            // Any status with message type 2 or higher counts as an error; lower message types do
            // not.
            if (status.get(i).getMessageType() >= 2) {
                return true;
            }
        }
        return false;
    }

    public void AREndClientManagedTransaction(ARServerUser c, int stentry) throws ARException {
        call(c, AR_END_CLIENT_MANAGED_TRANSACTION, stentry);
    }

    public ProcessResult ARExecuteProcess(ARServerUser c, String commandString,
            boolean useBuffer) throws ARException {
        // useBuffer travels as a boxed Boolean variant, and the reply converts to a ProcessResult.
        return get(ProcessResult.class, c, call(c, AR_EXECUTE_PROCESS, commandString, useBuffer));
    }

    public ProcessResult ARExecuteProcessForActiveLink(ARServerUser c, String schema, int mode,
            int actionCode, int flags, Timestamp processTimeout, List<Value> selectedFields,
            List<Value> activeLinkIds, boolean useBufferedOutput) throws ARException {
        return get(ProcessResult.class, c, call(c, AR_EXECUTE_PROCESS_FOR_ACTIVE_LINK, schema, mode,
            actionCode, flags, processTimeout, selectedFields, activeLinkIds, useBufferedOutput));
    }

    public List<MenuItem> ARExpandMenu(ARServerUser c, Menu menu, Entry menuItemBeg,
            Entry menuItemEnd, int max, OutputInteger numItems) throws ARException {
        // numItems, when given, takes reply element 1, and the menu items are converted from
        // element 0.
        return list(MenuItem.class, c,
            outputs(call(c, AR_EXPAND_MENU, menu, menuItemBeg, menuItemEnd, max), numItems));
    }

    public String ARExport(ARServerUser c, List<StructItemInfo> structItems, String fileName, int exportOptions,
            WorkflowLockInfo lockInfo) throws ARException {
        // The export arrives as chunked bytes decoded as UTF-8. This overload sends four
        // arguments, without the ASCII flag and the load field.
        return text(buffer(c, AR_EXPORT, structItems, fileName, exportOptions, lockInfo));
    }

    /** Writes the export to the file exportFileName. */
    public void ARExport(ARServerUser c, List<StructItemInfo> structItems, String fileName, int exportOptions,
            WorkflowLockInfo lockInfo, String exportFileName, boolean exportAscii, int loadField)
            throws ARException, IOException {
        // Sends six arguments, two more than the String overload, so the server also receives
        // exportAscii and loadField.
        byte[] export = buffer(c, AR_EXPORT, structItems, fileName, exportOptions, lockInfo, exportAscii,
            loadField);
        // A null export writes an empty file. Files.write with no options creates the file or
        // truncates an existing one, and an IOException reaches the caller unwrapped.
        Files.write(Paths.get(exportFileName), export == null ? new byte[0] : export);
    }

    public String ARExportFile(ARServerUser c, String fileName) throws ARException {
        // The named file's content arrives in chunks and is decoded as UTF-8.
        return text(buffer(c, AR_EXPORT_FILE, fileName));
    }

    public ActiveLink ARGetActiveLink(ARServerUser c, String name, ActiveLinkCriteria criteria,
            String taskName) throws ARException {
        return get(ActiveLink.class, c, call(c, AR_GET_ACTIVE_LINK, name, criteria, taskName));
    }

    public int ARGetAlertCount(ARServerUser c, QualifierInfo query) throws ARException {
        // The count is read from the reply as an int through ConversionUtil.
        return ConversionUtil.getIntValue(call(c, AR_GET_ALERT_COUNT, query));
    }

    public String ARGetApplicationState(ARServerUser c, String application_state_name) throws ARException {
        return get(String.class, c, call(c, AR_GET_APPLICATION_STATE, application_state_name));
    }

    public List<Integer> ARGetCacheEvent(ARServerUser c, int[] schemaList, int cacheID,
            OutputInteger timestampList) throws ARException {
        // timestampList, when given, takes reply element 1, and the event list is converted from
        // element 0.
        return list(Integer.class, c, outputs(call(c, AR_GET_CACHE_EVENT, schemaList, cacheID), timestampList));
    }

    public Container ARGetContainer(ARServerUser c, String containerName,
            ContainerCriteria objectPropertyQualifier) throws ARException {
        return get(Container.class, c, call(c, AR_GET_CONTAINER, containerName, objectPropertyQualifier));
    }

    public Entry ARGetEntry(ARServerUser c, String schema, String entryId,
            int[] fieldIds) throws ARException {
        return get(Entry.class, c, call(c, AR_GET_ENTRY, schema, entryId, fieldIds));
    }

    public byte[] ARGetEntryBlob(ARServerUser c, String schema, String entryId,
            int fieldId) throws ARException {
        // The bytes are returned raw, with no decoding, and are null when the reply held none.
        return buffer(c, AR_GET_ENTRY_BLOB, schema, entryId, fieldId);
    }

    /** Writes the attachment to the file locPath. */
    public void ARGetEntryBlob(ARServerUser c, String schema, String entryId, int fieldId, String locPath)
            throws ARException {
        byte[] blob = buffer(c, AR_GET_ENTRY_BLOB, schema, entryId, fieldId);
        try {
            // A null blob writes an empty file, and an existing file at locPath is truncated.
            Files.write(Paths.get(locPath), blob == null ? new byte[0] : blob);
        } catch (IOException e) {
            // Unlike the export-to-file overload, a write failure here is turned into an
            // ARException carrying the IOException's message.
            throw new ARException(2, 301, e.getLocalizedMessage());
        }
    }

    public List<Entry> ARGetEntryBlock(ARServerUser c, int blockHandle, int blockIndex) throws ARException {
        return list(Entry.class, c, call(c, AR_GET_ENTRY_BLOCK, blockHandle, blockIndex));
    }

    public List<StatisticsResultInfo> ARGetEntryStatistics(ARServerUser c, String form_name,
            QualifierInfo qualifier, ArithmeticOrRelationalOperand ops, int stat_type,
            int[] group_by_field_list_ids) throws ARException {
        // The reply is cast to Object[] and handed to StatisticsResultInfo's builder with the
        // context. A reply of any other type fails the cast.
        return StatisticsResultInfo.buildGESResponse((Object[]) call(c, AR_GET_ENTRY_STATISTICS, form_name,
            qualifier, ops, stat_type, group_by_field_list_ids), c);
    }

    public Escalation ARGetEscalation(ARServerUser c, String name, EscalationCriteria criteria,
            String taskName) throws ARException {
        return get(Escalation.class, c, call(c, AR_GET_ESCALATION, name, criteria, taskName));
    }

    public Field ARGetField(ARServerUser c, String schemaName, int fieldId,
            FieldCriteria criteria) throws ARException {
        return get(Field.class, c, call(c, AR_GET_FIELD, schemaName, fieldId, criteria));
    }

    public Filter ARGetFilter(ARServerUser c, String name, FilterCriteria criteria,
            String taskName) throws ARException {
        return get(Filter.class, c, call(c, AR_GET_FILTER, name, criteria, taskName));
    }

    public Form ARGetForm(ARServerUser c, String name, FormCriteria criteria) throws ARException {
        return get(Form.class, c, call(c, AR_GET_FORM, name, criteria));
    }

    public Image ARGetImage(ARServerUser c, String name, ImageCriteria imageCriteria) throws ARException {
        return get(Image.class, c, call(c, AR_GET_IMAGE, name, imageCriteria));
    }

    public List<String> ARGetListActiveLink(ARServerUser c, String formName, long changedSince,
            ObjectPropertyMap properties) throws ARException {
        return list(String.class, c, call(c, AR_GET_LIST_ACTIVE_LINK, formName, changedSince, properties));
    }

    public List<ActiveLink> ARGetListActiveLinkObjects(ARServerUser c, String formName,
            long changedSince, ActiveLinkCriteria criteria) throws ARException {
        return list(ActiveLink.class, c, call(c, AR_GET_LIST_ACTIVE_LINK_OBJECTS, formName,
            changedSince, criteria));
    }

    public List<String> ARGetListAlertUser(ARServerUser c) throws ARException {
        return list(String.class, c, call(c, AR_GET_LIST_ALERT_USER));
    }

    public List<String> ARGetListApplicationState(ARServerUser c) throws ARException {
        return list(String.class, c, call(c, AR_GET_LIST_APPLICATION_STATE));
    }

    /** Adds the checkpoint names to returnValue when one is given. */
    public List<String> ARGetListCheckpoint(ARServerUser c, String taskName, int toListLimit,
            List<String> returnValue, CheckpointFilter checkpointFilter) throws ARException {
        // The checkpoint names are converted first, then combined with returnValue through into.
        return into(returnValue, list(String.class, c,
            call(c, AR_GET_LIST_CHECKPOINT, taskName, toListLimit, checkpointFilter)));
    }

    public List<ContainerListInfo> ARGetListContainer(ARServerUser c, long changedSince,
            int[] containerRefList, boolean includeHidden, List<ContainerOwner> owners,
            ObjectPropertyMap propQual) throws ARException {
        return list(ContainerListInfo.class, c, call(c, AR_GET_LIST_CONTAINER, changedSince,
            containerRefList, includeHidden, owners, propQual));
    }

    public List<Container> ARGetListContainerObjects(ARServerUser c, long changedSince,
            int[] containerRefList, boolean includeHidden, List<ContainerOwner> owners,
            ObjectPropertyMap propQual, ContainerCriteria objectPropertyQualifier) throws ARException {
        return list(Container.class, c, call(c, AR_GET_LIST_CONTAINER_OBJECTS, changedSince,
            containerRefList, includeHidden, owners, propQual, objectPropertyQualifier));
    }

    public List<EntryListInfo> ARGetListEntry(ARServerUser c, String schema, QualifierInfo qualifier,
            int firstRetrieve, int maxRetrieve, List<EntryListFieldInfo> fieldList, List<SortInfo> sortList,
            boolean useLocale, OutputInteger totalMatches) throws ARException {
        ArGetListEntry12Out out = new ArGetListEntry12Out();
        // The seven query arguments travel as variants in the shared request, while the reply
        // comes back in the entry list's own struct.
        chunked(c, AR_GET_LIST_ENTRY, request(c, schema, qualifier, firstRetrieve, maxRetrieve, fieldList,
            sortList,
            useLocale), out, null);
        // totalMatches is optional. When given, it receives the reply's match count even if no
        // entries came back.
        if (totalMatches != null) {
            totalMatches.setValue(out.numMatches);
        }
        List<EntryListInfo> list = new ArrayList<EntryListInfo>();
        // A null entry array gives an empty list, never null.
        for (int i = 0; out.entryList.value != null && i < out.entryList.value.length; i++) {
            // Each list item is built from a two-element {entry id, short description} variant.
            list.add(get(EntryListInfo.class, c,
                new Object[] {out.entryList.value[i].entryId, out.entryList.value[i].shortDesc}));
        }
        return list;
    }

    public int ARGetListEntryBlocks(ARServerUser c, String schema, QualifierInfo qualifier, int blockSize,
            int firstRetrieve, int maxRetrieve, List<SortInfo> sortList, int[] fieldIds, boolean useLocale,
            OutputInteger numberOfBlocks, OutputInteger nMatchesInt, OutputInteger totalMatches)
            throws ARException {
        // The block handle is reply element 0, read as an int. The three outputs take elements 1,
        // 2 and 3 in the order numberOfBlocks, nMatchesInt, totalMatches.
        return ConversionUtil.getIntValue(outputs(call(c, AR_GET_LIST_ENTRY_BLOCKS, schema, qualifier,
            blockSize,
            firstRetrieve, maxRetrieve, sortList, fieldIds, useLocale), numberOfBlocks, nMatchesInt,
            totalMatches));
    }

    public List<Entry> ARGetListEntryWithFields(ARServerUser c, String schema, QualifierInfo qualifier,
            int firstRetrieve, int maxRetrieve, List<SortInfo> sortList, int[] fieldIds, boolean useLocale,
            OutputInteger totalMatches) throws ARException {
        // totalMatches, when given, takes reply element 1, and the entries are converted from
        // element 0.
        return list(Entry.class, c, outputs(call(c, AR_GET_LIST_ENTRY_WITH_FIELDS, schema, qualifier,
            firstRetrieve, maxRetrieve, sortList, fieldIds, useLocale), totalMatches));
    }

    public List<QuerySourceValues> ARGetListEntryWithMultiSchemaFields(ARServerUser c, RegularQuery qual,
            int firstRetrieve, int maxRetrieve, boolean useLocale,
            OutputInteger totalMatches) throws ARException {
        // Same reply layout as the single-form query: the values come from element 0 and the match
        // count from element 1.
        return list(QuerySourceValues.class, c, outputs(call(c, AR_GET_LIST_ENTRY_WITH_MULTI_SCHEMA_FIELDS,
            qual,
            firstRetrieve, maxRetrieve, useLocale), totalMatches));
    }

    public List<String> ARGetListEscalation(ARServerUser c, String formName, long changedSince,
            ObjectPropertyMap properties) throws ARException {
        return list(String.class, c, call(c, AR_GET_LIST_ESCALATION, formName, changedSince, properties));
    }

    public List<Escalation> ARGetListEscalationObjects(ARServerUser c, String formName,
            long changedSince, EscalationCriteria criteria) throws ARException {
        return list(Escalation.class, c, call(c, AR_GET_LIST_ESCALATION_OBJECTS, formName,
            changedSince, criteria));
    }

    public List<ExtFormCandidatesInfo> ARGetListExtFormCandidates(ARServerUser c, int obtype)
            throws ARException {
        // The reply is cast to Object[] and built by ExtFormCandidatesInfo's builder with the
        // context.
        return ExtFormCandidatesInfo.buildGLESCResponse((Object[]) call(c, AR_GET_LIST_EXT_FORM_CANDIDATES,
            obtype), c);
    }

    public List<Integer> ARGetListField(ARServerUser c, String schemaName, int fieldType,
            long fieldOption, ObjectPropertyMap filters) throws ARException {
        return list(Integer.class, c, call(c, AR_GET_LIST_FIELD, schemaName, fieldType, fieldOption,
            filters));
    }

    public List<Field> ARGetListFieldObjects(ARServerUser c, String schema, int fieldType,
            long fieldOption, FieldCriteria criteria) throws ARException {
        return list(Field.class, c, call(c, AR_GET_LIST_FIELD_OBJECTS, schema, fieldType, fieldOption,
            criteria));
    }

    public List<String> ARGetListFilter(ARServerUser c, String formName, long changedSince,
            ObjectPropertyMap properties) throws ARException {
        return list(String.class, c, call(c, AR_GET_LIST_FILTER, formName, changedSince, properties));
    }

    public List<Filter> ARGetListFilterObjects(ARServerUser c, String formName, long changedSince,
            FilterCriteria criteria) throws ARException {
        return list(Filter.class, c, call(c, AR_GET_LIST_FILTER_OBJECTS, formName, changedSince, criteria));
    }

    public List<String> ARGetListForm(ARServerUser c, long changedSince, int objectListType,
            String objectCandidate, int[] idArray, ObjectPropertyMap properties) throws ARException {
        return list(String.class, c, call(c, AR_GET_LIST_FORM, changedSince, objectListType,
            objectCandidate, idArray, properties));
    }

    public List<Form> ARGetListFormObjects(ARServerUser c, long changedSince, int mask,
            String formName, int[] idArray, FormCriteria objectPropertyQualifier) throws ARException {
        return list(Form.class, c, call(c, AR_GET_LIST_FORM_OBJECTS, changedSince, mask, formName,
            idArray, objectPropertyQualifier));
    }

    public List<FormAliasInfo> ARGetListFormWithAlias(ARServerUser c, long changedSince, int mask,
            String formName, int[] idArray, String realmQualifier) throws ARException {
        return list(FormAliasInfo.class, c, call(c, AR_GET_LIST_FORM_WITH_ALIAS, changedSince, mask,
            formName, idArray, realmQualifier));
    }

    public List<GroupInfo> ARGetListGroup(ARServerUser c, String user_name,
            String password) throws ARException {
        return list(GroupInfo.class, c, call(c, AR_GET_LIST_GROUP, user_name, password));
    }

    public List<String> ARGetListImage(ARServerUser c, List<String> comparisonFields,
            long sinceTimestamp, String storageAreaName) throws ARException {
        return list(String.class, c, call(c, AR_GET_LIST_IMAGE, comparisonFields, sinceTimestamp,
            storageAreaName));
    }

    public List<Image> ARGetListImageObjects(ARServerUser c, String schema, long sinceTimeStamp,
            ImageCriteria imageCriteria) throws ARException {
        return list(Image.class, c, call(c, AR_GET_LIST_IMAGE_OBJECTS, schema, sinceTimeStamp,
            imageCriteria));
    }

    public List<LicenseInfo> ARGetListLicense(ARServerUser c, String license_type) throws ARException {
        return list(LicenseInfo.class, c, call(c, AR_GET_LIST_LICENSE, license_type));
    }

    public List<String> ARGetListMenu(ARServerUser c, long menuType, List<String> nameMatch,
            List<String> excludeMatch, ObjectPropertyMap filters) throws ARException {
        return list(String.class, c, call(c, AR_GET_LIST_MENU, menuType, nameMatch, excludeMatch, filters));
    }

    public List<Menu> ARGetListMenuObjects(ARServerUser c, long menuType, List<String> nameMatch,
            List<String> excludeMatch, MenuCriteria criteria) throws ARException {
        return list(Menu.class, c, call(c, AR_GET_LIST_MENU_OBJECTS, menuType, nameMatch,
            excludeMatch, criteria));
    }

    /**
     * This overload has no exclude list, so it sends three arguments under the same procedure as
     * the four-argument overload.
     */
    public List<Menu> ARGetListMenuObjects(ARServerUser c, long menuType, List<String> realMatch,
            MenuCriteria criteria) throws ARException {
        return list(Menu.class, c, call(c, AR_GET_LIST_MENU_OBJECTS, menuType, realMatch, criteria));
    }

    public List<RoleInfo> ARGetListRole(ARServerUser c, String app_name, String user_name,
            String password) throws ARException {
        return list(RoleInfo.class, c, call(c, AR_GET_LIST_ROLE, app_name, user_name, password));
    }

    public SQLResult ARGetListSQL(ARServerUser c, String form_name, int max_return_len,
            boolean change_since) throws ARException {
        return get(SQLResult.class, c, call(c, AR_GET_LIST_SQL, form_name, max_return_len, change_since));
    }

    public SQLResult ARGetListSQLForActiveLink(ARServerUser c, String activeLinkName,
            int actionIndex, int actionType, Timestamp timestamp, List<Value> keywords,
            List<Value> parameters, int maxRetrieve, boolean retrieveTotalMatches) throws ARException {
        return get(SQLResult.class, c, call(c, AR_GET_LIST_SQL_FOR_ACTIVE_LINK, activeLinkName,
            actionIndex, actionType, timestamp, keywords, parameters, maxRetrieve, retrieveTotalMatches));
    }

    public List<Integer> ARGetListSupportFile(ARServerUser c, int object_type, String name,
            int object_id, long last_changed) throws ARException {
        return list(Integer.class, c, call(c, AR_GET_LIST_SUPPORT_FILE, object_type, name, object_id,
            last_changed));
    }

    public List<SupportFile> ARGetListSupportFileObjects(ARServerUser c, int object_type,
            String name, int object_id, long last_changed) throws ARException {
        return list(SupportFile.class, c, call(c, AR_GET_LIST_SUPPORT_FILE_OBJECTS, object_type, name,
            object_id, last_changed));
    }

    /** Adds the tasks to returnValue when one is given. */
    public List<TaskObject> ARGetListTask(ARServerUser c, String owner, int fromListLimit, int toListLimit,
            List<TaskObject> returnValue, ObjectPropertyFlags objectFlags) throws ARException {
        // The object flags travel as their mask, or as null when none are given. The tasks then go
        // through into.
        return into(returnValue, list(TaskObject.class, c,
            call(c, AR_GET_LIST_TASK, owner, fromListLimit, toListLimit, mask(objectFlags))));
    }

    public List<UserInfo> ARGetListUser(ARServerUser c, int user_type, long last_changed) throws ARException {
        return list(UserInfo.class, c, call(c, AR_GET_LIST_USER, user_type, last_changed));
    }

    public List<Integer> ARGetListView(ARServerUser c, String schema, long viewCriteria,
            ObjectPropertyMap filters) throws ARException {
        return list(Integer.class, c, call(c, AR_GET_LIST_VIEW, schema, viewCriteria, filters));
    }

    public List<View> ARGetListViewObjects(ARServerUser c, String schema, long viewCriteria,
            int[] viewIds, ViewCriteria criteria) throws ARException {
        return list(View.class, c, call(c, AR_GET_LIST_VIEW_OBJECTS, schema, viewCriteria, viewIds,
            criteria));
    }

    public LocalizedValueInfo ARGetLocalizedValue(ARServerUser c,
            LocalizedValueCriteria localizedLookup, LocalizedRequestInfo localValue) throws ARException {
        return get(LocalizedValueInfo.class, c, call(c, AR_GET_LOCALIZED_VALUE, localizedLookup, localValue));
    }

    public Menu ARGetMenu(ARServerUser c, String objectName, MenuCriteria criteria) throws ARException {
        return get(Menu.class, c, call(c, AR_GET_MENU, objectName, criteria));
    }

    public List<ActiveLink> ARGetMultipleActiveLinks(ARServerUser c, long changedSince,
            List<String> names, ActiveLinkCriteria criteria) throws ARException {
        return list(ActiveLink.class, c, call(c, AR_GET_MULTIPLE_ACTIVE_LINKS, changedSince, names,
            criteria));
    }

    public List<Container> ARGetMultipleContainerObjects(ARServerUser c, long changedSince,
            List<String> names, boolean includeHidden, int[] containerTypes, List<ContainerOwner> owners,
            ObjectPropertyMap propQual, ContainerCriteria criteria) throws ARException {
        return list(Container.class, c, call(c, AR_GET_MULTIPLE_CONTAINER_OBJECTS, changedSince,
            names, includeHidden, containerTypes, owners, propQual, criteria));
    }

    public List<String> ARGetMultipleCurrencyRatioSets(ARServerUser c,
            List<Timestamp> timestamp_list) throws ARException {
        return list(String.class, c, call(c, AR_GET_MULTIPLE_CURRENCY_RATIO_SETS, timestamp_list));
    }

    /** An entry that does not exist comes back as null, in its place in entryIds. */
    public List<Entry> ARGetMultipleEntries(ARServerUser c, String schema, List<String> entryIds,
            int[] fieldIds)
            throws ARException {
        ArGetMultipleEntries12Out out = new ArGetMultipleEntries12Out();
        // The reply struct is filled by the chunk processor; no reply variant is involved.
        chunked(c, AR_GET_MULTIPLE_ENTRIES, request(c, schema, entryIds, fieldIds), out, null);
        List<Entry> entries = new ArrayList<Entry>();
        // The loop relies on existList lining up with entryIds, because entryIds.get(i) names
        // entry i.
        ArBoolean[] exist = out.existList.value;
        // next counts only existing entries, because fieldList holds values for those alone. For
        // example, flags {1, 0, 1} read fieldList[0] for entry 0, give null for entry 1, and read
        // fieldList[1] for entry 2.
        int next = 0;
        for (int i = 0; exist != null && i < exist.length; i++) {
            Entry entry = null;
            if (exist[i].value != 0) {
                // Each found entry is a new Entry made through ARTypeMgr with the context.
                entry = ARTypeMgr.getInstance().NewObject(Entry.class, c);
                entry.setEntryId(entryIds.get(i));
                for (ArFieldValueStruct field : out.fieldList.value[next++].value) {
                    // Each field value struct is keyed by its field id, and its value goes through
                    // toValue.
                    entry.put(Integer.valueOf(field.fieldId.value), toValue(field.value, c));
                }
            }
            // null is added for missing entries too, so the result always has as many items as
            // existList has flags.
            entries.add(entry);
        }
        return entries;
    }

    public List<EntryPointInfo> ARGetMultipleEntryPoints(ARServerUser c, long changedSince,
            List<String> point, int[] criterion, int point_type, String entry_point_type,
            boolean criteria_type) throws ARException {
        return list(EntryPointInfo.class, c, call(c, AR_GET_MULTIPLE_ENTRY_POINTS, changedSince,
            point, criterion, point_type, entry_point_type, criteria_type));
    }

    public List<Escalation> ARGetMultipleEscalations(ARServerUser c, long changedSince,
            List<String> names, EscalationCriteria criteria) throws ARException {
        return list(Escalation.class, c, call(c, AR_GET_MULTIPLE_ESCALATIONS, changedSince, names, criteria));
    }

    public List<ExtFieldCandidatesInfo> ARGetMultipleExtFieldCandidates(ARServerUser c, Object[] criteria)
            throws ARException {
        // The cast keeps criteria as one argument; without it, varargs would spread the array into
        // separate arguments.
        return ExtFieldCandidatesInfo.buildGMEFCResponse(
            (Object[]) call(c, AR_GET_MULTIPLE_EXT_FIELD_CANDIDATES, (Object) criteria), c);
    }

    public List<Field> ARGetMultipleFields(ARServerUser c, String schema, int[] fieldIds,
            FieldCriteria criteria) throws ARException {
        return list(Field.class, c, call(c, AR_GET_MULTIPLE_FIELDS, schema, fieldIds, criteria));
    }

    public List<Filter> ARGetMultipleFilters(ARServerUser c, long changedSince, List<String> names,
            FilterCriteria criteria) throws ARException {
        return list(Filter.class, c, call(c, AR_GET_MULTIPLE_FILTERS, changedSince, names, criteria));
    }

    /** The images' bytes arrive as one run, cut by their sizes; a missing image comes back as null. */
    public List<Image> ARGetMultipleImages(ARServerUser c, long sinceTimestamp, List<String> blobNames,
            ImageCriteria imageCriteria) throws ARException {
        ArGetMultipleImages15Out out = new ArGetMultipleImages15Out();
        chunked(c, AR_GET_MULTIPLE_IMAGES, request(c, sinceTimestamp, blobNames, imageCriteria), out, null);
        List<Image> images = new ArrayList<Image>();
        ArBoolean[] exist = out.existList.value;
        // offset moves only past images that exist, because the buffer holds their bytes alone.
        // For example, sizes 10 and 4 for images 0 and 2 give bytes 0 to 10 and 10 to 14.
        int offset = 0;
        for (int i = 0; exist != null && i < exist.length; i++) {
            Image image = null;
            if (exist[i].value != 0) {
                // The per-image lists are read at position i, counting missing images too, unlike
                // the buffer offset.
                int size = out.imageSizeList[i];
                image = new Image(out.imageNameList[i], out.imageTypeList[i],
                    Arrays.copyOfRange(out.getBuf(), offset, offset + size));
                image.setDescription(out.descriptionList[i]);
                image.setHelpText(out.helpTextList[i]);
                image.setOwner(out.ownerList[i]);
                // The properties for image i come from objPropListList at i and are converted to
                // an ObjectPropertyMap.
                image.setProperties(get(ObjectPropertyMap.class, c, ARTypeMgr.GetAt(out.objPropListList, i)));
                offset += size;
            }
            images.add(image);
        }
        return images;
    }

    public List<LocalizedValueInfo> ARGetMultipleLocalizedValues(ARServerUser c,
            LocalizedValueCriteria localizedLookup, List<LocalizedRequestInfo> localValue) throws ARException {
        return list(LocalizedValueInfo.class, c, call(c, AR_GET_MULTIPLE_LOCALIZED_VALUES,
            localizedLookup, localValue));
    }

    /** The reply is a list of {object type, ObjectOperationTimes} pairs. */
    public HashMap<Integer, ObjectOperationTimes> ARGetObjectChangeTimes(ARServerUser c) throws ARException {
        Object reply = call(c, AR_GET_OBJECT_CHANGE_TIMES);
        HashMap<Integer, ObjectOperationTimes> times = new HashMap<Integer, ObjectOperationTimes>();
        // Pair i is read as elements {i, 0} and {i, 1}. A later pair with the same object type
        // replaces the earlier one in the map.
        for (int i = 0; i < ARTypeMgr.GetArrayLength(reply); i++) {
            times.put(get(Integer.class, c, ARTypeMgr.GetAt(reply, new int[] {i, 0})),
                get(ObjectOperationTimes.class, c, ARTypeMgr.GetAt(reply, new int[] {i, 1})));
        }
        return times;
    }

    public Entry ARGetOneEntryWithFields(ARServerUser c, String schema, QualifierInfo qualifier,
            List<SortInfo> sortList, int[] fieldIds, boolean useLocale, OutputInteger totalMatches)
            throws ARException {
        // The single entry comes from reply element 0, and totalMatches, when given, from element
        // 1.
        return get(Entry.class, c, outputs(call(c, AR_GET_ONE_ENTRY_WITH_FIELDS, schema, qualifier, sortList,
            fieldIds, useLocale), totalMatches));
    }

    public String ARGetServerCharSet(ARServerUser c) throws ARException {
        return get(String.class, c, call(c, AR_GET_SERVER_CHAR_SET));
    }

    public ServerInfoMap ARGetServerInfo(ARServerUser c, int[] fields) throws ARException {
        // Server info uses its own request and reply structs and a single arCall with no timeout
        // argument, not chunked.
        ArGetServerInfo12In in = new ArGetServerInfo12In();
        // The control must be set on the request here, as chunked does for its own calls.
        in.setControl(createControl(c));
        in.requestList.value = fields;
        ArGetServerInfo12Out out = new ArGetServerInfo12Out();
        arCall(c, AR_GET_SERVER_INFO, in, out);
        ServerInfoMap map = new ServerInfoMap();
        // Each returned struct becomes one map entry keyed by its operation number, with its value
        // converted by toValue.
        for (ArServerInfoStruct info : out.serverInfoList.value) {
            map.put(Integer.valueOf(info.operation), toValue(info.value, c));
        }
        return map;
    }

    public ServerInfoMap ARGetServerStatistics(ARServerUser c, int[] fields) throws ARException {
        return get(ServerInfoMap.class, c, call(c, AR_GET_SERVER_STATISTICS, fields));
    }

    /**
     * The file is written to a new file in the context's default output directory (the temporary
     * directory when none is set), whose path the result holds.
     */
    public SupportFile ARGetSupportFile(ARServerUser c, String name, int fileId, int type, int index,
            String serverName) throws ARException {
        String dir = c.getDefaultOutputDirectory();
        File target;
        try {
            // createTempFile makes a new empty file with a unique name from the prefix, and adds
            // the default .tmp suffix because no suffix is given. This happens before any request
            // is sent.
            target = File.createTempFile("supportfile", null,
                new File(dir != null ? dir : System.getProperty("java.io.tmpdir")));
        } catch (IOException e) {
            // Failing to create the file is reported as an ARException carrying the IOException's
            // message, and nothing is sent.
            throw new ARException(2, 301, e.getLocalizedMessage());
        }
        // The path is the processor's init parameter, and the fresh reply struct is not read after
        // chunked returns.
        chunked(c, AR_GET_SUPPORT_FILE, request(c, name, fileId, type, index, serverName),
            new ArGetSupportFile12Out(), target.getPath());
        // The key is built from the arguments, not the reply, and its constructor takes them in
        // the order type, name, index, fileId.
        return new SupportFile(new SupportFileKey(type, name, index, fileId), target.getPath());
    }

    public void ARGetTask(ARServerUser c, String taskName, TaskObject task, ObjectPropertyFlags objectFlags)
            throws ARException {
        // The task passed in is filled from the reply through fromVariant; nothing new is
        // returned. A reply that is not an Object[] fails the cast.
        task.fromVariant((Object[]) call(c, AR_GET_TASK, taskName, mask(objectFlags)), c);
    }

    public String ARGetTextForErrorMessage(ARServerUser c, int messageNum) throws ARException {
        return get(String.class, c, call(c, AR_GET_TEXT_FOR_ERROR_MESSAGE, messageNum));
    }

    public View ARGetView(ARServerUser c, String schemaName, int viewId,
            ViewCriteria criteria) throws ARException {
        return get(View.class, c, call(c, AR_GET_VIEW, schemaName, viewId, criteria));
    }

    public void ARImport(ARServerUser c, List<StructItemInfo> customOption, String importBuffer,
            int overlayOption)
            throws ARException {
        // Delegates to the full overload with null serverObjectList and importFileStartPos.
        ARImport(c, customOption, importBuffer, overlayOption, null, null);
    }

    public void ARImport(ARServerUser c, List<StructItemInfo> customOptions, String importBuffer,
            int overlayOption,
            String serverObjectList, String importFileStartPos) throws ARException {
        ArImport15In in = new ArImport15In();
        // The options are converted to a variant and set directly on the import struct rather than
        // sent through the variant request.
        in.structItems = ARTypeMgr.getInstance().ObjectToVariant(customOptions, c);
        in.overlayOption = overlayOption;
        in.serverObjectList = serverObjectList;
        in.importFileStartPos = importFileStartPos;
        // A null buffer is sent as empty bytes. Text is encoded as UTF-8, the same charset text
        // uses to decode exports.
        in.setImportBuf(importBuffer == null ? new byte[0] : importBuffer.getBytes(StandardCharsets.UTF_8));
        // The import goes up in chunks, and its fresh reply struct is not read afterwards.
        chunked(c, AR_IMPORT, in, new ArVariantCallOut(), null);
    }

    public String ARMergeEntry(ARServerUser c, String schema, Entry entry, int vui,
            QualifierInfo additionalQualifier, int qualifierContext) throws ARException {
        return get(String.class, c, call(c, AR_MERGE_ENTRY, schema, entry, vui, additionalQualifier,
            qualifierContext));
    }

    public void ARRegisterForAlerts(ARServerUser c, int type, int alert_threshold) throws ARException {
        call(c, AR_REGISTER_FOR_ALERTS, type, alert_threshold);
    }

    public void ARRemoveObjects(ARServerUser c, String taskName,
            List<ARVercntlObject> objectList) throws ARException {
        call(c, AR_REMOVE_OBJECTS, taskName, objectList);
    }

    public void ARRollbackTask(ARServerUser c, String taskName, String options) throws ARException {
        call(c, AR_ROLLBACK_TASK, taskName, options);
    }

    public void ARRollbackToCheckpoint(ARServerUser c, String taskName, String checkpointName,
            String options) throws ARException {
        call(c, AR_ROLLBACK_TO_CHECKPOINT, taskName, checkpointName, options);
    }

    public void ARRunEscalation(ARServerUser c, String name) throws ARException {
        call(c, AR_RUN_ESCALATION, name);
    }

    public Entry ARServiceEntry(ARServerUser c, String schema, String provider, Entry entry,
            int[] fieldIds) throws ARException {
        // The reply converts to the Entry the service returned; the entry passed in is only sent.
        return get(Entry.class, c, call(c, AR_SERVICE_ENTRY, schema, provider, entry, fieldIds));
    }

    public void ARSetActiveLink(ARServerUser c, ActiveLink link, String label,
            String taskName) throws ARException {
        call(c, AR_SET_ACTIVE_LINK, link, label, taskName);
    }

    public void ARSetApplicationState(ARServerUser c, String application_state_name,
            String data) throws ARException {
        call(c, AR_SET_APPLICATION_STATE, application_state_name, data);
    }

    public void ARSetContainer(ARServerUser c, Container object, boolean newContainerID,
            String changeDiary, String propList) throws ARException {
        call(c, AR_SET_CONTAINER, object, newContainerID, changeDiary, propList);
    }

    public void ARSetEntry(ARServerUser c, String schema, String entryIds, Entry entry,
            Timestamp timestamp, int vuiId) throws ARException {
        // timestamp and vuiId are sent with the entry, and the reply is discarded.
        call(c, AR_SET_ENTRY, schema, entryIds, entry, timestamp, vuiId);
    }

    public void ARSetEscalation(ARServerUser c, Escalation escalation, String serverName,
            String password) throws ARException {
        call(c, AR_SET_ESCALATION, escalation, serverName, password);
    }

    public void ARSetField(ARServerUser c, Field field) throws ARException {
        call(c, AR_SET_FIELD, field);
    }

    public void ARSetFilter(ARServerUser c, Filter filter, String label, String taskName) throws ARException {
        call(c, AR_SET_FILTER, filter, label, taskName);
    }

    public void ARSetForm(ARServerUser c, Form fm, String userOwner, String mergeOption) throws ARException {
        // The context's current operation is set to ARSetSchema before the call is sent.
        c.setCurrentOp("ARSetSchema");
        call(c, AR_SET_FORM, fm, userOwner, mergeOption);
    }

    public Entry ARSetGetEntry(ARServerUser c, String schemaName, String queries,
            Entry fieldsToUpdate, Timestamp timeout, int queryFromIndex,
            int[] fieldIdsToRetrieve) throws ARException {
        Object reply = call(c, AR_SET_GET_ENTRY, schemaName, queries, fieldsToUpdate, timeout, queryFromIndex,
            fieldIdsToRetrieve);
        // Element 1 holds the set step's statuses and element 2 the get step's.
        List<StatusInfo> set = list(StatusInfo.class, c, ARTypeMgr.GetAt(reply, 1));
        List<StatusInfo> got = list(StatusInfo.class, c, ARTypeMgr.GetAt(reply, 2));
        if (hasError(set) || hasError(got)) {
            // When both steps report errors, the set step's statuses become the last status.
            c.setLastStatus(hasError(set) ? set : got);
            // The exception carries both status lists, whichever step failed.
            throw new ARSetGetEntryException(set, got);
        }
        // The entry in element 0 is converted only when neither step reported an error.
        return get(Entry.class, c, ARTypeMgr.GetAt(reply, 0));
    }

    public void ARSetImage(ARServerUser c, Image image, String defaultStorage,
            String newStorage) throws ARException {
        call(c, AR_SET_IMAGE, image, defaultStorage, newStorage);
    }

    public void ARSetImpersonatedUser(ARServerUser c, String userName) throws ARException {
        call(c, AR_SET_IMPERSONATED_USER, userName);
    }

    public void ARSetMenu(ARServerUser c, Menu menu, String existingMenuName,
            String changedItemName) throws ARException {
        call(c, AR_SET_MENU, menu, existingMenuName, changedItemName);
    }

    /** Each field gets the reply's status as its own entry of the context's multi status list. */
    public void ARSetMultipleFields(ARServerUser c, List<Field> fieldList) throws ARException {
        call(c, AR_SET_MULTIPLE_FIELDS, fieldList);
        // The last status is copied into a new ArStatusInfo, so the multi status does not share
        // the context's last status list.
        ArStatusInfo status = new ArStatusInfo();
        // With no last status, each field's entry is an empty list.
        if (c.getLastStatus() != null) {
            status.addAll(c.getLastStatus());
        }
        // nCopies repeats one list object, so every field's entry is that same list. The multi
        // status has exactly fieldList.size() entries and cannot be modified.
        c.setMultiLastStatus(Collections.<List<StatusInfo>>nCopies(fieldList.size(), status));
    }

    public void ARSetServerInfo(ARServerUser c, ServerInfoMap map) throws ARException {
        call(c, AR_SET_SERVER_INFO, map);
    }

    public void ARSetSupportFile(ARServerUser c, SupportFile file) throws ARException {
        sendSupportFile(c, AR_SET_SUPPORT_FILE, file);
    }

    public void ARSetTask(ARServerUser c, TaskObject task) throws ARException {
        call(c, AR_SET_TASK, task);
    }

    public void ARSetView(ARServerUser c, View view) throws ARException {
        call(c, AR_SET_VIEW, view);
    }

    /** Sends the signals as a list of {signal type, argument} pairs. */
    public void ARSignal(ARServerUser c, Map<SignalType, String> signalList) throws ARException {
        // The pairs follow the map's iteration order, and an empty map sends an empty array.
        Object[] pairs = new Object[signalList.size()];
        int i = 0;
        for (Map.Entry<SignalType, String> e : signalList.entrySet()) {
            pairs[i++] = new Object[] {e.getKey(), e.getValue()};
        }
        // The cast keeps the pair array as one argument instead of letting varargs spread it.
        call(c, AR_SIGNAL, (Object) pairs);
    }

    public ValidateFormCacheInfo ARValidateFormCache(ARServerUser c, String formName,
            Timestamp changeTime, Timestamp requestTime, Timestamp timeFieldValue) throws ARException {
        return get(ValidateFormCacheInfo.class, c, call(c, AR_VALIDATE_FORM_CACHE, formName,
            changeTime, requestTime, timeFieldValue));
    }

    public LicenseValidInfo ARValidateLicense(ARServerUser c, String licenseData) throws ARException {
        return get(LicenseValidInfo.class, c, call(c, AR_VALIDATE_LICENSE, licenseData));
    }

    public List<LicenseValidInfo> ARValidateMultipleLicenses(ARServerUser c,
            List<String> licenseData) throws ARException {
        return list(LicenseValidInfo.class, c, call(c, AR_VALIDATE_MULTIPLE_LICENSES, licenseData));
    }

    /** The reply holds the group flags, in ApiUserContextBase.setGroupFlags order, as 1/0. */
    public void ARVerifyUser(ARServerUser c) throws ARException {
        Object flags = call(c, AR_VERIFY_USER);
        // Reads reply elements 0 to 6 as seven flags, where any nonzero value means set.
        c.setGroupFlags(flag(flags, 0), flag(flags, 1), flag(flags, 2), flag(flags, 3), flag(flags, 4),
            flag(flags, 5), flag(flags, 6));
    }

    public void ARWfdClearAllBreakpoints(ARServerUser c) throws ARException {
        call(c, AR_WFD_CLEAR_ALL_BREAKPOINTS);
    }

    public void ARWfdClearBreakpoint(ARServerUser c, int bpnum) throws ARException {
        call(c, AR_WFD_CLEAR_BREAKPOINT, bpnum);
    }

    public int[] ARWfdExecute(ARServerUser c, int sessionId) throws ARException {
        // The reply converts directly to an int array through ARTypeMgr.
        return get(int[].class, c, call(c, AR_WFD_EXECUTE, sessionId));
    }

    public WfdDebugLocation ARWfdGetDebugLocation(ARServerUser c, int sessionId) throws ARException {
        return get(WfdDebugLocation.class, c, call(c, AR_WFD_GET_DEBUG_LOCATION, sessionId));
    }

    public int ARWfdGetDebugMode(ARServerUser c) throws ARException {
        return ConversionUtil.getIntValue(call(c, AR_WFD_GET_DEBUG_MODE));
    }

    public List<Entry> ARWfdGetFieldValues(ARServerUser c, int sessionId) throws ARException {
        return list(Entry.class, c, call(c, AR_WFD_GET_FIELD_VALUES, sessionId));
    }

    public QualifierInfo ARWfdGetFilterQual(ARServerUser c) throws ARException {
        return get(QualifierInfo.class, c, call(c, AR_WFD_GET_FILTER_QUAL));
    }

    public Value ARWfdGetKeywordValue(ARServerUser c, int keywordID) throws ARException {
        // The keyword's value converts through ARTypeMgr from the reply variant, not through
        // toValue.
        return get(Value.class, c, call(c, AR_WFD_GET_KEYWORD_VALUE, keywordID));
    }

    public WfdUserContext ARWfdGetUserContext(ARServerUser c, int theUserId) throws ARException {
        return get(WfdUserContext.class, c, call(c, AR_WFD_GET_USER_CONTEXT, theUserId));
    }

    public List<WfdBreakpoint> ARWfdListBreakpoints(ARServerUser c) throws ARException {
        return list(WfdBreakpoint.class, c, call(c, AR_WFD_LIST_BREAKPOINTS));
    }

    public void ARWfdSetBreakpoint(ARServerUser c, WfdBreakpoint bp) throws ARException {
        call(c, AR_WFD_SET_BREAKPOINT, bp);
    }

    public void ARWfdSetDebugMode(ARServerUser c, int debugMode) throws ARException {
        call(c, AR_WFD_SET_DEBUG_MODE, debugMode);
    }

    public void ARWfdSetFieldValues(ARServerUser c, List<Entry> entryList) throws ARException {
        call(c, AR_WFD_SET_FIELD_VALUES, entryList);
    }

    public void ARWfdSetQualifierResult(ARServerUser c, boolean aResult) throws ARException {
        call(c, AR_WFD_SET_QUALIFIER_RESULT, aResult);
    }

    public void ARWfdTerminateAPI(ARServerUser c, int terminationAction) throws ARException {
        call(c, AR_WFD_TERMINATE_API, terminationAction);
    }

    public String ARXMLCreateEntry(ARServerUser c, String xmlSchema, String structItemName,
            String xmlEntryBuffer, String errorPointer) throws ARException {
        return get(String.class, c, call(c, AR_XML_CREATE_ENTRY, xmlSchema, structItemName,
            xmlEntryBuffer, errorPointer));
    }

    public String ARXMLGetEntry(ARServerUser c, String xmlSchema, String structItemName, String xmlEntryBuffer,
            String errorBuffer) throws ARException {
        // The result comes back as chunked bytes decoded as UTF-8. errorBuffer is only sent;
        // nothing is written back into it.
        return text(buffer(c, AR_XML_GET_ENTRY, xmlSchema, structItemName, xmlEntryBuffer, errorBuffer));
    }

    public String ARXMLServiceEntry(ARServerUser c, String schema, String provider, String mapping,
            String entryId, String document, String documentType) throws ARException {
        return text(buffer(c, AR_XML_SERVICE_ENTRY, schema, provider, mapping, entryId, document,
            documentType));
    }

    public String ARXMLSetEntry(ARServerUser c, String xmlSchema, String structItemName,
            String xmlEntryBuffer, String errorPointer, String xmlOptionSchema,
            String xmlOptionBuffer) throws ARException {
        return get(String.class, c, call(c, AR_XML_SET_ENTRY, xmlSchema, structItemName,
            xmlEntryBuffer, errorPointer, xmlOptionSchema, xmlOptionBuffer));
    }

    /**
     * Ends the user's session on the server; the connection stays open for the next user only when
     * connections are pooled.
     */
    public void releaseARServerUser(ARServerUser c) throws ARException {
        // ProxyManager's pooling setting is read each time a user is released.
        if (ProxyManager.isUseConnectionPooling()) {
            // With pooling, the termination procedure is sent through the variant call like any
            // other procedure.
            call(c, AR_TERMINATION);
        } else {
            // Without pooling, ARTermination is called instead of the variant call.
            ARTermination(c);
        }
    }
}
