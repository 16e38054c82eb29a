// Stand-in for the application server: serves containers, images, support files and definitions.
package com.zaldetra.arstub;

import static com.zaldetra.arsys.arrpc.ArRpcProcedures.*;

import com.zaldetra.arsys.arcompress.ARCompressor;
import com.zaldetra.arsys.arcompress.ARDecompressor;
import com.zaldetra.arsys.arrpc.ArBoolean;
import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.arrpc.ArGetMultipleImages15Out;
import com.zaldetra.arsys.arrpc.ArGetSupportFile12Out;
import com.zaldetra.arsys.arrpc.ArImport15In;
import com.zaldetra.arsys.arrpc.ArSetCreateSupportFile12In;
import com.zaldetra.arsys.arrpc.ArVariantCallOut;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;

/**
 * Keeps containers, images, support files, exported definition files, overlays and workflow locks
 * in memory, as the variants the client sent, and answers their calls. Export writes the objects of
 * every area (read through their get calls) into a text form of its own; import reads it back
 * (through the areas' create calls).
 */
public class ContainerCalls implements ArStubCalls {
    /** No object of that name. */
    static final int MSG_NO_SUCH_OBJECT = 390;
    /** An object of that name exists already. */
    static final int MSG_DUPLICATE = 391;
    /** The definition text cannot be read. */
    static final int MSG_BAD_DEFINITION = 392;
    /** The object is locked with another key. */
    static final int MSG_LOCKED = 393;

    /** Bytes of a chunked reply per round. */
    static final int CHUNK_SIZE = 65536;
    /** First line of an exported definition text. */
    static final String HEADER = "# stand-in definitions";

    private static final int TYPE_SLOT = 5;
    private static final int IMAGE_TYPE_SLOT = 5;
    private static final int DESCRIPTION_SLOT = 6;
    private static final int CONTENT_SLOT = 7;
    private static final int OVERLAY_PROP = 2;
    private static final String OVERLAY_GROUP = "1";

    /** Per exportable item type (StructItemInfo): its area and its get, create and delete calls. */
    private static final Object[][] KINDS = {
        {1, SchemaCalls.class, AR_GET_FORM, AR_CREATE_FORM, AR_DELETE_FORM},
        {2, WorkflowCalls.class, AR_GET_FILTER, AR_CREATE_FILTER, AR_DELETE_FILTER},
        {3, WorkflowCalls.class, AR_GET_ACTIVE_LINK, AR_CREATE_ACTIVE_LINK, AR_DELETE_ACTIVE_LINK},
        {4, WorkflowCalls.class, AR_GET_MENU, AR_CREATE_MENU, AR_DELETE_MENU},
        {5, WorkflowCalls.class, AR_GET_ESCALATION, AR_CREATE_ESCALATION, AR_DELETE_ESCALATION},
        {6, ContainerCalls.class, AR_GET_CONTAINER, AR_CREATE_CONTAINER, AR_DELETE_CONTAINER},
        {9, ContainerCalls.class, AR_GET_IMAGE, AR_CREATE_IMAGE, AR_DELETE_IMAGE}};
    private static final int SCHEMA = 1;
    private static final int INTERRUPTIBLE = 0x40000000;

    /** One stored object: its variant and when it last changed (seconds). */
    private static final class Stored {
        Object[] variant;
        long changed;
        /** A support file's bytes; an image's storage area. */
        byte[] content;
        String storage;

        Stored(Object[] variant, byte[] content) {
            this.variant = variant;
            this.content = content;
            changed = System.currentTimeMillis() / 1000L;
        }
    }

