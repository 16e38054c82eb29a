/*
 * Pairs an entry's position in a bulk transaction with the list of statuses its call returned, and
 * converts that pair to and from the nested array {index, {entry result, status list}}.
 * createInstance looks at the entry result slot to pick the class, then fromVariant fills in the
 * index and statuses. This class writes null into that slot in toVariant.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * The result of one entry call inside a bulk entry transaction: the entry's index in the
 * transaction and the status of its call. Variant: {index, {entry result, status list}}; the
 * entry result slot is for subclasses (XMLEntryReturn puts its document there).
 */
public class BulkEntryReturn implements Cloneable, Serializable {
    private static final long serialVersionUID = 2404551287651943850L;

    private int m_entryIndex;
    /**
     * Protected, so subclasses reach the status list directly.
     */
    protected List<StatusInfo> m_callStatus;

    public BulkEntryReturn() {
    }

    protected BulkEntryReturn(int entryIndex, List<StatusInfo> callStatus) {
        m_entryIndex = entryIndex;
        m_callStatus = callStatus;
    }

    public int getEntryIndex() {
        return m_entryIndex;
    }

    public List<StatusInfo> getCallStatus() {
        return m_callStatus;
    }

    Object toVariant(ARServerUser ctx) {
        // The entry result slot is left null here; the type manager converts the status list with
        // the same context.
        return new Object[] {Integer.valueOf(m_entryIndex),
            new Object[] {null, ARTypeMgr.getInstance().ObjectListToVariant(m_callStatus, ctx)}};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        m_entryIndex = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0));
        // Reads nested position {1, 1}, which is the status list inside the inner array that
        // toVariant builds.
        m_callStatus = ARTypeMgr.getInstance().ObjectListFromVariant(StatusInfo.class,
            ARTypeMgr.GetAt(v, new int[] {1, 1}), ctx);
    }

    static BulkEntryReturn createInstance(Object[] v, ARServerUser ctx) {
        if (v == null) {
            return null;
        }
        // Only XML entry calls fill the entry result slot.
        BulkEntryReturn obj = ARTypeMgr.GetAt(v, new int[] {1, 0}) != null
            ? new XMLEntryReturn() : new BulkEntryReturn();
        // For v = {3, {document, statuses}} an XMLEntryReturn is filled; for v = {3, {null,
        // statuses}} a plain BulkEntryReturn is filled; both get index 3.
        obj.fromVariant(v, ctx);
        return obj;
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same status list object.
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("Entry Index", m_entryIndex)
            .append("Call Status", m_callStatus)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_entryIndex).append(m_callStatus).toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BulkEntryReturn)) {
            return false;
        }
        BulkEntryReturn rhs = (BulkEntryReturn) obj;
        return new EqualsBuilder()
            .append(m_entryIndex, rhs.m_entryIndex)
            .append(m_callStatus, rhs.m_callStatus)
            .isEquals();
    }
}
