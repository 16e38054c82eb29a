// Stand-in for the application server: serves active links, filters, escalations and menus.
package com.zaldetra.arstub;

import static com.zaldetra.arsys.arrpc.ArRpcProcedures.*;

import com.zaldetra.arsys.arrpc.ArControlStruct12;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Keeps active links, filters, escalations and menus in memory, as the variants the client sent,
 * and answers their calls.
 */
public class WorkflowCalls implements ArStubCalls {
    /** No object of that name. */
    static final int MSG_NO_SUCH_OBJECT = 370;
    /** An object of that name exists already. */
    static final int MSG_DUPLICATE = 371;
    /** An assignment of a kind the stand-in does not apply. */
    static final int MSG_NOT_APPLIED = 372;

    /** Workflow variants: slots 5 form names, 6 actions; escalations 8 time model; menus 5 definition. */
    private static final int FORMS_SLOT = 5;
    private static final int ACTIONS_SLOT = 6;
    private static final int GROUPS_SLOT = 8;
    private static final int MENU_DEFINITION_SLOT = 5;
    /** Change flags of workflow objects; menus have more (flag 9: definition). */
    private static final int MENU_FLAGS = 9;
    private static final int ACTION_SET_FIELDS = 1;
    private static final int ASSIGN_VALUE = 1;
    private static final int ASSIGN_FIELD = 2;
    /** The user an escalation changes entries as. */
    static final String ESCALATOR = "AR_ESCALATOR";

    /** One stored object: its variant and when it last changed (seconds). */
    private static final class Stored {
        Object[] variant;
        long changed;
    }

    /** One kind of object: its store and the variant slot of each change flag (-1 for none). */
    private static final class Kind {
        final int[] slotOfFlag;
        final Map<String, Stored> objects = new TreeMap<String, Stored>(String.CASE_INSENSITIVE_ORDER);

        Kind(int... slotOfFlag) {
            this.slotOfFlag = slotOfFlag;
        }
    }

    private final Kind links = new Kind(0, 1, 2, 3, 4, 5, 6, 7, 8);
    private final Kind filters = new Kind(0, 1, 2, 3, 4, 5, 6, 7);
    private final Kind escalations = new Kind(0, 1, 2, 3, 4, 5, 6, 7, 8);
    private final Kind menus = new Kind(0, 1, 2, 3, 4, -1, -1, -1, -1, MENU_DEFINITION_SLOT);
    /** When each escalation last ran (seconds), by name. */
    private final Map<String, Long> escalationRuns = new TreeMap<String, Long>(String.CASE_INSENSITIVE_ORDER);

    /** A copy of the stored active link's variant (VARIANT.md: ActiveLink), or null when there is none. */
    public synchronized Object[] getActiveLink(String name) {
        Stored s = name == null ? null : links.objects.get(name);
        return s == null ? null : s.variant.clone();
    }

    /** When the named escalation last ran (seconds since 1970), or null if it never ran. */
    public synchronized Long getLastRun(String escalation) {
        return escalationRuns.get(escalation);
    }

