/*
 * Holds a name pattern and a change time that narrow a list of checkpoints, and converts them to
 * and from the two-slot array {name match, changed since}. toVariant and fromVariant use the same
 * slot order, so the two must change together.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Limits a checkpoint list to checkpoints whose name matches, changed since a time.
 */
public class CheckpointFilter implements Cloneable, Serializable {
    private static final long serialVersionUID = 8498550747989168992L;

    private String m_nameMatch;
    /**
     * 0 is the default, and fromVariant also stores 0 when the time slot is null.
     */
    private long m_changedSince;

    public CheckpointFilter() {
    }

    public CheckpointFilter(String nameMatch, long changedSince) {
        m_nameMatch = nameMatch;
        m_changedSince = changedSince;
    }

    public String getNameMatch() {
        return m_nameMatch;
    }

    public void setNameMatch(String nameMatch) {
        m_nameMatch = nameMatch;
    }

    public long getChangedSince() {
        return m_changedSince;
    }

    public void setChangedSince(long changedSince) {
        m_changedSince = changedSince;
    }

    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            m_nameMatch,
            Long.valueOf(m_changedSince)};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        m_nameMatch = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        // Any Number is accepted, e.g. an Integer 1700 gives 1700L. Because slot 1 is read by
        // direct index, v must have at least two slots.
        m_changedSince = v[1] == null ? 0L : ((Number) v[1]).longValue();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since one field is an immutable String and the other is
        // primitive.
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("nameMatch", m_nameMatch)
            .append("changedSince", m_changedSince)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_nameMatch)
            .append(m_changedSince)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CheckpointFilter)) {
            return false;
        }
        CheckpointFilter rhs = (CheckpointFilter) obj;
        return new EqualsBuilder()
            .append(m_nameMatch, rhs.m_nameMatch)
            .append(m_changedSince, rhs.m_changedSince)
            .isEquals();
    }
}
