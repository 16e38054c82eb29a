// Stand-in for the application server: serves entries, transactions, XML and services.
package com.zaldetra.arstub;

import static com.zaldetra.arsys.arrpc.ArRpcProcedures.*;

import com.zaldetra.arsys.api.ARTypeMgr;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.IQuerySource;
import com.zaldetra.arsys.api.Keyword;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.QuerySourceForm;
import com.zaldetra.arsys.api.RegularQuery;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.arcompress.ARCompressor;
import com.zaldetra.arsys.arrpc.ArBoolean;
import com.zaldetra.arsys.arrpc.ArByteList;
import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.arrpc.ArEntryListStruct8;
import com.zaldetra.arsys.arrpc.ArFieldValueList;
import com.zaldetra.arsys.arrpc.ArFieldValueStruct;
import com.zaldetra.arsys.arrpc.ArGetListEntry12Out;
import com.zaldetra.arsys.arrpc.ArGetMultipleEntries12Out;
import com.zaldetra.arsys.arrpc.ArStatusStruct;
import com.zaldetra.arsys.arrpc.ArValueStruct;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps entries, transactions, XML and services in memory and answers their calls. Entry values
 * are kept as the Value variants {type, leaf} the client sends. XML documents are
 * {@code <Entry form=".." id=".."><Field id=".." type="..">text</Field></Entry>}.
 */
public class EntryCalls implements ArStubCalls {
    static final int MSG_NO_ENTRY = 380;
    static final int MSG_CHANGED = 381;
    static final int MSG_NOT_EVALUATED = 382;
    static final int MSG_TRANSACTION = 383;
    static final int MSG_BAD_XML = 384;
    static final int MSG_NO_ATTACHMENT = 385;
    static final int MSG_NO_BLOCK = 386;
    /** Entries a get list entry round (5) sends at most. */
    static final int LIST_CHUNK = 100;
    /** Field values a get multiple entries round (67) sends at most. */
    static final int FIELD_CHUNK = 256;
    /** Actions of the end of a transaction. */
    static final int COMMIT = 1;
    static final int ROLLBACK = 2;
    /** Forms the stand-in keeps entries in for its other areas, without a form definition. */
    private static final List<String> OWN_FORMS =
        Arrays.asList(key(AdminCalls.ALERT_FORM), key(AdminCalls.MESSAGE_FORM), key(AdminCalls.CURRENCY_FORM));

    /** Entries by form name (lower case), each entry id -> field id -> Value variant {type, leaf}. */
    private final Map<String, TreeMap<String, Map<Integer, Object[]>>> forms =
        new LinkedHashMap<String, TreeMap<String, Map<Integer, Object[]>>>();
    private final Map<String, Long> lastIds = new HashMap<String, Long>();
    /** Calls of each connection's open bulk transaction: {procedure, control, args}. */
    private final Map<ArStubConnection, List<Object[]>> bulk = new WeakHashMap<ArStubConnection, List<Object[]>>();
    /** Open client-managed transactions: handle -> form key -> the form's entries before it. */
    private final Map<String, Map<String, TreeMap<String, Map<Integer, Object[]>>>> transactions =
        new HashMap<String, Map<String, TreeMap<String, Map<Integer, Object[]>>>>();
    /** The rest of a chunked reply (5, 67) each connection still has to fetch. */
    private final Map<ArStubConnection, ArRpcXdrOut[]> pending = new WeakHashMap<ArStubConnection, ArRpcXdrOut[]>();
    /** Entry blocks (65, 51) by handle. */
    private final Map<Integer, List<Object[]>> blocks = new HashMap<Integer, List<Object[]>>();
    private int lastHandle;

    /**
     * A copy of a form's entries in entry id order: entry id -> field id -> Value variant {type, leaf}
     * (field 1 holds the entry id); empty when the form has none.
     */
    public synchronized Map<String, Map<Integer, Object[]>> getEntries(String form) {
        return copy(forms.get(key(form)));
    }

    /** Moves a form's entries and its last id to its new name, or drops them (no new name). */
    public synchronized void moveEntries(String form, String newName) {
        TreeMap<String, Map<Integer, Object[]>> entries = forms.remove(key(form));
        Long last = lastIds.remove(key(form));
        if (newName != null && entries != null) {
            forms.put(key(newName), entries);
        }
        if (newName != null && last != null) {
            lastIds.put(key(newName), last);
        }
    }

