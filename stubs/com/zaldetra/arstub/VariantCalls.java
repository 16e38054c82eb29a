// Stand-in for the application server: serves the calls that travel as the shared variant pair.
package com.zaldetra.arstub;

import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.arrpc.ArRpcProcedures;

import java.lang.reflect.Field;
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

    /** The groups that set the verify reply's flags, in ApiUserContextBase.setGroupFlags order. */
    static final String[] FLAG_GROUPS = {"Administrator", "Sub Administrator", "Customize", "Struct Admin",
        "Struct Subadmin", "Overlay", "Base Overlay"};

    public static Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        switch (procedure) {
        case ArRpcProcedures.AR_VERIFY_USER:
            return verifyUser(state, conn, control);
        case ArRpcProcedures.AR_TERMINATION:
            conn.setUser(null);
            return null;
        case ArRpcProcedures.AR_SET_SERVER_INFO:
            setServerInfo(state, (Object[]) args[0]);
            return null;
        default:
            for (Class<? extends ArStubCalls> area : ArStubState.AREAS) {
                Object result = state.area(area).handle(state, conn, procedure, control, args);
                if (result != ArStubCalls.NOT_SERVED) {
                    return result;
                }
            }
            throw new ArStubError(MSG_NOT_SERVED, procedureName(procedure));
        }
    }

    /** Checks the control's user and password; the reply holds one 1/0 flag per FLAG_GROUPS entry. */
    private static Object verifyUser(ArStubState state, ArStubConnection conn, ArControlStruct12 control)
            throws ArStubError {
        ArStubState.User user = state.getUser(control.user);
        String password = control.password == null ? "" : control.password;
        if (user == null || !user.getPassword().equals(password)) {
            throw new ArStubError(MSG_LOGIN_FAILED, control.user);
        }
        conn.setUser(user.getName());
        Object[] flags = new Object[FLAG_GROUPS.length];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = Integer.valueOf(user.getGroups().contains(FLAG_GROUPS[i]) ? 1 : 0);
        }
        return flags;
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
