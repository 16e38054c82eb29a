// Stand-in for the application server: serves forms, fields and views.
package com.zaldetra.arstub;

import static com.zaldetra.arsys.arrpc.ArRpcProcedures.*;

import com.zaldetra.arsys.api.ARTypeMgr;
import com.zaldetra.arsys.api.internal.ConversionUtil;
import com.zaldetra.arsys.arrpc.ArControlStruct12;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps forms, fields and views in memory as the variants the client sent and answers their calls.
 */
public class SchemaCalls implements ArStubCalls {
    /** No form, field or view of that name or id. */
    static final int MSG_UNKNOWN = 365;
    /** A form, field or view of that name or id exists already. */
    static final int MSG_DUPLICATE = 366;
    /** A list type or candidate type the stand-in does not know. */
    static final int MSG_BAD_TYPE = 367;

    /** First id given to a field or view created with id 0. */
    private static final int FIRST_ID = 536870913;
    /** Property index of each slot of a stored form, field and view variant (-1: none). */
    private static final int[] FORM_PROPS = {-1, 1, 2, 3, 8, 4, 5, 6, 7};
    private static final int[] FIELD_PROPS = {-1, 1, 2, 3, 4, -1, -1, -1, 6, 7, 8, 9, 10, 11};
    private static final int[] VIEW_PROPS = {-1, 1, 2, 3, 4, -1, -1, 5, 6, 7};

    /** A stored variant and when it last changed (seconds). */
    private static class Stored {
        Object[] v;
        long changed = System.currentTimeMillis() / 1000L;

        Stored(Object[] v) {
            this.v = v;
        }
    }

    /** One form with its fields and views by id. */
    private static final class Schema extends Stored {
        final TreeMap<Integer, Stored> fields = new TreeMap<Integer, Stored>();
        final TreeMap<Integer, Stored> views = new TreeMap<Integer, Stored>();

        Schema(Object[] v) {
            super(v);
        }
    }

    private final Map<String, Schema> forms = new TreeMap<String, Schema>(String.CASE_INSENSITIVE_ORDER);

    /** A copy of the form's variant (0 name, 1 new name, 2 owner ... 4 {type, struct}), or null. */
    public synchronized Object[] getForm(String name) {
        Schema s = name == null ? null : forms.get(name);
        return s == null ? null : s.v.clone();
    }

    /** The form's field variants by field id (copies, in id order), or null when there is no such form. */
    public synchronized Map<Integer, Object[]> getFields(String form) {
        Schema s = form == null ? null : forms.get(form);
        if (s == null) {
            return null;
        }
        Map<Integer, Object[]> copy = new LinkedHashMap<Integer, Object[]>();
        for (Map.Entry<Integer, Stored> e : s.fields.entrySet()) {
            copy.put(e.getKey(), e.getValue().v.clone());
        }
        return copy;
    }