    private final Map<String, Stored> containers = new TreeMap<String, Stored>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Stored> images = new TreeMap<String, Stored>(String.CASE_INSENSITIVE_ORDER);
    /** Support files by "type/name/index/fileId"; the variant is the key {type, name, index, fileId}. */
    private final Map<String, Stored> supportFiles = new TreeMap<String, Stored>();
    /** Export texts kept under the file name an export gave. */
    private final Map<String, String> exportFiles = new HashMap<String, String>();
    /** Overlay names by "type/name" of the overlaid object. */
    private final Map<String, String> overlays = new HashMap<String, String>();
    /** Workflow locks {type, key} by "type/name" of the locked object. */
    private final Map<String, Object[]> locks = new HashMap<String, Object[]>();
    /** Bytes a connection has sent so far of a chunked request, and what a chunked reply has left. */
    private final Map<ArStubConnection, ByteArrayOutputStream> received =
        new HashMap<ArStubConnection, ByteArrayOutputStream>();
    private final Map<ArStubConnection, ByteBuffer> pending = new HashMap<ArStubConnection, ByteBuffer>();

    /** A copy of the container's variant, or null. */
    public synchronized Object[] getContainer(String name) {
        Stored s = containers.get(name);
        return s == null ? null : s.variant.clone();
    }

    public synchronized Object handle(ArStubState state, ArStubConnection conn, int procedure,
            ArControlStruct12 control, Object[] args) throws ArStubError {
        switch (procedure) {
        case AR_CREATE_CONTAINER:
            create(containers, (Object[]) args[0]);
            return null;
        case AR_CREATE_IMAGE:
            create(images, (Object[]) args[0]).storage = storage(args, null);
            return null;
        case AR_SET_CONTAINER:
            set(containers, (Object[]) args[0]);
            return null;
        case AR_SET_IMAGE:
            Stored image = set(images, (Object[]) args[0]);
            image.storage = storage(args, image.storage);
            return null;
        case AR_DELETE_CONTAINER:
        case AR_DELETE_IMAGE:
            find(procedure == AR_DELETE_IMAGE ? images : containers, (String) args[0], true);
            return null;
        case AR_GET_CONTAINER:
            return retrieved(find(containers, (String) args[0], false).variant, args[1]);
        case AR_GET_IMAGE:
            return retrieved(find(images, (String) args[0], false).variant, args[1]);
        case AR_GET_LIST_CONTAINER:
            return containerInfos(listContainers(null, args[0], args[1], args[3], args[4]));
        case AR_GET_LIST_CONTAINER_OBJECTS:
            return objects(listContainers(null, args[0], args[1], args[3], args[4]), args[5]);
        case AR_GET_MULTIPLE_CONTAINER_OBJECTS:
            return objects(listContainers((Object[]) args[1], args[0], args[3], args[4], args[5]), args[6]);
        case AR_GET_LIST_IMAGE:
            return names(listImages((Object[]) args[0], args[1], (String) args[2]));
        case AR_GET_LIST_IMAGE_OBJECTS:
            return objects(listImages(null, args[1], null), args[2]);
        case AR_GET_MULTIPLE_IMAGES:
            return multipleImages(conn, control, args);
        case AR_CREATE_SUPPORT_FILE:
        case AR_SET_SUPPORT_FILE:
            return putSupportFile(conn, procedure == AR_CREATE_SUPPORT_FILE, (ArSetCreateSupportFile12In) args[0]);
        case AR_GET_SUPPORT_FILE:
            return getSupportFile(conn, control, args);
        case AR_DELETE_SUPPORT_FILE:
            if (supportFiles.remove(fileKey((Object[]) args[0])) == null) {
                throw new ArStubError(MSG_NO_SUCH_OBJECT, fileKey((Object[]) args[0]));
            }
            return null;
        case AR_GET_LIST_SUPPORT_FILE:
        case AR_GET_LIST_SUPPORT_FILE_OBJECTS:
            return listSupportFiles(procedure == AR_GET_LIST_SUPPORT_FILE, args);
        case AR_EXPORT:
            return export(state, conn, control, args);
        case AR_EXPORT_FILE:
            return exportFile(conn, control, (String) args[0]);
        case AR_IMPORT:
            return importDefs(state, conn, (ArImport15In) args[0]);
        case AR_CREATE_OVERLAY:
        case AR_CREATE_OVERLAY_FROM_OBJECT:
            return overlay(state, conn, control, (Object[]) args[0], args.length > 1 ? (Object[]) args[1] : null);
        default:
            return NOT_SERVED;
        }
    }