    public synchronized Object handle(ArStubState state, ArStubConnection conn, int procedure,
            ArControlStruct12 control, Object[] args) throws ArStubError {
        switch (procedure) {
        case AR_GET_ENTRY:
        case AR_GET_LIST_ENTRY:
        case AR_GET_LIST_ENTRY_WITH_FIELDS:
        case AR_GET_ONE_ENTRY_WITH_FIELDS:
        case AR_GET_LIST_ENTRY_BLOCKS:
        case AR_GET_MULTIPLE_ENTRIES:
        case AR_GET_ENTRY_STATISTICS:
        case AR_GET_ENTRY_BLOB:
        case AR_SET_GET_ENTRY:
        case AR_SERVICE_ENTRY:
        case AR_XML_SERVICE_ENTRY:
            known(state, args[0]);
            break;
        case AR_XML_GET_ENTRY:
            known(state, args[1]);
        }
        switch (procedure) {
        case AR_CREATE_ENTRY:
        case AR_SET_ENTRY:
        case AR_DELETE_ENTRY:
        case AR_MERGE_ENTRY:
        case AR_XML_CREATE_ENTRY:
        case AR_XML_SET_ENTRY:
            List<Object[]> queue = bulk.get(conn);
            if (queue != null) {
                queue.add(new Object[] {Integer.valueOf(procedure), control, args});
                return null;
            }
            return change(state, conn, procedure, control, args);
        case AR_GET_ENTRY:
            return entryVariant(str(args[1]), entry(str(args[0]), str(args[1])), ints(args[2]));
        case AR_GET_LIST_ENTRY:
            return listEntry(conn, control, args);
        case AR_GET_LIST_ENTRY_WITH_FIELDS: {
            List<Map<Integer, Object[]>> found = query(conn, str(args[0]), args[1], args[4]);
            return new Object[] {entryVariants(slice(found, num(args[2]), num(args[3])), ints(args[5])),
                Integer.valueOf(found.size())};
        }
        case AR_GET_ONE_ENTRY_WITH_FIELDS: {
            List<Map<Integer, Object[]>> found = query(conn, str(args[0]), args[1], args[2]);
            return new Object[] {found.isEmpty() ? null : entryVariant(found.get(0), ints(args[3])),
                Integer.valueOf(found.size())};
        }
        case AR_GET_LIST_ENTRY_BLOCKS:
            return listEntryBlocks(conn, args);
        case AR_GET_ENTRY_BLOCK:
            return entryBlock(num(args[0]), num(args[1]));
        case AR_GET_LIST_ENTRY_WITH_MULTI_SCHEMA_FIELDS:
            return multiSchema(conn, args);
        case AR_GET_MULTIPLE_ENTRIES:
            return multipleEntries(conn, control, args);
        case AR_GET_ENTRY_STATISTICS:
            return statistics(conn, args);
        case AR_GET_ENTRY_BLOB:
            return entryBlob(args);
        case AR_SET_GET_ENTRY:
            return setGetEntry(conn, control, args);
        case AR_SERVICE_ENTRY:
            return service(str(args[0]), entryValues(args[2]), ints(args[3]));
        case AR_XML_GET_ENTRY:
            return xmlGetEntry(args);
        case AR_XML_SERVICE_ENTRY: {
            Element doc = parse(str(args[4]));
            Map<Integer, Object[]> in = xmlValues(doc);
            String entryId = str(args[3]);
            if (entryId != null && entryId.length() > 0) {
                in.put(Integer.valueOf(1), new Object[] {Integer.valueOf(4), entryId});
            }
            Object[] out = service(str(args[0]), in, null);
            return compress(xml(str(args[0]), str(out[0]), entryValues(out)));
        }
        case AR_BEGIN_BULK_ENTRY_TRANSACTION:
            bulk.put(conn, new ArrayList<Object[]>());
            return null;
        case AR_END_BULK_ENTRY_TRANSACTION:
            return endBulk(state, conn, num(args[0]));
        case AR_BEGIN_CLIENT_MANAGED_TRANSACTION: {
            String handle = "TXN" + (++lastHandle);
            transactions.put(handle, new HashMap<String, TreeMap<String, Map<Integer, Object[]>>>());
            return handle;
        }
        case AR_END_CLIENT_MANAGED_TRANSACTION:
            endTransaction(control.transactionHandle, num(args[0]));
            return null;
        default:
            return NOT_SERVED;
        }
    }

    // ---- changes ----

    /**
     * Runs a call that changes entries, inside the control's client-managed transaction if any; a
     * form SchemaCalls does not know is refused.
     */
    private Object change(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        known(state, procedure == AR_XML_CREATE_ENTRY || procedure == AR_XML_SET_ENTRY ? args[1] : args[0]);
        String user = conn.getUser();
        switch (procedure) {
        case AR_CREATE_ENTRY:
            return create(control, user, str(args[0]), entryValues(args[1]), null);
        case AR_SET_ENTRY:
            for (String id : str(args[1]).split("\\|")) {
                set(control, user, str(args[0]), id, entryValues(args[2]), args[3]);
            }
            return null;
        case AR_DELETE_ENTRY:
            for (String id : str(args[1]).split("\\|")) {
                entry(str(args[0]), id);
                snapshot(control, str(args[0])).remove(id);
            }
            return null;
        case AR_MERGE_ENTRY:
            return merge(conn, control, args);
        case AR_XML_CREATE_ENTRY: {
            String form = str(args[1]);
            String id = create(control, user, form, xmlValues(parse(str(args[2]))), null);
            return xml(form, id, entry(form, id));
        }
        default: {
            String form = str(args[1]);
            Element doc = parse(str(args[2]));
            String id = doc.getAttribute("id");
            set(control, user, form, id, xmlValues(doc), null);
            return xml(form, id, entry(form, id));
        }
        }
    }

    /** Stores a new entry under the given id, or the form's next id; returns the id. */
    private String create(ArControlStruct12 control, String user, String form, Map<Integer, Object[]> values,
            String entryId) throws ArStubError {
        String k = key(form);
        Long last = lastIds.get(k);
        long next = last == null ? 1 : last.longValue() + 1;
        String id = entryId != null ? entryId : String.format("%015d", Long.valueOf(next));
        if (entryId == null || entryId.matches("\\d{1,18}") && Long.parseLong(entryId) >= next) {
            lastIds.put(k, Long.valueOf(Long.parseLong(id)));
        }
        Map<Integer, Object[]> entry = new TreeMap<Integer, Object[]>();
        Object[] now = {Integer.valueOf(7), Long.valueOf(System.currentTimeMillis() / 1000)};
        Object[] by = {Integer.valueOf(4), user};
        put(entry, Collections.singletonMap(Integer.valueOf(2), by));
        entry.put(Integer.valueOf(3), now);
        put(entry, values);
        entry.put(Integer.valueOf(1), new Object[] {Integer.valueOf(4), id});
        put(entry, Collections.singletonMap(Integer.valueOf(5), by));
        entry.put(Integer.valueOf(6), now);
        snapshot(control, form).put(id, entry);
        return id;
    }

    /** Changes the given fields of an entry unless it changed after timestamp (seconds, 0 or null: no check). */
    private void set(ArControlStruct12 control, String user, String form, String id, Map<Integer, Object[]> values,
            Object timestamp) throws ArStubError {
        Map<Integer, Object[]> entry = entry(form, id);
        long changed = ((Number) entry.get(Integer.valueOf(6))[1]).longValue();
        if (timestamp != null && ((Number) timestamp).longValue() > 0 && changed > ((Number) timestamp).longValue()) {
            throw new ArStubError(MSG_CHANGED, id);
        }
        entry = new TreeMap<Integer, Object[]>(entry);
        values.remove(Integer.valueOf(1));
        put(entry, values);
        put(entry, Collections.singletonMap(Integer.valueOf(5), new Object[] {Integer.valueOf(4), user}));
        entry.put(Integer.valueOf(6), new Object[] {Integer.valueOf(7), Long.valueOf(System.currentTimeMillis() / 1000)});
        snapshot(control, form).put(id, entry);
    }