    /** Expanding a menu and running an escalation reach other areas, so they run outside this one's lock. */
    public Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        switch (procedure) {
        case AR_EXPAND_MENU:
            return expand(state, conn, (Object[]) args[0], num(args[3]));
        case AR_RUN_ESCALATION:
            return runEscalation(state, (String) args[0]);
        default:
            return serve(procedure, args);
        }
    }

    private synchronized Object serve(int procedure, Object[] args) throws ArStubError {
        switch (procedure) {
        case AR_CREATE_ACTIVE_LINK:
            create(links, args);
            return keepGroups((String) ((Object[]) args[0])[0]);
        case AR_CREATE_FILTER:
            return create(filters, args);
        case AR_CREATE_ESCALATION:
            return create(escalations, args);
        case AR_CREATE_MENU:
            return create(menus, args);
        case AR_SET_ACTIVE_LINK:
            return keepGroups(set(links, args, null));
        case AR_SET_FILTER:
            set(filters, args, null);
            return null;
        case AR_SET_ESCALATION:
            set(escalations, args, null);
            return null;
        case AR_SET_MENU:
            set(menus, args, (String) args[1]);
            return null;
        case AR_DELETE_ACTIVE_LINK:
            return delete(links, args);
        case AR_DELETE_FILTER:
            return delete(filters, args);
        case AR_DELETE_ESCALATION:
            return delete(escalations, args);
        case AR_DELETE_MENU:
            return delete(menus, args);
        case AR_GET_ACTIVE_LINK:
            return get(links, args);
        case AR_GET_FILTER:
            return get(filters, args);
        case AR_GET_ESCALATION:
            return get(escalations, args);
        case AR_GET_MENU:
            return get(menus, args);
        case AR_GET_LIST_ACTIVE_LINK:
            return names(list(links, args));
        case AR_GET_LIST_FILTER:
            return names(list(filters, args));
        case AR_GET_LIST_ESCALATION:
            return names(list(escalations, args));
        case AR_GET_LIST_ACTIVE_LINK_OBJECTS:
            return objects(links, list(links, args), args[2]);
        case AR_GET_LIST_FILTER_OBJECTS:
            return objects(filters, list(filters, args), args[2]);
        case AR_GET_LIST_ESCALATION_OBJECTS:
            return objects(escalations, list(escalations, args), args[2]);
        case AR_GET_MULTIPLE_ACTIVE_LINKS:
            return multiple(links, args);
        case AR_GET_MULTIPLE_FILTERS:
            return multiple(filters, args);
        case AR_GET_MULTIPLE_ESCALATIONS:
            return multiple(escalations, args);
        case AR_GET_LIST_MENU:
            return names(listMenus(args, false));
        case AR_GET_LIST_MENU_OBJECTS:
            return objects(menus, listMenus(args, true), args[args.length - 1]);
        default:
            return NOT_SERVED;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static int num(Object o) {
        return o == null ? 0 : ((Number) o).intValue();
    }

    private static Stored find(Kind kind, String name) throws ArStubError {
        Stored s = name == null ? null : kind.objects.get(name);
        if (s == null) {
            throw new ArStubError(MSG_NO_SUCH_OBJECT, name);
        }
        return s;
    }

    /** args[0] the object's variant; the name must be new. */
    private static Object create(Kind kind, Object[] args) throws ArStubError {
        Object[] v = ((Object[]) args[0]).clone();
        String name = (String) v[0];
        if (name == null || kind.objects.containsKey(name)) {
            throw new ArStubError(MSG_DUPLICATE, name);
        }
        v[1] = null;
        v[v.length - 1] = Integer.valueOf(0);
        Stored s = new Stored();
        s.variant = v;
        s.changed = now();
        kind.objects.put(name, s);
        return null;
    }

    /**
     * args[0] the object's variant whose last slot flags the changed properties: only those replace
     * the stored ones; a new name (slot 1) renames it. existing names the stored object when given.
     * Returns the name it is kept under.
     */
    private static String set(Kind kind, Object[] args, String existing) throws ArStubError {
        Object[] v = (Object[]) args[0];
        String oldName = existing != null ? existing : (String) v[0];
        Stored s = find(kind, oldName);
        long mask = ((Number) v[v.length - 1]).longValue();
        Object[] updated = s.variant.clone();
        for (int flag = 0; flag < kind.slotOfFlag.length; flag++) {
            int slot = kind.slotOfFlag[flag];
            if ((mask & (1L << flag)) != 0 && slot >= 0 && slot != 1 && slot < v.length - 1) {
                updated[slot] = v[slot];
            }
        }
        String newName = (mask & 2L) != 0 && v[1] != null ? (String) v[1] : (String) updated[0];
        if (newName == null) {
            newName = oldName;
        }
        if (!newName.equalsIgnoreCase(oldName) && kind.objects.containsKey(newName)) {
            throw new ArStubError(MSG_DUPLICATE, newName);
        }
        updated[0] = newName;
        kind.objects.remove(oldName);
        s.variant = updated;
        s.changed = now();
        kind.objects.put(newName, s);
        return newName;
    }

    /** An active link keeps its group list as a server does: each group once, in id order. */
    private Object keepGroups(String link) {
        Object[] v = links.objects.get(link).variant;
        if (v[GROUPS_SLOT] != null) {
            v[GROUPS_SLOT] = Arrays.stream((Object[]) v[GROUPS_SLOT]).map(g -> Integer.valueOf(num(g))).distinct()
                .sorted().toArray();
        }
        return null;
    }

    private static Object delete(Kind kind, Object[] args) throws ArStubError {
        find(kind, (String) args[0]);
        kind.objects.remove(args[0]);
        return null;
    }

    private static Object get(Kind kind, Object[] args) throws ArStubError {
        return select(kind, find(kind, (String) args[0]).variant, args[1]);
    }

    /**
     * The variant with only the properties the criteria mask asks for (the name always); no mask or
     * an empty one asks for all. A menu keeps its definition's type so the client can build it.
     */
    private static Object[] select(Kind kind, Object[] stored, Object criteria) {
        long mask = criteria == null ? 0L : ((Number) criteria).longValue();
        Object[] v = stored.clone();
        if (mask == 0L) {
            return v;
        }
        for (int flag = 1; flag < kind.slotOfFlag.length; flag++) {
            int slot = kind.slotOfFlag[flag];
            if ((mask & (1L << flag)) == 0 && slot > 0) {
                boolean definition = kind.slotOfFlag.length > MENU_FLAGS && slot == MENU_DEFINITION_SLOT;
                v[slot] = definition ? new Object[] { ((Object[]) stored[slot])[0], null } : null;
            }
        }
        return v;
    }

    /** args: form name (null for any), changed since (seconds, 0 for any), object properties filter. */
    private static List<Stored> list(Kind kind, Object[] args) {
        String form = (String) args[0];
        long since = args[1] == null ? 0L : ((Number) args[1]).longValue();
        Object properties = args.length > 2 && !(args[2] instanceof Number) ? args[2] : null;
        List<Stored> result = new ArrayList<Stored>();
        for (Stored s : kind.objects.values()) {
            if (form != null && !containsIgnoreCase((Object[]) s.variant[FORMS_SLOT], form)) {
                continue;
            }
            if (s.changed >= since && hasProperties(s.variant[4], properties)) {
                result.add(s);
            }
        }
        return result;
    }

    private static boolean containsIgnoreCase(Object[] names, String name) {
        for (int i = 0; names != null && i < names.length; i++) {
            if (name.equalsIgnoreCase((String) names[i])) {
                return true;
            }
        }
        return false;
    }

    /** Whether stored object properties {tags, values} hold every tag of the filter with its value. */
    private static boolean hasProperties(Object stored, Object filter) {
        if (!(filter instanceof Object[]) || ((Object[]) filter)[0] == null) {
            return true;
        }
        Map<Integer, Object> have = propertyMap(stored);
        Map<Integer, Object> want = propertyMap(filter);
        for (Map.Entry<Integer, Object> e : want.entrySet()) {
            if (!have.containsKey(e.getKey()) || !Arrays.deepEquals(new Object[] { have.get(e.getKey()) },
                new Object[] { e.getValue() })) {
                return false;
            }
        }
        return true;
    }

    private static Map<Integer, Object> propertyMap(Object v) {
        Map<Integer, Object> map = new LinkedHashMap<Integer, Object>();
        if (v instanceof Object[] && ((Object[]) v)[0] != null) {
            Object[] tags = (Object[]) ((Object[]) v)[0];
            Object[] values = (Object[]) ((Object[]) v)[1];
            for (int i = 0; i < tags.length; i++) {
                map.put(Integer.valueOf(num(tags[i])), values[i]);
            }
        }
        return map;
    }

    private static Object[] names(List<Stored> list) {
        Object[] names = new Object[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).variant[0];
        }
        return names;
    }

    private static Object[] objects(Kind kind, List<Stored> list, Object criteria) {
        Object[] objects = new Object[list.size()];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = select(kind, list.get(i).variant, criteria);
        }
        return objects;
    }

    /** args: changed since, names (null for all; unknown ones left out), criteria. */
    private static Object[] multiple(Kind kind, Object[] args) {
        long since = args[0] == null ? 0L : ((Number) args[0]).longValue();
        List<Stored> list = new ArrayList<Stored>();
        if (args[1] == null) {
            list.addAll(kind.objects.values());
        } else {
            for (Object name : (Object[]) args[1]) {
                Stored s = name == null ? null : kind.objects.get(name);
                if (s != null) {
                    list.add(s);
                }
            }
        }
        list.removeIf(s -> s.changed < since);
        return objects(kind, list, args[2]);
    }

    /**
     * args: menu type (0 for any, else the definition type), name patterns ('*' any text; null for
     * all), with four arguments also patterns to leave out, then the filter or criteria.
     */
    private List<Stored> listMenus(Object[] args, boolean objects) {
        int type = num(args[0]);
        Object[] match = (Object[]) args[1];
        Object[] exclude = args.length > 3 ? (Object[]) args[2] : null;
        Object properties = !objects && args.length > 3 ? args[3] : null;
        List<Stored> result = new ArrayList<Stored>();
        for (Stored s : menus.objects.values()) {
            String name = (String) s.variant[0];
            Object[] definition = (Object[]) s.variant[MENU_DEFINITION_SLOT];
            if ((type == 0 || type == num(definition[0])) && (match == null || matches(match, name))
                    && (match == null || exclude == null || !matches(exclude, name))
                    && hasProperties(s.variant[4], properties)) {
                result.add(s);
            }
        }
        return result;
    }

    private static boolean matches(Object[] patterns, String name) {
        for (Object p : patterns) {
            String[] parts = ((String) p).split("\\*", -1);
            for (int i = 0; i < parts.length; i++) {
                parts[i] = Pattern.quote(parts[i]);
            }
            if (Pattern.compile(String.join(".*", parts), Pattern.CASE_INSENSITIVE).matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The items of an SQL menu variant, from its query's rows (list menus expand in the client). Reply
     * {items (at most max when max > 0), number of items}.
     */
    private Object expand(ArStubState state, ArStubConnection conn, Object[] menu, int max) throws ArStubError {
        Object[] definition = (Object[]) menu[MENU_DEFINITION_SLOT];
        Object[] items = sqlItems(state, conn, (Object[]) definition[1]);
        Object[] shown = max > 0 && items.length > max ? Arrays.copyOf(items, max) : items;
        return new Object[] { shown, Integer.valueOf(items.length) };
    }

    /**
     * An SQL menu {server, command, label indexes, value index}: each row gives an item whose label
     * levels are the columns of the label indexes (1-based, up to the first 0) and whose value is the
     * value column; rows with the same upper labels share their submenus, a repeated item shows once.
     * The query runs in the SQL calls' area.
     */
    private Object[] sqlItems(ArStubState state, ArStubConnection conn, Object[] sql) throws ArStubError {
        Object[] result = (Object[]) state.area(ProcessCalls.class).handle(state, conn, AR_GET_LIST_SQL,
            new ArControlStruct12(), new Object[] { sql[1], Integer.valueOf(0), Integer.valueOf(0) });
        Object[] labelIndex = (Object[]) sql[2];
        int valueIndex = num(sql[3]);
        int levels = 0;
        while (labelIndex != null && levels < labelIndex.length && num(labelIndex[levels]) != 0) {
            levels++;
        }
        int depth = Math.max(levels, 1);
        List<Object[]> top = new ArrayList<Object[]>();
        for (Object r : (Object[]) result[0]) {
            Object[] row = (Object[]) r;
            String value = text(row[valueIndex - 1]);
            List<Object[]> siblings = top;
            for (int level = 0; level < depth; level++) {
                int col = levels == 0 ? valueIndex : num(labelIndex[level]);
                String label = col >= 1 && col <= row.length ? text(row[col - 1]) : "";
                Object[] last = siblings.isEmpty() ? null : siblings.get(siblings.size() - 1);
                if (level == depth - 1) {
                    if (last == null || !label.equals(last[0]) || !value.equals(last[1])) {
                        siblings.add(new Object[] { label, value, null });
                    }
                } else {
                    if (last == null || !label.equals(last[0]) || last[2] == null) {
                        last = new Object[] { label, null, new ArrayList<Object[]>() };
                        siblings.add(last);
                    }
                    siblings = (List<Object[]>) last[2];
                }
            }
        }
        return toArrays(top);
    }

    private static Object[] toArrays(List<Object[]> items) {
        Object[] v = new Object[items.size()];
        for (int i = 0; i < v.length; i++) {
            Object[] item = items.get(i);
            v[i] = new Object[] { item[0], item[1], item[2] == null ? null : toArrays((List<Object[]>) item[2]) };
        }
        return v;
    }

    /** The text of a Value variant {type, leaf}. */
    private static String text(Object value) {
        Object leaf = value == null ? null : ((Object[]) value)[1];
        return leaf == null ? "" : String.valueOf(leaf);
    }

    /**
     * Runs the named escalation once: each set fields action's assignments of a value, or of a field of
     * the same entry (form "@"), go into every entry of its forms, set as the escalator through the
     * entries' area; another kind of assignment is refused. The time of the run is kept.
     */
    private Object runEscalation(ArStubState state, String name) throws ArStubError {
        Object[] forms;
        List<Object> fieldIds = new ArrayList<Object>();
        List<Object> values = new ArrayList<Object>();
        synchronized (this) {
            Object[] v = find(escalations, name).variant;
            forms = (Object[]) v[FORMS_SLOT];
            Object[] actions = (Object[]) v[ACTIONS_SLOT];
            for (int i = 0; actions != null && i < actions.length; i++) {
                Object[] action = (Object[]) actions[i];
                if (num(action[0]) != ACTION_SET_FIELDS || action[1] == null) {
                    continue;
                }
                Object[] assignments = (Object[]) ((Object[]) action[1])[0];
                for (int j = 0; assignments != null && j < assignments.length; j++) {
                    Object[] fieldAssign = (Object[]) assignments[j];
                    Object[] assign = (Object[]) fieldAssign[1];
                    if (assign != null && num(assign[0]) == ASSIGN_VALUE) {
                        fieldIds.add(fieldAssign[0]);
                        values.add(assign[1]);
                    } else if (assign != null && num(assign[0]) == ASSIGN_FIELD
                            && "@".equals(((Object[]) assign[2])[2])) {
                        // the field id stands for the value the entry itself holds there
                        fieldIds.add(fieldAssign[0]);
                        values.add(Integer.valueOf(num(((Object[]) assign[2])[0])));
                    } else {
                        throw new ArStubError(MSG_NOT_APPLIED, "field " + fieldAssign[0] + " assignment type "
                            + (assign == null ? null : num(assign[0])));
                    }
                }
            }
            escalationRuns.put(name, Long.valueOf(now()));
        }
        EntryCalls entries = state.area(EntryCalls.class);
        ArStubConnection escalator = new ArStubConnection();
        escalator.setUser(ESCALATOR);
        for (int i = 0; forms != null && !fieldIds.isEmpty() && i < forms.length; i++) {
            for (Map.Entry<String, Map<Integer, Object[]>> e : entries.getEntries((String) forms[i]).entrySet()) {
                Object[] own = values.toArray();
                for (int j = 0; j < own.length; j++) {
                    if (own[j] instanceof Integer) {
                        Object[] v = e.getValue().get(own[j]);
                        own[j] = v != null ? v : new Object[] { Integer.valueOf(0), null };
                    }
                }
                Object[] entry = { e.getKey(), fieldIds.toArray(), own };
                entries.handle(state, escalator, AR_SET_ENTRY, new ArControlStruct12(),
                    new Object[] { forms[i], e.getKey(), entry, null, Integer.valueOf(0) });
            }
        }
        return null;
    }
}
