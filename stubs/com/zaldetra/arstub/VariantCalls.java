// Stand-in for the application server: serves the calls that travel as the shared variant pair.
package com.zaldetra.arstub;

import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.arrpc.ArRpcProcedures;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Answers one call from the stand-in's memory: the result variant, or an ArStubError whose status
 * goes into the reply.
 */
public final class VariantCalls {
    /** Login refused: unknown user or wrong password. */
    static final int MSG_LOGIN_FAILED = 350;
    /** The stand-in does not serve the procedure. */
    static final int MSG_NOT_SERVED = 351;
    /** Only an administrator may impersonate another user. */
    static final int MSG_NOT_ADMINISTRATOR = 352;

    /** The groups that set the verify reply's flags, in ApiUserContextBase.setGroupFlags order. */
    static final String[] FLAG_GROUPS = {"Administrator", "Sub Administrator", "Customize", "Struct Admin",
        "Struct Subadmin", "Overlay", "Base Overlay"};
    /** Object kinds by StructItemInfo type, as their create, set and delete procedures name them. */
    private static final List<String> KINDS = Arrays.asList(null, "FORM", "FILTER", "ACTIVE_LINK", "MENU",
        "ESCALATION", "CONTAINER", "VIEW", "FIELD", "IMAGE");
    private static final List<String> OPERATIONS = Arrays.asList("CREATE", "SET", "DELETE");

    public static Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        switch (procedure) {
        case ArRpcProcedures.AR_VERIFY_USER:
            return verifyUser(state, conn, control);
        case ArRpcProcedures.AR_TERMINATION:
            conn.setUser(null);
            conn.impersonation = null;
            state.area(AdminCalls.class).gone(conn);
            return null;
        case ArRpcProcedures.AR_SET_SERVER_INFO:
            setServerInfo(state, (Object[]) args[0]);
            return null;
        case ArRpcProcedures.AR_SET_IMPERSONATED_USER:
            impersonate(state, conn, caller(state, control), EntryCalls.str(args[0]));
            return null;
        default:
            String user = caller(state, control).getName();
            String[] as = conn.impersonation;
            conn.setUser(as != null && as[0].equals(user) ? as[1] : user);
            for (Class<? extends ArStubCalls> area : ArStubState.AREAS) {
                Object result = state.area(area).handle(state, conn, procedure, control, args);
                if (result != ArStubCalls.NOT_SERVED) {
                    followForm(state, procedure, args);
                    noteChange(state, procedure);
                    return result;
                }
            }
            throw new ArStubError(MSG_NOT_SERVED, procedureName(procedure));
        }
    }

    /** The control's user, if the control holds its password. */
    private static ArStubState.User caller(ArStubState state, ArControlStruct12 control) throws ArStubError {
        ArStubState.User user = state.getUser(control.user);
        String password = control.password == null ? "" : control.password;
        if (user == null || !user.getPassword().equals(password)) {
            throw new ArStubError(MSG_LOGIN_FAILED, control.user);
        }
        return user;
    }

    /** Checks the control's user and password; the reply holds one 1/0 flag per FLAG_GROUPS entry. */
    private static Object verifyUser(ArStubState state, ArStubConnection conn, ArControlStruct12 control)
            throws ArStubError {
        ArStubState.User user = caller(state, control);
        conn.setUser(user.getName());
        state.area(AdminCalls.class).seen(conn, user.getName());
        Object[] flags = new Object[FLAG_GROUPS.length];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = Integer.valueOf(user.getGroups().contains(FLAG_GROUPS[i]) ? 1 : 0);
        }
        return flags;
    }

    /**
     * The administrator's later calls on this connection run as the named user, who must exist; no
     * name ends that.
     */
    private static void impersonate(ArStubState state, ArStubConnection conn, ArStubState.User caller, String name)
            throws ArStubError {
        if (!caller.getGroups().contains("Administrator")) {
            throw new ArStubError(MSG_NOT_ADMINISTRATOR, caller.getName());
        }
        if (name == null || name.length() == 0) {
            conn.impersonation = null;
        } else if (state.getUser(name) == null) {
            throw new ArStubError(MSG_LOGIN_FAILED, name);
        } else {
            conn.impersonation = new String[] {caller.getName(), name};
        }
    }

    /**
     * Entries follow their form once SchemaCalls has answered (outside its lock): a deleted form's
     * go, a renamed one's (its old name no longer known) move to its new name.
     */
    private static void followForm(ArStubState state, int procedure, Object[] args) {
        if (procedure == ArRpcProcedures.AR_DELETE_FORM) {
            state.area(EntryCalls.class).moveEntries(EntryCalls.str(args[0]), null);
        } else if (procedure == ArRpcProcedures.AR_SET_FORM) {
            Object[] form = (Object[]) args[0];
            if (state.area(SchemaCalls.class).getForm(EntryCalls.str(form[0])) == null) {
                state.area(EntryCalls.class).moveEntries(EntryCalls.str(form[0]), EntryCalls.str(form[1]));
            }
        }
    }

    /** Notes the time of a create, set or delete of an object kind that succeeded. */
    private static void noteChange(ArStubState state, int procedure) {
        String[] name = procedureName(procedure).replace("MULTIPLE_FIELDS", "FIELD").split("_", 3);
        if (name.length == 3 && OPERATIONS.contains(name[1]) && KINDS.indexOf(name[2]) > 0) {
            state.changed(KINDS.indexOf(name[2]), OPERATIONS.indexOf(name[1]));
        }
    }

    /** Keeps each {number, value variant {type, leaf}} pair's leaf; a null leaf removes the setting. */
    private static void setServerInfo(ArStubState state, Object[] infoList) {
        Map<Integer, Object> info = state.getServerInfo();
        for (Object item : infoList) {
            Object[] pair = (Object[]) item;
            Integer number = Integer.valueOf(((Number) pair[0]).intValue());
            Object leaf = pair[1] == null ? null : ((Object[]) pair[1])[1];
            if (leaf == null) {
                info.remove(number);
            } else {
                info.put(number, leaf);
            }
        }
    }

    /** The procedure's constant name in ArRpcProcedures, or its number. */
    static String procedureName(int procedure) {
        for (Field f : ArRpcProcedures.class.getFields()) {
            try {
                if (f.getInt(null) == procedure) {
                    return f.getName();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return "procedure " + procedure;
    }
}
