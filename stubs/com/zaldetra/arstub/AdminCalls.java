// Stand-in for the application server: serves users, groups, roles, licences, alerts, localized values, currency, application states and entry points.
package com.zaldetra.arstub;

import static com.zaldetra.arstub.EntryCalls.num;
import static com.zaldetra.arstub.EntryCalls.str;
import static com.zaldetra.arsys.arrpc.ArRpcProcedures.*;

import com.zaldetra.arsys.api.ARTypeMgr;
import com.zaldetra.arsys.arrpc.ArControlStruct12;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;

/**
 * Keeps users, groups, roles, licences, alerts, localized values, currency, application states and entry points in memory and answers their calls.
 * Alert events, localized values and currency ratios are entries of forms that EntryCalls keeps:
 * the forms and field ids below.
 */
public class AdminCalls implements ArStubCalls {
    static final int MSG_NO_STATE = 360;
    static final int MSG_LICENSE_INVALID = 361;
    static final int MSG_BAD_ALERT_MESSAGE = 362;
    static final int MSG_BAD_USER_LIST = 363;
    static final int MSG_NO_REGISTRATION = 364;

    /** getListUser types: the caller, the users the stand-in was started with, the users connected. */
    static final int USERS_MYSELF = 0;
    static final int USERS_REGISTERED = 1;
    static final int USERS_CURRENT = 2;
    /** Every group the stand-in knows grants change access. */
    static final int GROUP_TYPE_CHANGE = 2;

    /** Alert events: 2 the user who made it and 3 its time (as for every entry), then the event's values. */
    public static final String ALERT_FORM = "Alert Events";
    public static final int ALERT_SUBJECT = 10, ALERT_APPLICATION = 11, ALERT_SEVERITY = 12, ALERT_LOCATION = 13,
        ALERT_SERVER = 14, ALERT_TEXT = 15, ALERT_HOST_ID = 16;
    /** Localized values: name, message type, message number, locale (empty for any), text. */
    public static final String MESSAGE_FORM = "Message Catalog";
    public static final int MESSAGE_NAME = 10, MESSAGE_TYPE = 11, MESSAGE_NUMBER = 12, MESSAGE_LOCALE = 13,
        MESSAGE_TEXT = 14;
    /** Currency ratios: from code, to code, ratio, effective from (time). */
    public static final String CURRENCY_FORM = "Currency Ratios";
    public static final int CURRENCY_FROM = 10, CURRENCY_TO = 11, CURRENCY_RATIO = 12, CURRENCY_DATE = 13;

    private final long started = now();
    /** Open connections logged in or whose calls reached this area: {user, first call, last call (seconds)}. */
    private final Map<ArStubConnection, Object[]> connections = new WeakHashMap<ArStubConnection, Object[]>();
    /** Alert registrations: user -> registration type -> threshold. */
    private final Map<String, Map<Integer, Integer>> alertUsers = new TreeMap<String, Map<Integer, Integer>>();
    private final Map<String, String> applicationStates = new TreeMap<String, String>();