    public synchronized Object handle(ArStubState state, ArStubConnection conn, int procedure,
            ArControlStruct12 control, Object[] args) throws ArStubError {
        switch (procedure) {
        case AR_CREATE_FORM: {
            List<Object> v = new ArrayList<Object>(Arrays.asList((Object[]) args[0]));
            v.add(1, null);
            String name = str(v.get(0));
            if (name == null || name.length() == 0 || forms.containsKey(name)) {
                throw new ArStubError(MSG_DUPLICATE, name);
            }
            forms.put(name, new Schema(v.toArray()));
            return null;
        }
        case AR_GET_FORM:
            return form(args[0]).v.clone();
        case AR_SET_FORM: {
            Schema s = form(((Object[]) args[0])[0]);
            String newName = merge(s, (Object[]) args[0], FORM_PROPS);
            if (newName != null) {
                forms.remove(str(s.v[0]));
                s.v[0] = newName;
                forms.put(newName, s);
                for (Stored o : s.fields.values()) {
                    o.v[5] = newName;
                }
                for (Stored o : s.views.values()) {
                    o.v[5] = newName;
                }
            }
            return null;
        }
        case AR_DELETE_FORM:
            forms.remove(str(form(args[0]).v[0]));
            return null;
        case AR_GET_LIST_FORM:
        case AR_GET_LIST_FORM_OBJECTS:
        case AR_GET_LIST_FORM_WITH_ALIAS: {
            List<Object> out = new ArrayList<Object>();
            for (Schema s : listForms(args)) {
                out.add(procedure == AR_GET_LIST_FORM ? s.v[0] : procedure == AR_GET_LIST_FORM_OBJECTS ? s.v.clone()
                    : new Object[] {s.v[0], s.v[8] != null ? s.v[8] : s.v[0]});
            }
            return out.toArray();
        }
        case AR_GET_LIST_EXT_FORM_CANDIDATES:
            return extForms(ConversionUtil.getIntValue(args[0]));
        case AR_GET_MULTIPLE_EXT_FIELD_CANDIDATES:
            return extFields((Object[]) args[0]);
        case AR_CREATE_FIELD:
            return Integer.valueOf(create(form(((Object[]) args[0])[5]), (Object[]) args[0], true));
        case AR_CREATE_MULTIPLE_FIELDS: {
            Object[] list = (Object[]) args[0];
            Object[] ids = new Object[list.length];
            for (int i = 0; i < list.length; i++) {
                ids[i] = Integer.valueOf(create(form(((Object[]) list[i])[5]), (Object[]) list[i], true));
            }
            return ids;
        }
        case AR_GET_FIELD:
            return object(form(args[0]).fields, args[1]).v.clone();
        case AR_SET_FIELD:
            setObject((Object[]) args[0], true);
            return null;
        case AR_SET_MULTIPLE_FIELDS:
            for (Object f : (Object[]) args[0]) {
                setObject((Object[]) f, true);
            }
            return null;
        case AR_DELETE_FIELD: {
            Schema s = form(args[0]);
            s.fields.remove(id(object(s.fields, args[1])));
            return null;
        }
        case AR_DELETE_MULTIPLE_FIELDS: {
            Schema s = form(args[0]);
            Object[] ids = args[1] == null ? new Object[0] : (Object[]) args[1];
            for (Object id : ids) {
                object(s.fields, id);
            }
            for (Object id : ids) {
                s.fields.remove(Integer.valueOf(ConversionUtil.getIntValue(id)));
            }
            return null;
        }
        case AR_GET_LIST_FIELD:
        case AR_GET_LIST_FIELD_OBJECTS: {
            List<Object> out = new ArrayList<Object>();
            int kinds = ConversionUtil.getIntValue(args[1]);
            long since = seconds(args[2]);
            for (Stored f : form(args[0]).fields.values()) {
                if ((kind(ConversionUtil.getIntValue(f.v[7])) & kinds) != 0 && f.changed >= since
                        && (procedure == AR_GET_LIST_FIELD_OBJECTS || hasProperties(f.v[4], args[3]))) {
                    out.add(procedure == AR_GET_LIST_FIELD ? f.v[6] : f.v.clone());
                }
            }
            return out.toArray();
        }
        case AR_GET_MULTIPLE_FIELDS: {
            Schema s = form(args[0]);
            List<Object> out = new ArrayList<Object>();
            for (Stored f : s.fields.values()) {
                if (args[1] == null || Arrays.asList((Object[]) args[1]).contains(f.v[6])) {
                    out.add(f.v.clone());
                }
            }
            return out.toArray();
        }
        case AR_CREATE_VIEW:
            return Integer.valueOf(create(form(((Object[]) args[0])[5]), (Object[]) args[0], false));
        case AR_GET_VIEW:
            return object(form(args[0]).views, args[1]).v.clone();
        case AR_SET_VIEW:
            setObject((Object[]) args[0], false);
            return null;
        case AR_DELETE_VIEW: {
            Schema s = form(args[0]);
            s.views.remove(id(object(s.views, args[1])));
            return null;
        }
        case AR_GET_LIST_VIEW:
        case AR_GET_LIST_VIEW_OBJECTS: {
            List<Object> out = new ArrayList<Object>();
            long since = seconds(args[1]);
            for (Stored w : form(args[0]).views.values()) {
                boolean wanted = procedure == AR_GET_LIST_VIEW ? hasProperties(w.v[4], args[2])
                    : args[2] == null || Arrays.asList((Object[]) args[2]).contains(w.v[6]);
                if (w.changed >= since && wanted) {
                    out.add(procedure == AR_GET_LIST_VIEW ? w.v[6] : w.v.clone());
                }
            }
            return out.toArray();
        }
        default:
            return NOT_SERVED;
        }
    }

