package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * Base class of the active link, filter and escalation actions.
 * <p>
 * Variant of an action: { action type, action struct }. The struct of an action class annotated
 * with {@link ARStructTypeInfo} holds its annotated members at their offsets; set fields actions
 * fill their own.
 */
public abstract class Action implements Cloneable, Serializable {
    private static final long serialVersionUID = -2618406530385871035L;

    static final int TYPE_SET_FIELDS = 1;
    static final int TYPE_EXIT_GUIDE = 2;
    static final int TYPE_WAIT = 3;
    static final int TYPE_DDE = 4;

    protected Action() {
    }

    private int actionType() {
        if (this instanceof SetFieldsAction) {
            return TYPE_SET_FIELDS;
        }
        if (this instanceof ExitGuideAction) {
            return TYPE_EXIT_GUIDE;
        }
        if (this instanceof WaitAction) {
            return TYPE_WAIT;
        }
        return TYPE_DDE;
    }

    Object toVariant(ARServerUser context) {
        Object struct = getClass().isAnnotationPresent(ARStructTypeInfo.class)
                ? ARTypeMgr.getInstance().StructToVariant(this, context) : null;
        return new Object[] { Integer.valueOf(actionType()), struct };
    }

    void fromVariant(Object[] v, ARServerUser context) {
        if (v == null) {
            return;
        }
        Object[] struct = (Object[]) ARTypeMgr.GetAt(v, 1);
        if (struct != null) {
            ARTypeMgr.getInstance().StructFromVariant(this, struct, context);
        }
    }

    static Action createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        Object[] struct = (Object[]) ARTypeMgr.GetAt(v, 1);
        Class<? extends Action> type;
        switch (ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0))) {
        case TYPE_SET_FIELDS:
            return SetFieldsAction.createInstance(struct, context);
        case TYPE_EXIT_GUIDE:
            type = ExitGuideAction.class;
            break;
        case TYPE_WAIT:
            type = WaitAction.class;
            break;
        case TYPE_DDE:
            type = DDEAction.class;
            break;
        default:
            return null;
        }
        Action a = ARTypeMgr.getInstance().NewObject(type, context);
        a.fromVariant(v, context);
        return a;
    }

    /**
     * Before a create or set: writes the value source of each set fields action (server, form,
     * qualification, SQL command, service) into its field assignments, the form the server reads.
     * Only set fields actions carry field assignments.
     */
    static void fixFieldAssignments(List<?> actions, ARServerUser context) throws ARException {
        if (actions == null) {
            return;
        }
        for (Object a : actions) {
            if (a instanceof SetFieldsFromCurrentScreen) {
                ((SetFieldsFromCurrentScreen) a).fixFieldAssignments(context);
            } else if (a instanceof SetFieldsFromCurrentTransaction) {
                ((SetFieldsFromCurrentTransaction) a).fixFieldAssignments(context);
            } else if (a instanceof SetFieldsFromForm) {
                ((SetFieldsFromForm) a).fixFieldAssignments(context);
            } else if (a instanceof SetFieldsFromSQL) {
                ((SetFieldsFromSQL) a).fixFieldAssignments(context);
            } else if (a instanceof SetFieldsFromFilterAPI) {
                ((SetFieldsFromFilterAPI) a).fixFieldAssignments(context);
            }
        }
    }

    /**
     * After a get: points the session at the value source of each set fields action in turn
     * (action index, secondary server, remote form), the state the parsing and formatting of its
     * assignments read, so that the last one stays current.
     */
    static void prepareFieldAssignments(List<?> actions, ARServerUser context) {
        Session s = context.getSession();
        if (actions == null || s == null) {
            return;
        }
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i) instanceof SetFieldsAction) {
                SetFieldsAction sf = (SetFieldsAction) actions.get(i);
                s.setCurrentActionIndex(i);
                s.setSecondaryServerName(sf.getFromServer(), sf.getSampleServer());
                s.setCurrentRemoteForm(sf.getReadValuesFrom(), sf.getSampleForm());
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().getName().hashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).toString();
    }
}