    /**
     * Updates the entry the merged entry names (its field 1, else its id) when it exists and matches
     * the additional qualifier, otherwise stores it as a new entry.
     */
    private String merge(ArStubConnection conn, ArControlStruct12 control, Object[] args) throws ArStubError {
        String form = str(args[0]);
        Map<Integer, Object[]> values = entryValues(args[1]);
        Object[] idValue = values.get(Integer.valueOf(1));
        String id = idValue != null && idValue[1] != null ? String.valueOf(idValue[1])
            : str(ARTypeMgr.GetAt(args[1], 0));
        Map<String, Map<Integer, Object[]>> entries = forms.get(key(form));
        Map<Integer, Object[]> old = id == null || entries == null ? null : entries.get(id);
        if (old != null && new Query(conn.getUser(), form).matches(qualifier(args[3]), row(old))) {
            set(control, conn.getUser(), form, id, values, null);
            return id;
        }
        return create(control, conn.getUser(), form, values, old == null ? id : null);
    }

    private static void put(Map<Integer, Object[]> entry, Map<Integer, Object[]> values) {
        for (Map.Entry<Integer, Object[]> e : values.entrySet()) {
            if (e.getValue() == null || e.getValue()[1] == null) {
                entry.remove(e.getKey());
            } else {
                entry.put(e.getKey(), e.getValue());
            }
        }
    }

    /** The form's entries to change; inside a client-managed transaction, kept first as they were. */
    private TreeMap<String, Map<Integer, Object[]>> snapshot(ArControlStruct12 control, String form)
            throws ArStubError {
        String k = key(form);
        if (control != null && control.transactionHandle != null) {
            Map<String, TreeMap<String, Map<Integer, Object[]>>> before = transactions.get(control.transactionHandle);
            if (before == null) {
                throw new ArStubError(MSG_TRANSACTION, control.transactionHandle);
            }
            if (!before.containsKey(k)) {
                before.put(k, forms.containsKey(k) ? new TreeMap<String, Map<Integer, Object[]>>(forms.get(k)) : null);
            }
        }
        TreeMap<String, Map<Integer, Object[]>> entries = forms.get(k);
        if (entries == null) {
            entries = new TreeMap<String, Map<Integer, Object[]>>();
            forms.put(k, entries);
        }
        return entries;
    }

    // ---- transactions ----

    /** Runs (commit) or drops (rollback) the connection's bulk calls; a failing call undoes them all. */
    private Object endBulk(ArStubState state, ArStubConnection conn, int action) throws ArStubError {
        List<Object[]> calls = bulk.remove(conn);
        if (calls == null || action != COMMIT && action != ROLLBACK) {
            throw new ArStubError(MSG_TRANSACTION, String.valueOf(action));
        }
        if (action == ROLLBACK) {
            return new Object[0];
        }
        Map<String, TreeMap<String, Map<Integer, Object[]>>> before =
            new LinkedHashMap<String, TreeMap<String, Map<Integer, Object[]>>>();
        for (Map.Entry<String, TreeMap<String, Map<Integer, Object[]>>> e : forms.entrySet()) {
            before.put(e.getKey(), new TreeMap<String, Map<Integer, Object[]>>(e.getValue()));
        }
        Object[] results = new Object[calls.size()];
        boolean failed = false;
        for (int i = 0; i < results.length; i++) {
            Object[] call = calls.get(i);
            int procedure = ((Integer) call[0]).intValue();
            Object doc = null;
            Object[] status = new Object[0];
            try {
                Object result = change(state, conn, procedure, (ArControlStruct12) call[1], (Object[]) call[2]);
                doc = procedure == AR_XML_CREATE_ENTRY || procedure == AR_XML_SET_ENTRY ? result : null;
            } catch (ArStubError e) {
                failed = true;
                status = statusVariants(e);
            }
            results[i] = new Object[] {Integer.valueOf(i), new Object[] {doc, status}};
        }
        if (failed) {
            forms.clear();
            forms.putAll(before);
        }
        return results;
    }