    private static int num(Object o) {
        return o == null ? 0 : ((Number) o).intValue();
    }

    private static long mask(Object[] v) {
        return ((Number) v[v.length - 1]).longValue();
    }

    /** The storage area of an image call {image, default storage, new storage}. */
    private static String storage(Object[] args, String current) {
        return args[2] != null ? (String) args[2] : current != null ? current : (String) args[1];
    }

    private Stored create(Map<String, Stored> store, Object[] v) throws ArStubError {
        String name = (String) v[0];
        if (store.containsKey(name)) {
            throw new ArStubError(MSG_DUPLICATE, name);
        }
        Object[] copy = v.clone();
        copy[1] = null;
        Stored s = new Stored(copy, null);
        store.put(name, s);
        return s;
    }

    /** Replaces the slots whose change flag is set; flag 1 (new name) renames the object. */
    private Stored set(Map<String, Stored> store, Object[] v) throws ArStubError {
        Stored s = find(store, (String) v[0], false);
        long flags = mask(v);
        String newName = (flags & 2) != 0 ? (String) v[1] : null;
        if (newName != null && !newName.equalsIgnoreCase((String) v[0]) && store.containsKey(newName)) {
            throw new ArStubError(MSG_DUPLICATE, newName);
        }
        for (int i = 2; i < v.length - 1; i++) {
            if ((flags & (1L << i)) != 0) {
                s.variant[i] = v[i];
            }
        }
        if (newName != null) {
            store.remove(v[0]);
            s.variant[0] = newName;
            store.put(newName, s);
        }
        s.changed = System.currentTimeMillis() / 1000L;
        return s;
    }

    private static Stored find(Map<String, Stored> store, String name, boolean remove) throws ArStubError {
        Stored s = remove ? store.remove(name) : store.get(name);
        if (s == null) {
            throw new ArStubError(MSG_NO_SUCH_OBJECT, name);
        }
        return s;
    }

    /** The variant with the properties the criteria mask leaves out set to null (null: all). */
    private static Object[] retrieved(Object[] v, Object criteria) {
        Object[] copy = v.clone();
        if (criteria != null) {
            long bits = ((Number) criteria).longValue();
            for (int i = 1; i < copy.length - 1; i++) {
                if ((bits & (1L << i)) == 0) {
                    copy[i] = null;
                }
            }
        }
        copy[copy.length - 1] = Integer.valueOf(0);
        return copy;
    }

    private static Object[] objects(List<Stored> found, Object criteria) {
        Object[] result = new Object[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = retrieved(found.get(i).variant, criteria);
        }
        return result;
    }

    private static Object[] names(List<Stored> found) {
        Object[] result = new Object[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = found.get(i).variant[0];
        }
        return result;
    }

    private static Object[] containerInfos(List<Stored> found) {
        Object[] result = new Object[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Object[] {found.get(i).variant[0], found.get(i).variant[TYPE_SLOT]};
        }
        return result;
    }

    /**
     * The containers named (all when names is null) changed since the time, of one of the types,
     * owned by one of the owners {type, name} (by owner name) and holding every property of the map.
     */
    private List<Stored> listContainers(Object[] names, Object since, Object types, Object owners,
            Object propQual) {
        List<Stored> found = new ArrayList<Stored>();
        for (Stored s : names == null ? containers.values() : named(containers, names)) {
            if (s.changed < num(since) || !anyOf(types, s.variant[TYPE_SLOT]) || !hasProperties(s.variant, propQual)) {
                continue;
            }
            boolean owned = owners == null || ((Object[]) owners).length == 0;
            for (int i = 0; !owned && i < ((Object[]) owners).length; i++) {
                owned = String.valueOf(((Object[]) ((Object[]) owners)[i])[1]).equalsIgnoreCase((String) s.variant[2]);
            }
            if (owned) {
                found.add(s);
            }
        }
        return found;
    }

