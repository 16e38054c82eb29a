/*
 * Base for workflow objects that hold a form list plus an action list and an else list of action
 * type A, kept in variant slots 5 to 7 after ObjectBase's common slots. Here the property indexes
 * match the variant slots, and each setter marks its index in the change flags. Actions are
 * converted one by one with Action.toVariant and Action.createInstance, and clone copies the lists
 * and each action. Subclasses pass their own property count and use indexes from
 * WORKFLOW_PROPERTY_COUNT upwards.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of active links, filters and escalations: the forms they attach to, the actions run when
 * the qualification holds and the else actions run when it does not.
 * <p>
 * Variant slots after the common ones: 5 form names, 6 actions, 7 else actions, then the
 * subclass' own.
 */
public abstract class WorkflowObject<A> extends ObjectBase {
    private static final long serialVersionUID = -6243936133011369208L;

    /**
     * Each of these serves both as the change-flag property index and as the variant slot.
     */
    static final int FORM_LIST_INDEX = 5;
    static final int ACTION_LIST_INDEX = 6;
    static final int ELSE_LIST_INDEX = 7;
    static final int WORKFLOW_PROPERTY_COUNT = 8;

    private List<String> m_formList;
    private List<A> m_actionList;
    private List<A> m_elseList;

    /**
     * propertyCount is the subclass's total, which covers the eight properties up to
     * WORKFLOW_PROPERTY_COUNT.
     */
    protected WorkflowObject(int propertyCount) {
        super(propertyCount);
    }

    public List<String> getFormList() {
        return m_formList;
    }

    public void setFormList(List<String> formList) {
        m_formList = formList;
        m_changeFlags.setParameter(FORM_LIST_INDEX, true);
    }

    /** The first form of the form list, or null when there is none. */
    public String getPrimaryForm() {
        // A list of Form1 and Form2 gives Form1; a null or empty list gives null.
        return m_formList == null || m_formList.isEmpty() ? null : m_formList.get(0);
    }

    public List<A> getActionList() {
        return m_actionList;
    }

    public void setActionList(List<A> actionList) {
        m_actionList = actionList;
        m_changeFlags.setParameter(ACTION_LIST_INDEX, true);
    }

    public List<A> getElseList() {
        return m_elseList;
    }

    public void setElseList(List<A> elseList) {
        m_elseList = elseList;
        m_changeFlags.setParameter(ELSE_LIST_INDEX, true);
    }

    Object getPropertyValue(int index) {
        switch (index) {
        case FORM_LIST_INDEX:
            return m_formList;
        case ACTION_LIST_INDEX:
            return m_actionList;
        case ELSE_LIST_INDEX:
            return m_elseList;
        default:
            return super.getPropertyValue(index);
        }
    }

    Object toVariant(ARServerUser context) {
        Object[] v = (Object[]) super.toVariant(context);
        // The form list becomes a plain Object[] of its names, and a null list stays null.
        v[FORM_LIST_INDEX] = m_formList == null ? null : m_formList.toArray();
        // Each element is cast to Action, so A must be an Action type at runtime or a
        // ClassCastException follows.
        v[ACTION_LIST_INDEX] = actionsToVariant(m_actionList, context);
        v[ELSE_LIST_INDEX] = actionsToVariant(m_elseList, context);
        return v;
    }

    void fromVariant(Object[] v, ARServerUser context) {
        if (v == null) {
            return;
        }
        super.fromVariant(v, context);
        Object forms = ARTypeMgr.GetAt(v, FORM_LIST_INDEX);
        // A missing form slot gives a null list rather than an empty one, matching toVariant's
        // null.
        m_formList = forms == null ? null
                : ARTypeMgr.getInstance().ObjectListFromVariant(String.class, forms, context);
        // The action slots must hold Object[] or null; each element is rebuilt by
        // Action.createInstance.
        m_actionList = actionsFromVariant((Object[]) ARTypeMgr.GetAt(v, ACTION_LIST_INDEX), context);
        m_elseList = actionsFromVariant((Object[]) ARTypeMgr.GetAt(v, ELSE_LIST_INDEX), context);
    }

    private static Object[] actionsToVariant(List<?> actions, ARServerUser context) {
        if (actions == null) {
            return null;
        }
        Object[] v = new Object[actions.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = ((Action) actions.get(i)).toVariant(context);
        }
        return v;
    }

    private List<A> actionsFromVariant(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        List<A> list = new ArrayList<A>(v.length);
        for (Object a : v) {
            // The cast to A is unchecked, so a wrong element type only fails later, when a caller
            // uses it as A.
            list.add((A) Action.createInstance((Object[]) a, context));
        }
        return list;
    }

    public Object clone() throws CloneNotSupportedException {
        WorkflowObject<A> copy = (WorkflowObject<A>) super.clone();
        // A new form list keeps the copy's list separate from the original's; the String names
        // themselves are shared.
        if (m_formList != null) {
            copy.m_formList = new ArrayList<String>(m_formList);
        }
        copy.m_actionList = cloneActions(m_actionList);
        copy.m_elseList = cloneActions(m_elseList);
        return copy;
    }

    private List<A> cloneActions(List<A> actions) throws CloneNotSupportedException {
        if (actions == null) {
            return null;
        }
        List<A> list = new ArrayList<A>(actions.size());
        // Each action is cloned, so the two objects share no action; a null list stays null.
        for (A a : actions) {
            list.add((A) ((Action) a).clone());
        }
        return list;
    }

    public boolean equals(Object obj) {
        // The exact class must match, so two different subclasses with equal fields are never
        // equal.
        if (!(obj instanceof WorkflowObject) || obj.getClass() != getClass()) {
            return false;
        }
        WorkflowObject<?> rhs = (WorkflowObject<?>) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_formList, rhs.m_formList)
                .append(m_actionList, rhs.m_actionList).append(m_elseList, rhs.m_elseList).isEquals();
    }

    /**
     * Uses the same fields as equals, so equal objects hash alike.
     */
    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_formList)
                .append(m_actionList).append(m_elseList).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Form List", m_formList).append("Action List", m_actionList)
                .append("Else List", m_elseList).toString();
    }
}