    private void endTransaction(String handle, int action) throws ArStubError {
        Map<String, TreeMap<String, Map<Integer, Object[]>>> before = handle == null ? null : transactions.get(handle);
        if (before == null || action != COMMIT && action != ROLLBACK) {
            throw new ArStubError(MSG_TRANSACTION, handle);
        }
        transactions.remove(handle);
        if (action == ROLLBACK) {
            for (Map.Entry<String, TreeMap<String, Map<Integer, Object[]>>> e : before.entrySet()) {
                if (e.getValue() == null) {
                    forms.remove(e.getKey());
                } else {
                    forms.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    private static Object[] statusVariants(ArStubError e) {
        List<Object> list = new ArrayList<Object>();
        for (ArStatusStruct s : e.getStatus()) {
            list.add(new Object[] {Integer.valueOf(s.messageType), Integer.valueOf(s.messageNum), s.messageText,
                s.appendedText});
        }
        return list.toArray();
    }

    /** Sets the entries queries names ('|'), then gets the one at queryFromIndex: {entry, set status, get status}. */
    private Object setGetEntry(ArStubConnection conn, ArControlStruct12 control, Object[] args) {
        String form = str(args[0]);
        String[] ids = str(args[1]).split("\\|");
        Object[] noStatus = new Object[0];
        try {
            for (String id : ids) {
                set(control, conn.getUser(), form, id, entryValues(args[2]), args[3]);
            }
        } catch (ArStubError e) {
            return new Object[] {null, statusVariants(e), noStatus};
        }
        int index = num(args[4]);
        try {
            if (index < 0 || index >= ids.length) {
                throw new ArStubError(MSG_NO_ENTRY, String.valueOf(index));
            }
            return new Object[] {entryVariant(ids[index], entry(form, ids[index]), ints(args[5])), noStatus, noStatus};
        } catch (ArStubError e) {
            return new Object[] {null, noStatus, statusVariants(e)};
        }
    }

    // ---- reading ----

    /** Refuses (365) a form that neither SchemaCalls nor the stand-in's own forms hold. */
    private static void known(ArStubState state, Object form) throws ArStubError {
        String name = str(form);
        if (!OWN_FORMS.contains(key(name)) && state.area(SchemaCalls.class).getForm(name) == null) {
            throw new ArStubError(SchemaCalls.MSG_UNKNOWN, name);
        }
    }

    /** The stored entry, or an error status naming it. */
    private Map<Integer, Object[]> entry(String form, String id) throws ArStubError {
        Map<String, Map<Integer, Object[]>> entries = forms.get(key(form));
        Map<Integer, Object[]> entry = entries == null || id == null ? null : entries.get(id);
        if (entry == null) {
            throw new ArStubError(MSG_NO_ENTRY, form + " " + id);
        }
        return entry;
    }

    /** The form's entries matching the qualifier variant, ordered by the sort list variant. */
    private List<Map<Integer, Object[]>> query(ArStubConnection conn, String form, Object qualifier, Object sortList)
            throws ArStubError {
        Query q = new Query(conn.getUser(), form);
        QualifierInfo qual = qualifier(qualifier);
        List<Map<Integer, Object[]>> found = new ArrayList<Map<Integer, Object[]>>();
        Map<String, Map<Integer, Object[]>> entries = forms.get(key(form));
        if (entries != null) {
            for (Map<Integer, Object[]> entry : entries.values()) {
                if (q.matches(qual, row(entry))) {
                    found.add(entry);
                }
            }
        }
        final int n = ARTypeMgr.GetArrayLength(sortList);
        final Object sorts = sortList;
        Collections.sort(found, new Comparator<Map<Integer, Object[]>>() {
            public int compare(Map<Integer, Object[]> a, Map<Integer, Object[]> b) {
                for (int i = 0; i < n; i++) {
                    Integer field = Integer.valueOf(num(ARTypeMgr.GetAt(sorts, new int[] {i, 0})));
                    int c = EntryCalls.compare(a.get(field), b.get(field));
                    if (c != 0) {
                        return num(ARTypeMgr.GetAt(sorts, new int[] {i, 1})) == 2 ? -c : c;
                    }
                }
                return 0;
            }
        });
        return found;
    }

    /** Entries from index first on, at most max of them (0: all). */
    private static <T> List<T> slice(List<T> list, int first, int max) {
        int from = Math.min(Math.max(first, 0), list.size());
        int to = max > 0 ? Math.min(list.size(), from + max) : list.size();
        return list.subList(from, to);
    }

    /** Get list entry (5): entry ids and descriptions, LIST_CHUNK of them per round. */
    private Object listEntry(ArStubConnection conn, ArControlStruct12 control, Object[] args) throws ArStubError {
        if (control.done.value == 0 && pending.containsKey(conn)) {
            return nextChunk(conn);
        }
        List<Map<Integer, Object[]>> found = query(conn, str(args[0]), args[1], args[5]);
        List<Map<Integer, Object[]>> slice = slice(found, num(args[2]), num(args[3]));
        Object fields = args[4];
        List<ArRpcXdrOut> chunks = new ArrayList<ArRpcXdrOut>();
        for (int start = 0; start == 0 || start < slice.size(); start += LIST_CHUNK) {
            ArGetListEntry12Out out = new ArGetListEntry12Out();
            out.numMatches = found.size();
            List<Map<Integer, Object[]>> part = slice.subList(start, Math.min(slice.size(), start + LIST_CHUNK));
            out.entryList.value = new ArEntryListStruct8[part.size()];
            for (int i = 0; i < part.size(); i++) {
                out.entryList.value[i] = new ArEntryListStruct8();
                out.entryList.value[i].entryId = str(part.get(i).get(Integer.valueOf(1))[1]);
                out.entryList.value[i].shortDesc = description(part.get(i), fields);
            }
            chunks.add(out);
        }
        return firstChunk(conn, chunks);
    }

    /** The fields of the list joined, each cut or padded to its width, with its separator after all but the last. */
    private static String description(Map<Integer, Object[]> entry, Object fields) {
        int n = ARTypeMgr.GetArrayLength(fields);
        if (n == 0) {
            return text(entry.get(Integer.valueOf(8)));
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            String text = text(entry.get(Integer.valueOf(num(ARTypeMgr.GetAt(fields, new int[] {i, 0})))));
            int width = num(ARTypeMgr.GetAt(fields, new int[] {i, 1}));
            if (i < n - 1) {
                sb.append(width > 0 ? String.format("%-" + width + "." + width + "s", text) : text);
                Object sep = ARTypeMgr.GetAt(fields, new int[] {i, 2});
                sb.append(sep == null ? "" : sep);
            } else {
                sb.append(width > 0 && text.length() > width ? text.substring(0, width) : text);
            }
        }
        return sb.toString();
    }

    /** Sends the first chunk and keeps the others for the connection's next rounds. */
    private ArRpcXdrOut firstChunk(ArStubConnection conn, List<ArRpcXdrOut> chunks) {
        for (int i = 0; i < chunks.size(); i++) {
            chunks.get(i).control.done = new ArBoolean((byte) (i == chunks.size() - 1 ? 1 : 0));
        }
        if (chunks.size() > 1) {
            pending.put(conn, chunks.subList(1, chunks.size()).toArray(new ArRpcXdrOut[0]));
        } else {
            pending.remove(conn);
        }
        return chunks.get(0);
    }

    private ArRpcXdrOut nextChunk(ArStubConnection conn) {
        ArRpcXdrOut[] rest = pending.remove(conn);
        if (rest.length > 1) {
            pending.put(conn, Arrays.copyOfRange(rest, 1, rest.length));
        }
        return rest[0];
    }

    /**
     * Get multiple entries (67): the flat run of the existing entries' field values, FIELD_CHUNK per
     * round, grouped by entry from each chunk's start. One field per entry goes in one round, since
     * the client would take the same field id on both sides of a cut for one cut value.
     */
    private Object multipleEntries(ArStubConnection conn, ArControlStruct12 control, Object[] args) {
        if (control.done.value == 0 && pending.containsKey(conn)) {
            return nextChunk(conn);
        }
        Map<String, Map<Integer, Object[]>> entries = forms.get(key(str(args[0])));
        int n = ARTypeMgr.GetArrayLength(args[1]);
        ArBoolean[] exist = new ArBoolean[n];
        List<Map<Integer, Object[]>> found = new ArrayList<Map<Integer, Object[]>>();
        TreeSet<Integer> all = new TreeSet<Integer>();
        for (int i = 0; i < n; i++) {
            Map<Integer, Object[]> entry = entries == null ? null : entries.get(str(ARTypeMgr.GetAt(args[1], i)));
            exist[i] = new ArBoolean((byte) (entry == null ? 0 : 1));
            if (entry != null) {
                found.add(entry);
                all.addAll(entry.keySet());
            }
        }
        int[] ids = ints(args[2]);
        if (ids == null || ids.length == 0) {
            ids = new int[all.size()];
            int i = 0;
            for (Integer id : all) {
                ids[i++] = id.intValue();
            }
        }
        List<ArFieldValueStruct> flat = new ArrayList<ArFieldValueStruct>();
        for (Map<Integer, Object[]> entry : found) {
            for (int id : ids) {
                ArFieldValueStruct f = new ArFieldValueStruct();
                f.fieldId.value = id;
                f.value = valueStruct(entry.get(Integer.valueOf(id)));
                flat.add(f);
            }
        }
        int perEntry = Math.max(1, ids.length);
        int chunk = perEntry == 1 ? Math.max(1, flat.size()) : FIELD_CHUNK;
        List<ArRpcXdrOut> chunks = new ArrayList<ArRpcXdrOut>();
        for (int start = 0; start == 0 || start < flat.size(); start += chunk) {
            ArGetMultipleEntries12Out out = new ArGetMultipleEntries12Out();
            out.existList.value = exist;
            out.fieldPerEntry = perEntry;
            List<ArFieldValueStruct> part = flat.subList(start, Math.min(flat.size(), start + chunk));
            out.totalSent = part.size();
            List<ArFieldValueList> groups = new ArrayList<ArFieldValueList>();
            for (int g = 0; g < part.size(); g += perEntry) {
                groups.add(new ArFieldValueList(
                    part.subList(g, Math.min(part.size(), g + perEntry)).toArray(new ArFieldValueStruct[0])));
            }
            out.fieldList.value = groups.toArray(new ArFieldValueList[0]);
            chunks.add(out);
        }
        return firstChunk(conn, chunks);
    }

    /** Get list entry blocks (65): {handle, number of blocks, entries returned, total matches}. */
    private Object listEntryBlocks(ArStubConnection conn, Object[] args) throws ArStubError {
        List<Map<Integer, Object[]>> found = query(conn, str(args[0]), args[1], args[5]);
        List<Map<Integer, Object[]>> slice = slice(found, num(args[3]), num(args[4]));
        int size = Math.max(1, num(args[2]));
        List<Object[]> list = new ArrayList<Object[]>();
        for (int start = 0; start < slice.size(); start += size) {
            list.add(entryVariants(slice.subList(start, Math.min(slice.size(), start + size)), ints(args[6])));
        }
        int handle = ++lastHandle;
        blocks.put(Integer.valueOf(handle), list);
        return new Object[] {Integer.valueOf(handle), Integer.valueOf(list.size()), Integer.valueOf(slice.size()),
            Integer.valueOf(found.size())};
    }

    /** One block of entries; the handle ends with its last block. */
    private Object entryBlock(int handle, int index) throws ArStubError {
        List<Object[]> list = blocks.get(Integer.valueOf(handle));
        if (list == null || index < 0 || index >= list.size()) {
            throw new ArStubError(MSG_NO_BLOCK, handle + " " + index);
        }
        if (index == list.size() - 1) {
            blocks.remove(Integer.valueOf(handle));
        }
        return list.get(index);
    }

    /** Rows of the sources' entries (all combinations) matching the query: {rows, total matches}. */
    private Object multiSchema(ArStubConnection conn, Object[] args) throws ArStubError {
        RegularQuery rq = ARTypeMgr.getInstance().ObjectFromVariant(RegularQuery.class, args[0], null);
        Object[] sourceVariants = (Object[]) ARTypeMgr.GetAt(args[0], 0);
        List<Map<String, Map<Integer, Object[]>>> rows = new ArrayList<Map<String, Map<Integer, Object[]>>>();
        rows.add(new LinkedHashMap<String, Map<Integer, Object[]>>());
        for (IQuerySource source : rq.getSources()) {
            List<Map<String, Map<Integer, Object[]>>> next = new ArrayList<Map<String, Map<Integer, Object[]>>>();
            Map<String, Map<Integer, Object[]>> entries = forms.get(key(formOf(source)));
            for (Map<String, Map<Integer, Object[]>> row : rows) {
                for (Map<Integer, Object[]> entry : entries == null ? Collections.<Map<Integer, Object[]>>emptyList()
                        : entries.values()) {
                    Map<String, Map<Integer, Object[]>> r = new LinkedHashMap<String, Map<Integer, Object[]>>(row);
                    r.put(sourceKey(source), entry);
                    next.add(r);
                }
            }
            rows = next;
        }
        Query q = new Query(conn.getUser(), null);
        List<Object> found = new ArrayList<Object>();
        for (Map<String, Map<Integer, Object[]>> row : rows) {
            if (q.matches(rq.getQualifier(), row)) {
                Object[] values = new Object[sourceVariants.length];
                for (int s = 0; s < values.length; s++) {
                    IQuerySource source = rq.getSources().get(s);
                    List<Object> ids = new ArrayList<Object>();
                    List<Object> vals = new ArrayList<Object>();
                    for (ArithmeticOrRelationalOperand f : rq.getFields()) {
                        if (f.getSource() == null ? s == 0 : sourceKey(f.getSource()).equals(sourceKey(source))) {
                            ids.add(Integer.valueOf(f.getFieldId()));
                            vals.add(q.operand(f, row));
                        }
                    }
                    values[s] = new Object[] {sourceVariants[s], ids.toArray(), vals.toArray()};
                }
                found.add(values);
            }
        }
        return new Object[] {slice(found, num(args[1]), num(args[2])).toArray(), Integer.valueOf(found.size())};
    }

    /** Statistics of the matching entries, one {group-by values, result} per group. */
    private Object statistics(ArStubConnection conn, Object[] args) throws ArStubError {
        String form = str(args[0]);
        Query q = new Query(conn.getUser(), form);
        ArithmeticOrRelationalOperand target =
            ARTypeMgr.getInstance().ObjectFromVariant(ArithmeticOrRelationalOperand.class, args[2], null);
        int op = num(args[3]);
        int[] groupBy = ints(args[4]);
        TreeMap<List<Object[]>, List<Object[]>> groups = new TreeMap<List<Object[]>, List<Object[]>>(
            new Comparator<List<Object[]>>() {
                public int compare(List<Object[]> a, List<Object[]> b) {
                    for (int i = 0; i < a.size(); i++) {
                        int c = EntryCalls.compare(a.get(i), b.get(i));
                        if (c != 0) {
                            return c;
                        }
                    }
                    return 0;
                }
            });
        if (groupBy == null || groupBy.length == 0) {
            groups.put(new ArrayList<Object[]>(), new ArrayList<Object[]>());
        }
        for (Map<Integer, Object[]> entry : query(conn, form, args[1], null)) {
            List<Object[]> group = new ArrayList<Object[]>();
            for (int i = 0; groupBy != null && i < groupBy.length; i++) {
                Object[] v = entry.get(Integer.valueOf(groupBy[i]));
                group.add(v == null ? new Object[] {Integer.valueOf(0), null} : v);
            }
            if (!groups.containsKey(group)) {
                groups.put(group, new ArrayList<Object[]>());
            }
            groups.get(group).add(target == null ? null : q.operand(target, row(entry)));
        }
        List<Object> results = new ArrayList<Object>();
        for (Map.Entry<List<Object[]>, List<Object[]>> g : groups.entrySet()) {
            results.add(new Object[] {g.getKey().toArray(), statistic(op, g.getValue())});
        }
        return results.toArray();
    }

    /** COUNT of the values, or SUM, AVERAGE, MINIMUM, MAXIMUM of the non-null ones. */
    private static Object[] statistic(int op, List<Object[]> values) throws ArStubError {
        if (op == StatisticsResultInfo.AR_STAT_OP_COUNT) {
            return new Object[] {Integer.valueOf(2), Integer.valueOf(values.size())};
        }
        Object[] best = null;
        BigDecimal sum = BigDecimal.ZERO;
        int n = 0;
        boolean integral = true;
        for (Object[] v : values) {
            if (v == null || v[1] == null) {
                continue;
            }
            n++;
            Object k = sortKey(v);
            if (k instanceof BigDecimal) {
                sum = sum.add((BigDecimal) k);
                integral &= v[1] instanceof Integer;
            }
            int c = best == null ? 0 : compare(v, best);
            if (best == null || op == StatisticsResultInfo.AR_STAT_OP_MINIMUM && c < 0
                    || op == StatisticsResultInfo.AR_STAT_OP_MAXIMUM && c > 0) {
                best = v;
            }
        }
        switch (op) {
        case StatisticsResultInfo.AR_STAT_OP_SUM:
            return integral ? new Object[] {Integer.valueOf(2), Integer.valueOf(sum.intValue())}
                : new Object[] {Integer.valueOf(3), Double.valueOf(sum.doubleValue())};
        case StatisticsResultInfo.AR_STAT_OP_AVERAGE:
            return n == 0 ? new Object[] {Integer.valueOf(0), null}
                : new Object[] {Integer.valueOf(3), Double.valueOf(sum.doubleValue() / n)};
        case StatisticsResultInfo.AR_STAT_OP_MINIMUM:
        case StatisticsResultInfo.AR_STAT_OP_MAXIMUM:
            return best == null ? new Object[] {Integer.valueOf(0), null} : best;
        default:
            throw new ArStubError(MSG_NOT_EVALUATED, "statistic " + op);
        }
    }

    /** The attachment's content, compressed. */
    private Object entryBlob(Object[] args) throws ArStubError {
        Object[] v = entry(str(args[0]), str(args[1])).get(Integer.valueOf(num(args[2])));
        if (v == null || num(v[0]) != 11 || ARTypeMgr.GetAt(v[1], 3) == null) {
            throw new ArStubError(MSG_NO_ATTACHMENT, String.valueOf(args[2]));
        }
        return compress((byte[]) ARTypeMgr.GetAt(v[1], 3));
    }

    /**
     * A service call: the entry the input's field 1 names (if any) with the input values over it,
     * nothing stored; as an entry variant of the asked fields.
     */
    private Object[] service(String form, Map<Integer, Object[]> in, int[] fieldIds) throws ArStubError {
        Object[] id = in.get(Integer.valueOf(1));
        Map<Integer, Object[]> out = new TreeMap<Integer, Object[]>();
        if (id != null && id[1] != null) {
            out.putAll(entry(form, String.valueOf(id[1])));
        }
        put(out, in);
        return entryVariant(id == null ? null : str(id[1]), out, fieldIds);
    }

    /** The XML document of the entry the request names, with the fields its Field elements name (else all). */
    private Object xmlGetEntry(Object[] args) throws ArStubError {
        String form = str(args[1]);
        Element doc = parse(str(args[2]));
        String id = doc.getAttribute("id");
        Map<Integer, Object[]> entry = entry(form, id);
        Map<Integer, Object[]> asked = xmlValues(doc);
        Map<Integer, Object[]> out = new TreeMap<Integer, Object[]>(entry);
        if (!asked.isEmpty()) {
            out.keySet().retainAll(asked.keySet());
        }
        return xml(form, id, out).getBytes(StandardCharsets.UTF_8);
    }

    // ---- qualifiers ----

    /** Evaluates qualifiers and operands over a row: source key ("" for a single form) -> entry. */
    private static final class Query {
        private final String user;
        private final String form;

        Query(String user, String form) {
            this.user = user;
            this.form = form;
        }

        boolean matches(QualifierInfo q, Map<String, Map<Integer, Object[]>> row) throws ArStubError {
            if (q == null) {
                return true;
            }
            switch (q.getOperation()) {
            case QualifierInfo.AR_COND_OP_NONE:
                return true;
            case QualifierInfo.AR_COND_OP_AND:
                return matches(q.getLeftOperand(), row) && matches(q.getRightOperand(), row);
            case QualifierInfo.AR_COND_OP_OR:
                return matches(q.getLeftOperand(), row) || matches(q.getRightOperand(), row);
            case QualifierInfo.AR_COND_OP_NOT:
                return !matches(q.getLeftOperand(), row);
            case QualifierInfo.AR_COND_OP_REL_OP:
                return relation(q.getRelationalOperation(), row);
            default:
                throw new ArStubError(MSG_NOT_EVALUATED, "operation " + q.getOperation());
            }
        }

        private boolean relation(RelationalOperationInfo rel, Map<String, Map<Integer, Object[]>> row)
                throws ArStubError {
            Object[] left = operand(rel.getOperandLeft(), row);
            Object[] right = operand(rel.getOperandRight(), row);
            boolean nullLeft = left[1] == null;
            boolean nullRight = right[1] == null;
            if (rel.getOperation() == RelationalOperationInfo.AR_REL_OP_LIKE) {
                return !nullLeft && !nullRight && like(text(left), text(right));
            }
            if (nullLeft || nullRight) {
                boolean same = nullLeft && nullRight;
                return rel.getOperation() == RelationalOperationInfo.AR_REL_OP_EQUAL ? same
                    : rel.getOperation() == RelationalOperationInfo.AR_REL_OP_NOT_EQUAL && !same;
            }
            int c = compare(left, right);
            switch (rel.getOperation()) {
            case RelationalOperationInfo.AR_REL_OP_EQUAL:
                return c == 0;
            case RelationalOperationInfo.AR_REL_OP_GREATER:
                return c > 0;
            case RelationalOperationInfo.AR_REL_OP_GREATER_EQUAL:
                return c >= 0;
            case RelationalOperationInfo.AR_REL_OP_LESS:
                return c < 0;
            case RelationalOperationInfo.AR_REL_OP_LESS_EQUAL:
                return c <= 0;
            case RelationalOperationInfo.AR_REL_OP_NOT_EQUAL:
                return c != 0;
            default:
                throw new ArStubError(MSG_NOT_EVALUATED, "relation " + rel.getOperation());
            }
        }

        /** A field, value or keyword operand as a Value variant {type, leaf}. */
        Object[] operand(ArithmeticOrRelationalOperand o, Map<String, Map<Integer, Object[]>> row)
                throws ArStubError {
            if (o != null && o.getType() == ArithmeticOrRelationalOperand.AR_FIELD) {
                Map<Integer, Object[]> entry = o.getSource() == null || row.size() == 1
                    ? row.values().iterator().next() : row.get(sourceKey(o.getSource()));
                Object[] v = entry == null ? null : entry.get(Integer.valueOf(o.getFieldId()));
                return v == null ? new Object[] {Integer.valueOf(0), null} : v;
            }
            if (o == null || o.getType() != ArithmeticOrRelationalOperand.AR_VALUE) {
                throw new ArStubError(MSG_NOT_EVALUATED, "operand " + (o == null ? null : o.getType()));
            }
            Object[] v = (Object[]) ARTypeMgr.getInstance().ObjectToVariant(o.getValue(), null);
            if (v == null) {
                return new Object[] {Integer.valueOf(0), null};
            }
            if (num(v[0]) != 1) {
                return v;
            }
            Keyword k = Keyword.toKeyword(num(v[1]));
            long now = System.currentTimeMillis() / 1000;
            if (k == Keyword.NULL) {
                return new Object[] {Integer.valueOf(0), null};
            } else if (k == Keyword.USER) {
                return new Object[] {Integer.valueOf(4), user};
            } else if (k == Keyword.SCHEMA && form != null) {
                return new Object[] {Integer.valueOf(4), form};
            } else if (k == Keyword.TIMESTAMP || k == Keyword.SERVER_TIMESTAMP) {
                return new Object[] {Integer.valueOf(7), Long.valueOf(now)};
            }
            throw new ArStubError(MSG_NOT_EVALUATED, String.valueOf(k));
        }
    }

    /** SQL LIKE: % any run, _ any one character. */
    static boolean like(String text, String pattern) {
        StringBuilder re = new StringBuilder();
        for (String part : pattern.split("(?=[%_])|(?<=[%_])")) {
            re.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /** Orders values: NULL first, numbers by value, text (or numbers against numeric text) as such. */
    static int compare(Object[] a, Object[] b) {
        Object x = sortKey(a);
        Object y = sortKey(b);
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        if (x instanceof BigDecimal != y instanceof BigDecimal) {
            BigDecimal n = number(String.valueOf(x instanceof BigDecimal ? y : x));
            if (n == null) {
                return String.valueOf(x).compareTo(String.valueOf(y));
            }
            x = x instanceof BigDecimal ? x : n;
            y = y instanceof BigDecimal ? y : n;
        }
        return x instanceof BigDecimal ? ((BigDecimal) x).compareTo((BigDecimal) y)
            : String.valueOf(x).compareTo(String.valueOf(y));
    }

    private static Object sortKey(Object[] v) {
        if (v == null || v[1] == null) {
            return null;
        }
        if (v[1] instanceof Number) {
            return new BigDecimal(v[1].toString());
        }
        if (num(v[0]) == 10) {
            return number((String) v[1]);
        }
        return text(v);
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- variants and helpers ----

    private static String key(String form) {
        return form == null ? null : form.toLowerCase();
    }

    private static String formOf(IQuerySource source) {
        return ((QuerySourceForm) source).getName();
    }

    private static String sourceKey(IQuerySource source) {
        return key(source.getAlias() != null ? source.getAlias() : formOf(source));
    }

    private static Map<String, Map<Integer, Object[]>> row(Map<Integer, Object[]> entry) {
        return Collections.singletonMap("", entry);
    }

    private static QualifierInfo qualifier(Object variant) {
        return ARTypeMgr.getInstance().ObjectFromVariant(QualifierInfo.class, variant, null);
    }

    private static Map<String, Map<Integer, Object[]>> copy(Map<String, Map<Integer, Object[]>> entries) {
        Map<String, Map<Integer, Object[]>> copy = new LinkedHashMap<String, Map<Integer, Object[]>>();
        if (entries != null) {
            for (Map.Entry<String, Map<Integer, Object[]>> e : entries.entrySet()) {
                copy.put(e.getKey(), new LinkedHashMap<Integer, Object[]>(e.getValue()));
            }
        }
        return copy;
    }

    static String str(Object v) {
        return v == null ? null : v.toString();
    }

    static int num(Object v) {
        return v == null ? 0 : ((Number) v).intValue();
    }

    /** An int list variant (Object[] of Integer), or null. */
    private static int[] ints(Object v) {
        if (v == null) {
            return null;
        }
        int[] ids = new int[ARTypeMgr.GetArrayLength(v)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = num(ARTypeMgr.GetAt(v, i));
        }
        return ids;
    }

    /** A value's text: empty for NULL. */
    private static String text(Object[] v) {
        return v == null || v[1] == null ? "" : v[1] instanceof byte[]
            ? new String((byte[]) v[1], StandardCharsets.ISO_8859_1) : String.valueOf(v[1]);
    }

    /** The field values of an Entry variant {id, field ids, values}. */
    private static Map<Integer, Object[]> entryValues(Object entry) {
        Map<Integer, Object[]> values = new TreeMap<Integer, Object[]>();
        int n = ARTypeMgr.GetArrayLength(ARTypeMgr.GetAt(entry, 1));
        for (int i = 0; i < n; i++) {
            values.put(Integer.valueOf(num(ARTypeMgr.GetAt(entry, new int[] {1, i}))),
                (Object[]) ARTypeMgr.GetAt(entry, new int[] {2, i}));
        }
        return values;
    }

    /** An Entry variant of the given fields (NULL for those it lacks), or of all its fields. */
    private static Object[] entryVariant(String id, Map<Integer, Object[]> entry, int[] fieldIds) {
        List<Object> ids = new ArrayList<Object>();
        List<Object> values = new ArrayList<Object>();
        if (fieldIds == null || fieldIds.length == 0) {
            ids.addAll(entry.keySet());
            values.addAll(entry.values());
        } else {
            for (int id1 : fieldIds) {
                Object[] v = entry.get(Integer.valueOf(id1));
                ids.add(Integer.valueOf(id1));
                values.add(v == null ? new Object[] {Integer.valueOf(0), null} : v);
            }
        }
        return new Object[] {id, ids.toArray(), values.toArray()};
    }

    private static Object[] entryVariant(Map<Integer, Object[]> entry, int[] fieldIds) {
        return entryVariant(str(entry.get(Integer.valueOf(1))[1]), entry, fieldIds);
    }

    private static Object[] entryVariants(List<Map<Integer, Object[]>> entries, int[] fieldIds) {
        Object[] list = new Object[entries.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = entryVariant(entries.get(i), fieldIds);
        }
        return list;
    }

    /** A Value variant as the wire's value struct. */
    private static ArValueStruct valueStruct(Object[] v) {
        int type = v == null ? 0 : num(v[0]);
        Object leaf = v == null ? null : v[1];
        ArValueStruct s = new ArValueStruct(leaf == null ? ArValueStruct.TYPE_NULL : type);
        if (leaf == null) {
            return s;
        }
        switch (type) {
        case ArValueStruct.TYPE_KEYWORD:
        case ArValueStruct.TYPE_INTEGER:
        case ArValueStruct.TYPE_ENUM:
        case ArValueStruct.TYPE_BITMASK:
            s.intVal = num(leaf);
            break;
        case ArValueStruct.TYPE_REAL:
            s.realVal = ((Number) leaf).doubleValue();
            break;
        case ArValueStruct.TYPE_TIME:
            s.timeVal = ((Number) leaf).longValue();
            break;
        case ArValueStruct.TYPE_CHAR:
            s.charVal = (String) leaf;
            break;
        case ArValueStruct.TYPE_DIARY:
            s.diaryVal = (String) leaf;
            break;
        case ArValueStruct.TYPE_BYTES:
            s.byteListVal = new ArByteList(0, (byte[]) leaf);
            break;
        default:
            s.otherVal = leaf;
        }
        return s;
    }

    private static byte[] compress(Object data) {
        ARCompressor c = new ARCompressor();
        c.setInput(data instanceof String ? ((String) data).getBytes(StandardCharsets.UTF_8) : (byte[]) data);
        return c.deflate();
    }

    // ---- XML ----

    private static Element parse(String text) throws ArStubError {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(new InputSource(new StringReader(text))).getDocumentElement();
        } catch (Exception e) {
            throw new ArStubError(MSG_BAD_XML, e.getMessage());
        }
    }

    /** The Field elements' values; the type attribute (a data type code, default CHAR) types the text. */
    private static Map<Integer, Object[]> xmlValues(Element doc) throws ArStubError {
        Map<Integer, Object[]> values = new TreeMap<Integer, Object[]>();
        NodeList fields = doc.getElementsByTagName("Field");
        try {
            for (int i = 0; i < fields.getLength(); i++) {
                Element f = (Element) fields.item(i);
                int type = f.hasAttribute("type") ? Integer.parseInt(f.getAttribute("type")) : 4;
                String text = f.getTextContent();
                Object leaf;
                switch (type) {
                case 0:
                    leaf = null;
                    break;
                case 1: case 2: case 6: case 8: case 13:
                    leaf = Integer.valueOf(text.trim());
                    break;
                case 3:
                    leaf = Double.valueOf(text.trim());
                    break;
                case 7: case 14: case 40:
                    leaf = Long.valueOf(text.trim());
                    break;
                default:
                    leaf = text;
                }
                values.put(Integer.valueOf(f.getAttribute("id")), new Object[] {Integer.valueOf(type), leaf});
            }
        } catch (NumberFormatException e) {
            throw new ArStubError(MSG_BAD_XML, e.getMessage());
        }
        return values;
    }

    /** The XML document of an entry's fields whose values are text or numbers. */
    private static String xml(String form, String id, Map<Integer, Object[]> values) throws ArStubError {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("Entry");
            doc.appendChild(root);
            root.setAttribute("form", form);
            root.setAttribute("id", id == null ? "" : id);
            for (Map.Entry<Integer, Object[]> e : values.entrySet()) {
                Object leaf = e.getValue()[1];
                if (leaf == null || leaf instanceof String || leaf instanceof Number) {
                    Element f = doc.createElement("Field");
                    f.setAttribute("id", e.getKey().toString());
                    f.setAttribute("type", e.getValue()[0].toString());
                    f.setTextContent(leaf == null ? "" : leaf.toString());
                    root.appendChild(f);
                }
            }
            StringWriter out = new StringWriter();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new ArStubError(MSG_BAD_XML, e.getMessage());
        }
    }
}