    private Schema form(Object name) throws ArStubError {
        Schema s = name == null ? null : forms.get(str(name));
        if (s == null) {
            throw new ArStubError(MSG_UNKNOWN, str(name));
        }
        return s;
    }

    private static Stored object(Map<Integer, Stored> map, Object id) throws ArStubError {
        Stored o = map.get(Integer.valueOf(ConversionUtil.getIntValue(id)));
        if (o == null) {
            throw new ArStubError(MSG_UNKNOWN, String.valueOf(id));
        }
        return o;
    }

    private static Integer id(Stored o) {
        return Integer.valueOf(ConversionUtil.getIntValue(o.v[6]));
    }

    /** Stores a new field or view under its id, or the form's next free one; refuses a taken id or name. */
    private static int create(Schema s, Object[] v, boolean field) throws ArStubError {
        TreeMap<Integer, Stored> map = field ? s.fields : s.views;
        int id = ConversionUtil.getIntValue(v[6]);
        if (id == 0) {
            id = map.isEmpty() ? FIRST_ID : Math.max(FIRST_ID, map.lastKey().intValue() + 1);
        }
        if (map.containsKey(Integer.valueOf(id)) || named(map, str(v[0])) != null) {
            throw new ArStubError(MSG_DUPLICATE, v[0] + " " + id);
        }
        Object[] copy = v.clone();
        copy[1] = null;
        copy[5] = s.v[0];
        copy[6] = Integer.valueOf(id);
        map.put(Integer.valueOf(id), new Stored(copy));
        return id;
    }

    private static Stored named(Map<Integer, Stored> map, String name) {
        for (Stored o : map.values()) {
            if (name != null && name.equalsIgnoreCase(str(o.v[0]))) {
                return o;
            }
        }
        return null;
    }

    private void setObject(Object[] v, boolean field) throws ArStubError {
        Schema s = form(v[5]);
        TreeMap<Integer, Stored> map = field ? s.fields : s.views;
        Stored o = object(map, v[6]);
        String newName = merge(o, v, field ? FIELD_PROPS : VIEW_PROPS);
        if (newName != null) {
            o.v[0] = newName;
        }
        if (field && v.length > FIELD_PROPS.length + 1) {
            System.arraycopy(v, FIELD_PROPS.length, o.v, FIELD_PROPS.length, v.length - FIELD_PROPS.length - 1);
        }
    }

    /**
     * Takes the slots whose property the change mask (last slot) marks; returns the new name when the
     * mask marks one that is free, refuses a taken one.
     */
    private String merge(Stored o, Object[] v, int[] props) throws ArStubError {
        int mask = ConversionUtil.getIntValue(v[v.length - 1]);
        String newName = (mask & 2) != 0 ? str(v[1]) : null;
        if (newName != null && newName.equalsIgnoreCase(str(o.v[0]))) {
            newName = null;
        }
        if (newName != null && (o instanceof Schema ? forms.containsKey(newName)
                : named(props == FIELD_PROPS ? form(v[5]).fields : form(v[5]).views, newName) != null)) {
            throw new ArStubError(MSG_DUPLICATE, newName);
        }
        for (int i = 2; i < props.length; i++) {
            if (props[i] >= 0 && (mask & (1 << props[i])) != 0) {
                o.v[i] = v[i];
            }
        }
        o.changed = System.currentTimeMillis() / 1000L;
        return newName;
    }

    /**
     * Forms a list call finds: args {changed since, list type (1024 + kind: 0 all, 1 regular, 2 join,
     * 3 view, 6 display-only, 8 vendor), form name or null, field ids all of which the form must have,
     * properties (only for the name list)}.
     */
    private List<Schema> listForms(Object[] args) throws ArStubError {
        long since = seconds(args[0]);
        int kind = ConversionUtil.getIntValue(args[1]) & 1023;
        int type = kind == 0 ? 0 : kind <= 3 ? kind : kind == 6 ? 5 : kind == 8 ? 4 : -1;
        if (type < 0) {
            throw new ArStubError(MSG_BAD_TYPE, String.valueOf(args[1]));
        }
        List<Schema> found = new ArrayList<Schema>();
        for (Schema s : forms.values()) {
            boolean ok = s.changed >= since && (type == 0 || formType(s) == type)
                && (args[2] == null || str(args[2]).equalsIgnoreCase(str(s.v[0])));
            for (int i = 0; ok && i < ARTypeMgr.GetArrayLength(args[3]); i++) {
                ok = s.fields.containsKey(Integer.valueOf(ConversionUtil.getIntValue(ARTypeMgr.GetAt(args[3], i))));
            }
            if (ok && (!(args[4] instanceof Object[]) || hasProperties(s.v[5], args[4]))) {
                found.add(s);
            }
        }
        return found;
    }