    public Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        String caller = conn.getUser() != null ? conn.getUser() : control.user;
        seen(conn, caller);
        switch (procedure) {
        case AR_GET_LIST_GROUP:
            return groups(state, groupsOf(state, str(args[0]), str(args[1])), false);
        case AR_GET_LIST_ROLE: {
            Object[] application = state.area(ContainerCalls.class).getContainer(str(args[0]));
            if (application == null) {
                throw new ArStubError(ContainerCalls.MSG_NO_SUCH_OBJECT, str(args[0]));
            }
            TreeSet<String> roles = groupsOf(state, str(args[1]), str(args[2]));
            roles.retainAll(application[6] == null ? new ArrayList<Object>() : Arrays.asList((Object[]) application[6]));
            return groups(state, roles, true);
        }
        case AR_GET_LIST_USER:
        case AR_GET_LIST_LICENSE:
        case AR_VALIDATE_LICENSE:
        case AR_VALIDATE_MULTIPLE_LICENSES:
        case AR_REGISTER_FOR_ALERTS:
        case AR_DEREGISTER_FOR_ALERTS:
        case AR_GET_LIST_ALERT_USER:
        case AR_DECODE_ALERT_MESSAGE:
        case AR_GET_APPLICATION_STATE:
        case AR_SET_APPLICATION_STATE:
        case AR_GET_LIST_APPLICATION_STATE:
            return own(state, conn, caller, procedure, args);
        case AR_CREATE_ALERT_EVENT: {
            int[] ids = {ALERT_SUBJECT, ALERT_APPLICATION, ALERT_SEVERITY, ALERT_LOCATION, ALERT_SERVER, ALERT_TEXT,
                ALERT_HOST_ID};
            Object[] values = new Object[ids.length];
            for (int i = 0; i < ids.length; i++) {
                values[i] = new Object[] {Integer.valueOf(i == 2 ? 2 : 4), args[i]};
            }
            return entries(state).handle(state, conn, AR_CREATE_ENTRY, control,
                new Object[] {ALERT_FORM, new Object[] {null, box(ids), values}});
        }
        case AR_GET_ALERT_COUNT:
            return alerts(state, conn, control, args[0])[1];
        case AR_DELETE_ALERT:
            deleteAlerts(state, conn, control, str(args[0]));
            return null;
        case AR_GET_LOCALIZED_VALUE:
            return localized(state, control, args[0], args[1]);
        case AR_GET_MULTIPLE_LOCALIZED_VALUES: {
            Object[] out = new Object[ARTypeMgr.GetArrayLength(args[1])];
            for (int i = 0; i < out.length; i++) {
                out[i] = localized(state, control, args[0], ARTypeMgr.GetAt(args[1], i));
            }
            return out;
        }
        case AR_GET_MULTIPLE_CURRENCY_RATIO_SETS: {
            Object[] out = new Object[ARTypeMgr.GetArrayLength(args[0])];
            for (int i = 0; i < out.length; i++) {
                out[i] = ratioSet(state, ((Number) ARTypeMgr.GetAt(args[0], i)).longValue());
            }
            return out;
        }
        case AR_GET_MULTIPLE_ENTRY_POINTS:
            return entryPoints(state, args);
        default:
            return NOT_SERVED;
        }
    }

    /** Notes a call (or the login) of the connection: its user, first and last call. */
    synchronized void seen(ArStubConnection conn, String caller) {
        if (caller != null) {
            Object[] seen = connections.get(conn);
            if (seen == null || !caller.equals(seen[0])) {
                connections.put(conn, seen = new Object[] {caller, Long.valueOf(now()), null});
            }
            seen[2] = Long.valueOf(now());
        }
    }

    /** Forgets the connection at its logout. */
    synchronized void gone(ArStubConnection conn) {
        connections.remove(conn);
    }

    /** The calls answered from this area's own memory, under its lock. */
    private synchronized Object own(ArStubState state, ArStubConnection conn, String caller, int procedure,
            Object[] args) throws ArStubError {
        switch (procedure) {
        case AR_GET_LIST_USER:
            return users(state, conn, num(args[0]), ((Number) args[1]).longValue());
        case AR_GET_LIST_LICENSE:
            // licences are never granted, so the stand-in holds none of any type
            return new Object[0];
        case AR_VALIDATE_LICENSE:
            throw new ArStubError(MSG_LICENSE_INVALID, str(args[0]));
        case AR_VALIDATE_MULTIPLE_LICENSES: {
            ArStubError refused = null;
            for (int i = 0; i < ARTypeMgr.GetArrayLength(args[0]); i++) {
                String license = str(ARTypeMgr.GetAt(args[0], i));
                refused = refused == null ? new ArStubError(MSG_LICENSE_INVALID, license)
                    : refused.add(2, MSG_LICENSE_INVALID, null, license);
            }
            throw refused != null ? refused : new ArStubError(MSG_LICENSE_INVALID, null);
        }
        case AR_REGISTER_FOR_ALERTS: {
            Map<Integer, Integer> types = alertUsers.get(caller);
            if (types == null) {
                alertUsers.put(caller, types = new TreeMap<Integer, Integer>());
            }
            types.put(Integer.valueOf(num(args[0])), Integer.valueOf(num(args[1])));
            return null;
        }
        case AR_DEREGISTER_FOR_ALERTS: {
            Map<Integer, Integer> types = alertUsers.get(caller);
            if (types == null || types.remove(Integer.valueOf(num(args[0]))) == null) {
                throw new ArStubError(MSG_NO_REGISTRATION, caller + " " + num(args[0]));
            }
            if (types.isEmpty()) {
                alertUsers.remove(caller);
            }
            return null;
        }
        case AR_GET_LIST_ALERT_USER:
            return alertUsers.keySet().toArray();
        case AR_DECODE_ALERT_MESSAGE:
            return decodeAlert(num(ARTypeMgr.GetAt(args[0], 0)), args[1]);
        case AR_GET_APPLICATION_STATE: {
            String data = applicationStates.get(str(args[0]));
            if (data == null) {
                throw new ArStubError(MSG_NO_STATE, str(args[0]));
            }
            return data;
        }
        case AR_SET_APPLICATION_STATE:
            applicationStates.put(str(args[0]), str(args[1]));
            return null;
        default:
            return applicationStates.keySet().toArray();
        }
    }

    /** UserInfo variants {name, connect time, last access} of one list type, changed since lastChanged. */
    private Object[] users(ArStubState state, ArStubConnection conn, int type, long lastChanged)
            throws ArStubError {
        List<Object> out = new ArrayList<Object>();
        if (type == USERS_REGISTERED) {
            TreeSet<String> names = new TreeSet<String>();
            for (ArStubState.User u : state.getUsers()) {
                names.add(u.getName());
            }
            for (String name : started >= lastChanged ? names : new TreeSet<String>()) {
                out.add(new Object[] {name, null, null});
            }
        } else if (type == USERS_MYSELF || type == USERS_CURRENT) {
            for (Map.Entry<ArStubConnection, Object[]> e : connections.entrySet()) {
                Object[] seen = e.getValue();
                if ((Long) seen[2] >= lastChanged && (type == USERS_CURRENT || e.getKey() == conn)) {
                    out.add(seen.clone());
                }
            }
        } else {
            throw new ArStubError(MSG_BAD_USER_LIST, String.valueOf(type));
        }
        return out.toArray();
    }

    /** The groups of the named user (password checked), or of every user for a null name. */
    private static TreeSet<String> groupsOf(ArStubState state, String user, String password) throws ArStubError {
        TreeSet<String> groups = new TreeSet<String>();
        if (user == null) {
            for (ArStubState.User u : state.getUsers()) {
                groups.addAll(u.getGroups());
            }
            return groups;
        }
        ArStubState.User u = state.getUser(user);
        if (u == null || !u.getPassword().equals(password == null ? "" : password)) {
            throw new ArStubError(VariantCalls.MSG_LOGIN_FAILED, user);
        }
        groups.addAll(u.getGroups());
        return groups;
    }

    /**
     * GroupInfo variants {id, name, type}, or RoleInfo variants {-id, name} (an application's roles are
     * the groups its container references); a group's id is its place among all the users' groups in
     * name order, from 1.
     */
    private static Object[] groups(ArStubState state, TreeSet<String> names, boolean roles) throws ArStubError {
        List<String> all = new ArrayList<String>(groupsOf(state, null, null));
        Object[] out = new Object[names.size()];
        int i = 0;
        for (String name : names) {
            int id = all.indexOf(name) + 1;
            out[i++] = roles ? new Object[] {Integer.valueOf(-id), name}
                : new Object[] {Integer.valueOf(id), name, Integer.valueOf(GROUP_TYPE_CHANGE)};
        }
        return out;
    }

    /** {alert event entries, count} matching the qualifier variant (null for all). */
    private static Object[] alerts(ArStubState state, ArStubConnection conn, ArControlStruct12 control,
            Object qualifier) throws ArStubError {
        return (Object[]) entries(state).handle(state, conn, AR_GET_LIST_ENTRY_WITH_FIELDS, control,
            new Object[] {ALERT_FORM, qualifier, Integer.valueOf(0), Integer.valueOf(0), null, null});
    }

    /** Deletes the alert events of the named server. */
    private static void deleteAlerts(ArStubState state, ArStubConnection conn, ArControlStruct12 control,
            String server) throws ArStubError {
        StringBuilder ids = new StringBuilder();
        for (Map.Entry<String, Map<Integer, Object[]>> e : entries(state).getEntries(ALERT_FORM).entrySet()) {
            Object[] v = e.getValue().get(Integer.valueOf(ALERT_SERVER));
            if (server != null && v != null && server.equals(v[1])) {
                ids.append(ids.length() > 0 ? "|" : "").append(e.getKey());
            }
        }
        if (ids.length() > 0) {
            entries(state).handle(state, conn, AR_DELETE_ENTRY, control, new Object[] {ALERT_FORM, ids.toString(), 0});
        }
    }

    /**
     * An alert message in the stand-in's text form: the nine AlertMessageInfo values in its order, each
     * written as its length, ':' and its text (numbers in decimal). Gives the AlertMessageInfo variant
     * with the values the criteria mask asks for.
     */
    static Object[] decodeAlert(int mask, Object buffer) throws ArStubError {
        String text = buffer instanceof byte[] ? new String((byte[]) buffer, StandardCharsets.UTF_8) : str(buffer);
        Object[] out = new Object[9];
        int pos = 0;
        try {
            for (int i = 0; i < out.length; i++) {
                int colon = text.indexOf(':', pos);
                int end = colon + 1 + Integer.parseInt(text.substring(pos, colon));
                String value = text.substring(colon + 1, end);
                pos = end;
                if ((mask & (1 << i)) != 0) {
                    out[i] = i < 3 ? Integer.valueOf(value) : value;
                }
            }
        } catch (RuntimeException e) {
            throw new ArStubError(MSG_BAD_ALERT_MESSAGE, e.getMessage());
        }
        if (pos != text.length()) {
            throw new ArStubError(MSG_BAD_ALERT_MESSAGE, text.substring(pos));
        }
        return out;
    }

    /**
     * The LocalizedValueInfo variant {value, locale} of a request {name, type, number}: the catalog entry in
     * the caller's locale, else in its language, else one for any locale; the criteria {value, locale}
     * say what it holds. Null when the catalog has none.
     */
    private static Object localized(ArStubState state, ArControlStruct12 control, Object criteria, Object request) {
        String locale = control.locale == null ? "" : control.locale;
        String[] wanted = {locale, locale.split("_")[0], ""};
        Object[] best = null;
        int rank = wanted.length;
        for (Map<Integer, Object[]> e : entries(state).getEntries(MESSAGE_FORM).values()) {
            if (same(e, MESSAGE_NAME, ARTypeMgr.GetAt(request, 0)) && same(e, MESSAGE_TYPE, ARTypeMgr.GetAt(request, 1))
                    && same(e, MESSAGE_NUMBER, ARTypeMgr.GetAt(request, 2))) {
                String l = leaf(e, MESSAGE_LOCALE);
                for (int r = 0; r < rank; r++) {
                    if (wanted[r].equals(l == null ? "" : l)) {
                        best = new Object[] {leaf(e, MESSAGE_TEXT), l};
                        rank = r;
                    }
                }
            }
        }
        if (best != null) {
            best[0] = num(ARTypeMgr.GetAt(criteria, 0)) != 0 ? best[0] : null;
            best[1] = num(ARTypeMgr.GetAt(criteria, 1)) != 0 ? best[1] : null;
        }
        return best;
    }

    /**
     * The ratio set in force at a time (seconds, 0 for now): for each pair of currencies the latest ratio
     * effective by then, as "FROMTO" and the ratio, '/' between pairs, in code order.
     */
    private static String ratioSet(ArStubState state, long time) {
        long at = time == 0 ? now() : time;
        Map<String, Object[]> latest = new TreeMap<String, Object[]>();
        for (Map<Integer, Object[]> e : entries(state).getEntries(CURRENCY_FORM).values()) {
            Object date = e.get(Integer.valueOf(CURRENCY_DATE)) == null ? null : e.get(Integer.valueOf(CURRENCY_DATE))[1];
            long from = date == null ? 0 : ((Number) date).longValue();
            String pair = leaf(e, CURRENCY_FROM) + leaf(e, CURRENCY_TO);
            Object[] old = latest.get(pair);
            if (leaf(e, CURRENCY_RATIO) != null && from <= at && (old == null || from >= (Long) old[0])) {
                latest.put(pair, new Object[] {Long.valueOf(from), leaf(e, CURRENCY_RATIO)});
            }
        }
        StringBuilder set = new StringBuilder();
        for (Map.Entry<String, Object[]> p : latest.entrySet()) {
            set.append(set.length() > 0 ? "/" : "").append(p.getKey())
                .append(new BigDecimal(String.valueOf(p.getValue()[1])).toPlainString());
        }
        return set.toString();
    }

    /**
     * Entry points are the named active links: EntryPointInfo variants {name, point type asked for, the
     * link's first form}, unknown names left out.
     */
    private static Object[] entryPoints(ArStubState state, Object[] args) {
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; i < ARTypeMgr.GetArrayLength(args[1]); i++) {
            String name = str(ARTypeMgr.GetAt(args[1], i));
            Object[] link = state.area(WorkflowCalls.class).getActiveLink(name);
            if (link != null) {
                out.add(new Object[] {name, args[3], str(ARTypeMgr.GetAt(link, new int[] {5, 0}))});
            }
        }
        return out.toArray();
    }

    private static EntryCalls entries(ArStubState state) {
        return state.area(EntryCalls.class);
    }

    /** Whether the entry's field holds the value (compared as text). */
    private static boolean same(Map<Integer, Object[]> entry, int field, Object value) {
        return String.valueOf(value).equals(String.valueOf(leaf(entry, field)));
    }

    private static String leaf(Map<Integer, Object[]> entry, int field) {
        Object[] v = entry.get(Integer.valueOf(field));
        return v == null || v[1] == null ? null : String.valueOf(v[1]);
    }

    private static Object[] box(int[] ids) {
        Object[] out = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = Integer.valueOf(ids[i]);
        }
        return out;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