    private static List<Stored> named(Map<String, Stored> store, Object[] names) {
        List<Stored> found = new ArrayList<Stored>();
        for (Object name : names) {
            Stored s = store.get((String) name);
            if (s != null) {
                found.add(s);
            }
        }
        return found;
    }

    private static boolean anyOf(Object values, Object value) {
        if (values == null || ((Object[]) values).length == 0) {
            return true;
        }
        for (Object v : (Object[]) values) {
            if (num(v) == num(value)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the object's properties {tags, values} hold each tag of propQual with an equal value. */
    private static boolean hasProperties(Object[] v, Object propQual) {
        Object[] tags = propQual == null ? null : (Object[]) ((Object[]) propQual)[0];
        if (tags == null || tags.length == 0) {
            return true;
        }
        Object[] values = (Object[]) ((Object[]) propQual)[1];
        Object[] own = (Object[]) v[4];
        for (int i = 0; i < tags.length; i++) {
            boolean held = false;
            Object[] ownTags = own == null ? new Object[0] : (Object[]) own[0];
            for (int j = 0; !held && j < ownTags.length; j++) {
                held = num(ownTags[j]) == num(tags[i]) && Arrays.deepEquals(new Object[] {((Object[]) own[1])[j]},
                    new Object[] {values[i]});
            }
            if (!held) {
                return false;
            }
        }
        return true;
    }

    /** The images named (all when null), changed since the time, in the storage area when one is given. */
    private List<Stored> listImages(Object[] names, Object since, String storage) {
        List<Stored> found = new ArrayList<Stored>();
        for (Stored s : names == null ? images.values() : named(images, names)) {
            if (s.changed >= num(since) && (storage == null || storage.equalsIgnoreCase(s.storage))) {
                found.add(s);
            }
        }
        return found;
    }

    /** Starts a chunked reply on the client's first round (done 1 in the request); gives the next chunk. */
    private byte[] nextChunk(ArStubConnection conn, ArRpcXdrOut out) {
        ByteBuffer rest = pending.get(conn);
        byte[] chunk = new byte[rest == null ? 0 : Math.min(CHUNK_SIZE, rest.remaining())];
        if (rest != null) {
            rest.get(chunk);
        }
        boolean done = rest == null || !rest.hasRemaining();
        if (done) {
            pending.remove(conn);
        }
        out.control.setDone(new ArBoolean((byte) (done ? 1 : 0)));
        return chunk;
    }

    private static boolean firstRound(ArControlStruct12 control) {
        return control.getDone().value != 0;
    }

    /**
     * 166: the first round carries the lists, one slot per requested image (empty for a missing one),
     * and the bytes of the images that exist follow in chunks.
     */
    private Object multipleImages(ArStubConnection conn, ArControlStruct12 control, Object[] args) {
        ArGetMultipleImages15Out out = new ArGetMultipleImages15Out();
        if (firstRound(control)) {
            Object[] names = (Object[]) args[1];
            List<Stored> all = names == null ? listImages(null, args[0], null) : null;
            int n = names == null ? all.size() : names.length;
            out.existList.value = new ArBoolean[n];
            List<Stored> found = new ArrayList<Stored>();
            for (int i = 0; i < n; i++) {
                Stored s = names == null ? all.get(i) : images.get((String) names[i]);
                boolean exists = s != null && s.changed >= num(args[0]);
                out.existList.value[i] = new ArBoolean((byte) (exists ? 1 : 0));
                found.add(exists ? s : null);
            }
            int m = found.size();
            out.imageNameList = new String[m];
            out.imageTypeList = new String[m];
            out.timestampList = new long[m];
            out.descriptionList = new String[m];
            out.helpTextList = new String[m];
            out.ownerList = new String[m];
            out.lastChangedList = new String[m];
            out.changeDiaryList = new String[m];
            out.checkSumList = new String[m];
            out.imageSizeList = new int[m];
            Object[] props = new Object[m];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int i = 0; i < m; i++) {
                if (found.get(i) == null) {
                    continue;
                }
                Object[] v = found.get(i).variant;
                byte[] content = v[CONTENT_SLOT] == null ? new byte[0] : (byte[]) v[CONTENT_SLOT];
                out.imageNameList[i] = (String) v[0];
                out.imageTypeList[i] = (String) v[IMAGE_TYPE_SLOT];
                out.timestampList[i] = found.get(i).changed;
                out.descriptionList[i] = (String) v[DESCRIPTION_SLOT];
                out.helpTextList[i] = (String) v[3];
                out.ownerList[i] = (String) v[2];
                out.lastChangedList[i] = conn.getUser();
                props[i] = v[4];
                out.imageSizeList[i] = content.length;
                CRC32 crc = new CRC32();
                crc.update(content);
                out.checkSumList[i] = Long.toHexString(crc.getValue());
                bytes.write(content, 0, content.length);
            }
            out.objPropListList = props;
            pending.put(conn, ByteBuffer.wrap(bytes.toByteArray()));
        }
        out.setBuf(nextChunk(conn, out));
        return out;
    }

    private static String fileKey(Object[] key) {
        return num(key[0]) + "/" + key[1] + "/" + num(key[2]) + "/" + num(key[3]);
    }

    /** Gathers the chunks of 69/70; on the last stores the file (70: a new file id when 0 was given). */
    private Object putSupportFile(ArStubConnection conn, boolean create, ArSetCreateSupportFile12In in)
            throws ArStubError {
        byte[] content = gather(conn, in.getImportBuf(), in.getControl().getDone().value != 0);
        if (content == null) {
            return null;
        }
        int fileId = in.fileId;
        if (create && fileId == 0) {
            for (Stored s : supportFiles.values()) {
                Object[] k = s.variant;
                if (num(k[0]) == in.fileType && String.valueOf(k[1]).equals(in.name) && num(k[2]) == in.id) {
                    fileId = Math.max(fileId, num(k[3]));
                }
            }
            fileId++;
        }
        Object[] key = {Integer.valueOf(in.fileType), in.name, Integer.valueOf(in.id), Integer.valueOf(fileId)};
        String k = fileKey(key);
        if (create == supportFiles.containsKey(k)) {
            throw new ArStubError(create ? MSG_DUPLICATE : MSG_NO_SUCH_OBJECT, k);
        }
        supportFiles.put(k, new Stored(key, content));
        return Integer.valueOf(fileId);
    }

    /** Adds a chunk a connection sent; the whole when it was the last, else null. */
    private byte[] gather(ArStubConnection conn, byte[] chunk, boolean last) {
        ByteArrayOutputStream all = received.get(conn);
        if (all == null) {
            all = new ByteArrayOutputStream();
            received.put(conn, all);
        }
        all.write(chunk, 0, chunk.length);
        if (!last) {
            return null;
        }
        received.remove(conn);
        return all.toByteArray();
    }

    /** 68 {name, fileId, type, index, serverName}: the file's bytes in chunks. */
    private Object getSupportFile(ArStubConnection conn, ArControlStruct12 control, Object[] args)
            throws ArStubError {
        if (firstRound(control)) {
            String k = fileKey(new Object[] {args[2], args[0], args[3], args[1]});
            Stored s = supportFiles.get(k);
            if (s == null) {
                throw new ArStubError(MSG_NO_SUCH_OBJECT, k);
            }
            pending.put(conn, ByteBuffer.wrap(s.content));
        }
        ArGetSupportFile12Out out = new ArGetSupportFile12Out();
        out.setOutputBuf(nextChunk(conn, out));
        return out;
    }

    /** {type, name, index, changed since}: the ids, or the SupportFile variants {key}, of matching files. */
    private Object listSupportFiles(boolean ids, Object[] args) {
        List<Object> found = new ArrayList<Object>();
        for (Stored s : supportFiles.values()) {
            Object[] k = s.variant;
            if (num(k[0]) == num(args[0]) && String.valueOf(k[1]).equalsIgnoreCase((String) args[1])
                    && num(k[2]) == num(args[2]) && s.changed >= num(args[3])) {
                found.add(ids ? k[3] : new Object[] {k.clone()});
            }
        }
        return found.toArray();
    }

    private static Object[] kind(int type) throws ArStubError {
        for (Object[] kind : KINDS) {
            if (num(kind[0]) == (type & ~INTERRUPTIBLE)) {
                return kind;
            }
        }
        throw new ArStubError(MSG_NO_SUCH_OBJECT, "item type " + type);
    }

    /** The stored variant of an object of an item type, through its area's get call. */
    private Object[] read(ArStubState state, ArStubConnection conn, ArControlStruct12 control, int type,
            String name) throws ArStubError {
        Object[] kind = kind(type);
        return (Object[]) areaCall(state, conn, control, kind, 2, name, null, null);
    }

    @SuppressWarnings("unchecked")
    private Object areaCall(ArStubState state, ArStubConnection conn, ArControlStruct12 control, Object[] kind,
            int call, Object... args) throws ArStubError {
        ArStubCalls area = kind[1] == ContainerCalls.class ? this : state.area((Class<? extends ArStubCalls>) kind[1]);
        return area.handle(state, conn, num(kind[call]), control, args);
    }

    /** Stores an object through its area: deletes one of that name, then creates it from the variant. */
    private void write(ArStubState state, ArStubConnection conn, ArControlStruct12 control, int type,
            Object[] v) throws ArStubError {
        Object[] kind = kind(type);
        boolean exists;
        try {
            exists = areaCall(state, conn, control, kind, 2, v[0], null, null) != null;
        } catch (ArStubError e) {
            exists = false;
        }
        if (exists) {
            areaCall(state, conn, control, kind, 4, v[0], Integer.valueOf(0), null, null);
        }
        Object[] created = v;
        if (type == SCHEMA) {
            created = new Object[v.length - 1];
            created[0] = v[0];
            System.arraycopy(v, 2, created, 1, v.length - 2);
        }
        created[created.length - 1] = Integer.valueOf(-1);
        areaCall(state, conn, control, kind, 3, created, null, null, null);
    }

    private static String itemKey(int type, String name) {
        return (type & ~INTERRUPTIBLE) + "/" + name.toLowerCase();
    }

    /**
     * 80 {items, fileName, options, lock, ...}: the definition text of the items (a form with its
     * fields and views), kept under fileName when one is given. A lock {type, key} goes into the
     * text; a locked object needs its own key.
     */
    private Object export(ArStubState state, ArStubConnection conn, ArControlStruct12 control, Object[] args)
            throws ArStubError {
        if (firstRound(control)) {
            Object[] lock = (Object[]) args[3];
            StringBuilder text = new StringBuilder(HEADER).append('\n');
            for (Object item : (Object[]) args[0]) {
                int type = num(((Object[]) item)[0]);
                String name = (String) ((Object[]) item)[1];
                Object[] v = read(state, conn, control, type, name);
                Object[] own = locks.get(itemKey(type, name));
                Object[] itemLock = own != null ? own : lock;
                if (own != null && (lock == null || !String.valueOf(own[1]).equals(lock[1]))) {
                    throw new ArStubError(MSG_LOCKED, name);
                }
                Object[] record = {Integer.valueOf(type & ~INTERRUPTIBLE), name, itemLock, v, null, null};
                if ((type & ~INTERRUPTIBLE) == SCHEMA) {
                    SchemaCalls schema = state.area(SchemaCalls.class);
                    record[4] = schema.handle(state, conn, AR_GET_LIST_FIELD_OBJECTS, control,
                        new Object[] {name, Integer.valueOf(-1), Long.valueOf(0), null});
                    record[5] = schema.handle(state, conn, AR_GET_LIST_VIEW_OBJECTS, control,
                        new Object[] {name, Long.valueOf(0), null, null});
                }
                text.append("object ");
                DefinitionText.write(text, record);
                text.append('\n');
            }
            if (args[1] != null) {
                exportFiles.put((String) args[1], text.toString());
            }
            startBuffer(conn, text.toString());
        }
        return bufferChunk(conn);
    }

    /** 34 {fileName}: the text an export kept under that name. */
    private Object exportFile(ArStubConnection conn, ArControlStruct12 control, String fileName) throws ArStubError {
        if (firstRound(control)) {
            String text = exportFiles.get(fileName);
            if (text == null) {
                throw new ArStubError(MSG_NO_SUCH_OBJECT, fileName);
            }
            startBuffer(conn, text);
        }
        return bufferChunk(conn);
    }

    /** A compressed buffer after an 8-byte header holding the text's length. */
    private void startBuffer(ArStubConnection conn, String text) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ARCompressor compressor = new ARCompressor();
        compressor.setInput(plain);
        byte[] packed = compressor.deflate();
        pending.put(conn, ByteBuffer.allocate(8 + packed.length).putLong(plain.length).put(packed).flip());
    }

    private ArVariantCallOut bufferChunk(ArStubConnection conn) {
        ArVariantCallOut out = new ArVariantCallOut();
        out.result = nextChunk(conn, out);
        return out;
    }

    /**
     * 35: gathers the compressed text; on the last chunk stores every object of it (only the items
     * {type, name} the request lists, when it lists any) and keeps their locks.
     */
    private Object importDefs(ArStubState state, ArStubConnection conn, ArImport15In in) throws ArStubError {
        byte[] packed = gather(conn, in.getImportBuf(), in.getControl().getDone().value != 0);
        if (packed == null) {
            return null;
        }
        String text;
        ARDecompressor decompressor = new ARDecompressor();
        try {
            decompressor.setInput(packed);
            text = new String(decompressor.inflate(), StandardCharsets.UTF_8);
        } catch (DataFormatException e) {
            throw new ArStubError(MSG_BAD_DEFINITION, e.getMessage());
        } finally {
            decompressor.end();
        }
        List<Object[]> records = DefinitionText.read(text);
        Object[] only = (Object[]) in.structItems;
        for (Object[] r : records) {
            int type = num(r[0]);
            String name = (String) r[1];
            boolean wanted = only == null || only.length == 0;
            for (int i = 0; !wanted && i < only.length; i++) {
                Object[] item = (Object[]) only[i];
                wanted = (num(item[0]) & ~INTERRUPTIBLE) == type && name.equalsIgnoreCase((String) item[1]);
            }
            if (wanted) {
                write(state, conn, in.control, type, (Object[]) r[3]);
                for (int part = 4; type == SCHEMA && part < 6; part++) {
                    for (Object o : (Object[]) r[part]) {
                        state.area(SchemaCalls.class).handle(state, conn, part == 4 ? AR_CREATE_FIELD : AR_CREATE_VIEW,
                            in.control, new Object[] {o, Integer.valueOf(0)});
                    }
                }
                if (r[2] != null) {
                    locks.put(itemKey(type, name), (Object[]) r[2]);
                }
            }
        }
        return null;
    }

    /**
     * 18 {overlaid}: copies the object {name, type, form, sub-object id, label} under the name
     * "name__o"; 19 {overlaid, overlay}: makes the existing object overlay the overlaid one. Either
     * answers the overlay's {name, overlay property, group}; an object has one overlay at most.
     */
    private Object overlay(ArStubState state, ArStubConnection conn, ArControlStruct12 control, Object[] overlaid,
            Object[] overlay) throws ArStubError {
        int type = num(overlaid[1]);
        String name = (String) overlaid[0];
        Object[] v = read(state, conn, control, type, name);
        String key = itemKey(type, name);
        if (overlays.containsKey(key)) {
            throw new ArStubError(MSG_DUPLICATE, overlays.get(key));
        }
        String overlayName;
        if (overlay == null) {
            overlayName = name + "__o";
            Object[] copy = v.clone();
            copy[0] = overlayName;
            write(state, conn, control, type, copy);
        } else {
            overlayName = (String) overlay[0];
            read(state, conn, control, num(overlay[1]), overlayName);
        }
        overlays.put(key, overlayName);
        return new Object[] {overlayName, Integer.valueOf(OVERLAY_PROP), OVERLAY_GROUP};
    }

    /**
     * The text form of variants: null "~", Integer "i1;", Long "l1;", Double "d1.5;", BigDecimal
     * "m1.5;", String "s3:abc", byte[] "b" base64 length ":" base64, int[] and Object[] "n2:" and
     * "a2:" followed by their elements. Each record of a definition text is "object " and one
     * variant {type, name, lock, object variant, a form's field and view variants} on a line.
     */
    static final class DefinitionText {
        private final String text;
        private int pos;

        private DefinitionText(String text) {
            this.text = text;
        }

        static void write(StringBuilder out, Object v) {
            if (v == null) {
                out.append('~');
            } else if (v instanceof Integer || v instanceof Long || v instanceof Double || v instanceof BigDecimal) {
                out.append(v instanceof Integer ? 'i' : v instanceof Long ? 'l' : v instanceof Double ? 'd' : 'm')
                    .append(v).append(';');
            } else if (v instanceof Boolean) {
                out.append('i').append((Boolean) v ? 1 : 0).append(';');
            } else if (v instanceof String) {
                out.append('s').append(((String) v).length()).append(':').append(v);
            } else if (v instanceof byte[]) {
                String b = Base64.getEncoder().encodeToString((byte[]) v);
                out.append('b').append(b.length()).append(':').append(b);
            } else if (v instanceof int[]) {
                out.append('n').append(((int[]) v).length).append(':');
                for (int i : (int[]) v) {
                    write(out, Integer.valueOf(i));
                }
            } else {
                out.append('a').append(((Object[]) v).length).append(':');
                for (Object o : (Object[]) v) {
                    write(out, o);
                }
            }
        }

        /** The records {type, name, lock, variant, fields, views} of a definition text. */
        static List<Object[]> read(String text) throws ArStubError {
            if (text == null || !text.startsWith(HEADER)) {
                throw new ArStubError(MSG_BAD_DEFINITION, "no definition header");
            }
            DefinitionText in = new DefinitionText(text);
            in.pos = HEADER.length();
            List<Object[]> records = new ArrayList<Object[]>();
            try {
                while (true) {
                    while (in.pos < text.length() && Character.isWhitespace(text.charAt(in.pos))) {
                        in.pos++;
                    }
                    if (in.pos == text.length()) {
                        return records;
                    }
                    if (!text.startsWith("object ", in.pos)) {
                        throw new ArStubError(MSG_BAD_DEFINITION, "at " + in.pos);
                    }
                    in.pos += "object ".length();
                    records.add((Object[]) in.value());
                }
            } catch (RuntimeException e) {
                throw new ArStubError(MSG_BAD_DEFINITION, "at " + in.pos);
            }
        }

        private String until(char end) {
            int at = text.indexOf(end, pos);
            String s = text.substring(pos, at);
            pos = at + 1;
            return s;
        }

        private String counted() {
            int n = Integer.parseInt(until(':'));
            String s = text.substring(pos, pos + n);
            pos += n;
            return s;
        }

        private Object value() {
            char tag = text.charAt(pos++);
            switch (tag) {
            case '~':
                return null;
            case 'i':
                return Integer.valueOf(until(';'));
            case 'l':
                return Long.valueOf(until(';'));
            case 'd':
                return Double.valueOf(until(';'));
            case 'm':
                return new BigDecimal(until(';'));
            case 's':
                return counted();
            case 'b':
                return Base64.getDecoder().decode(counted());
            case 'n': {
                int[] a = new int[Integer.parseInt(until(':'))];
                for (int i = 0; i < a.length; i++) {
                    a[i] = (Integer) value();
                }
                return a;
            }
            case 'a': {
                Object[] a = new Object[Integer.parseInt(until(':'))];
                for (int i = 0; i < a.length; i++) {
                    a[i] = value();
                }
                return a;
            }
            default:
                throw new IllegalArgumentException("tag " + tag);
            }
        }
    }
}