    private static int formType(Schema s) {
        return ConversionUtil.getIntValue(ARTypeMgr.GetAt(s.v, new int[] {4, 0}));
    }

    /** Whether the properties {tags, values} hold every wanted tag with the same value. */
    private static boolean hasProperties(Object props, Object wanted) {
        for (int i = 0; i < ARTypeMgr.GetArrayLength(ARTypeMgr.GetAt(wanted, 0)); i++) {
            Object tag = ARTypeMgr.GetAt(wanted, new int[] {0, i});
            int at = ARTypeMgr.GetAt(props, 0) == null ? -1 : Arrays.asList((Object[]) ARTypeMgr.GetAt(props, 0)).indexOf(tag);
            if (at < 0 || !Arrays.deepEquals(new Object[] {ARTypeMgr.GetAt(props, new int[] {1, at})},
                    new Object[] {ARTypeMgr.GetAt(wanted, new int[] {1, i})})) {
                return false;
            }
        }
        return true;
    }

    /** Field kind bit of a data type: data 1, trim 2, control 4, page 8, page holder 16, table 32, column 64, attachment pool 256. */
    private static int kind(int dataType) {
        switch (dataType) {
        case 31: return 2;
        case 32: return 4;
        case 35: return 8;
        case 36: return 16;
        case 33: return 32;
        case 34: return 64;
        case 37: return 256;
        default: return 1;
        }
    }

    /**
     * Tables a view (3) or vendor (4) form can be made from: the regular forms, as {obtype, {vendor,
     * table}}, with their data field ids and names in the parallel lists at 5 and 6.
     */
    private Object[] extForms(int obtype) throws ArStubError {
        if (obtype != 3 && obtype != 4) {
            throw new ArStubError(MSG_BAD_TYPE, String.valueOf(obtype));
        }
        List<Object> infos = new ArrayList<Object>();
        List<Object> ids = new ArrayList<Object>();
        List<Object> names = new ArrayList<Object>();
        for (Schema s : forms.values()) {
            if (formType(s) == 1) {
                infos.add(new Object[] {Integer.valueOf(obtype), new Object[] {null, s.v[0]}});
                List<Object> fid = new ArrayList<Object>();
                List<Object> fname = new ArrayList<Object>();
                for (Stored f : s.fields.values()) {
                    if (kind(ConversionUtil.getIntValue(f.v[7])) == 1) {
                        fid.add(f.v[6]);
                        fname.add(f.v[0]);
                    }
                }
                ids.add(fid.toArray());
                names.add(fname.toArray());
            }
        }
        return new Object[] {null, null, null, null, infos.toArray(), ids.toArray(), names.toArray()};
    }

    /**
     * Columns a view (3, {table}) or vendor (5, {table, vendor}) field can map: the data fields of the
     * form named as table, each as a view mapping of its name, its limit and its data type.
     */
    private Object[] extFields(Object[] criteria) throws ArStubError {
        int type = ConversionUtil.getIntValue(criteria[0]);
        if (type != 3 && type != 5) {
            throw new ArStubError(MSG_BAD_TYPE, String.valueOf(type));
        }
        Schema s = form(ARTypeMgr.GetAt(criteria, new int[] {1, 0}));
        List<Object> maps = new ArrayList<Object>();
        List<Object> limits = new ArrayList<Object>();
        List<Object> types = new ArrayList<Object>();
        for (Stored f : s.fields.values()) {
            if (kind(ConversionUtil.getIntValue(f.v[7])) == 1) {
                maps.add(new Object[] {Integer.valueOf(3), new Object[] {f.v[0]}});
                limits.add(f.v[11] != null ? f.v[11] : new Object[] {f.v[7], null});
                types.add(f.v[7]);
            }
        }
        return new Object[] {null, null, null, null, maps.toArray(), limits.toArray(), types.toArray()};
    }

    private static long seconds(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0L;
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }
}
