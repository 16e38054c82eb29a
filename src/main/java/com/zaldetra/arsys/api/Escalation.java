/*
 * Adds a time model to the shared workflow object, using index 8 both as its change-flag property
 * and as its variant slot, in a nine-property object that reports a variant length of 10. Only an
 * EscalationTime is converted, cloned deeply and rebuilt from a variant; any other
 * EscalationTimeCriteria can be held and compared, but this class does not convert it and clones
 * share it. Reading a variant fills the inherited slots first, then the time model.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Workflow that the server runs at the times of its time model on the entries of its forms. Its
 * actions are {@link FilterAction}s.
 * <p>
 * Variant slots after {@link WorkflowObject}'s: 8 time model ({@link EscalationTime}'s variant).
 */
public class Escalation extends WorkflowObject<FilterAction> {
    private static final long serialVersionUID = 1317279385707591146L;

    static final int TIME_MODEL_INDEX = 8;
    static final int PROPERTY_COUNT = 9;
    /** Type tag of an {@link EscalationTime} in the time model variant. */
    static final int TIME_MODEL_TIME = 2;

    private EscalationTimeCriteria m_timeModel;

    public Escalation() {
        super(PROPERTY_COUNT);
    }

    public Escalation(String name) {
        this();
        setName(name);
    }

    public EscalationTimeCriteria getTimeModel() {
        return m_timeModel;
    }

    public void setTimeModel(EscalationTimeCriteria timeModel) {
        // Marks property 8 as changed even when the same model, or null, is set again.
        m_timeModel = timeModel;
        m_changeFlags.setParameter(TIME_MODEL_INDEX, true);
    }

    Object getPropertyValue(int index) {
        return index == TIME_MODEL_INDEX ? m_timeModel : super.getPropertyValue(index);
    }

    /**
     * One slot past the nine properties, giving a length of 10.
     */
    int variantLength() {
        return PROPERTY_COUNT + 1;
    }

    Object toVariant(ARServerUser context) {
        Object[] v = (Object[]) super.toVariant(context);
        // A null or non-EscalationTime model leaves slot 8 as WorkflowObject's toVariant filled
        // it.
        if (m_timeModel instanceof EscalationTime) {
            v[TIME_MODEL_INDEX] = ((EscalationTime) m_timeModel).toVariant(context);
        }
        return v;
    }

    void fromVariant(Object[] v, ARServerUser context) {
        if (v == null) {
            return;
        }
        super.fromVariant(v, context);
        Object[] tm = (Object[]) ARTypeMgr.GetAt(v, TIME_MODEL_INDEX);
        // Slot 8 holds {type tag, payload}. Only tag 2 yields an EscalationTime; any other tag, or
        // a null slot, keeps the model already held instead of clearing it.
        if (tm != null && ConversionUtil.getIntValue(ARTypeMgr.GetAt(tm, 0)) == TIME_MODEL_TIME) {
            m_timeModel = EscalationTime.createInstance((Object[]) ARTypeMgr.GetAt(tm, 1), context);
        }
    }

    static Escalation createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        // The object is built through ARTypeMgr with the context and then filled from v; a null
        // variant yields null instead of an empty escalation.
        Escalation esc = ARTypeMgr.getInstance().NewObject(Escalation.class, context);
        esc.fromVariant(v, context);
        return esc;
    }

    public Object clone() throws CloneNotSupportedException {
        Escalation copy = (Escalation) super.clone();
        if (m_timeModel instanceof EscalationTime) {
            copy.m_timeModel = (EscalationTime) ((EscalationTime) m_timeModel).clone();
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Escalation)) {
            return false;
        }
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_timeModel, ((Escalation) obj).m_timeModel)
                .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_timeModel).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Time Model", m_timeModel).toString();
    }
}
