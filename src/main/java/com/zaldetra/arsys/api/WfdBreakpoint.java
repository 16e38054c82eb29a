/*
 * Carries one workflow debugger breakpoint as seven plain fields and converts it to and from a
 * seven-slot Object[] variant. toVariant and fromVariant must use the same slot order: id, filter,
 * schema, stage, action number, disabled flag, pass count. The boolean crosses the wire as an int,
 * and equals, hashCode and toString all cover the same seven fields.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A workflow debugger breakpoint.
 */
public class WfdBreakpoint implements Cloneable, Serializable {
    private static final long serialVersionUID = 968935817498390889L;

    private int m_id;
    private String m_filter;
    private String m_schema;
    private int m_stage;
    private int m_actionNum;
    private boolean m_disabled;
    private int m_passCount;

    /**
     * Leaves the strings null and the numbers zero, which suits filling the object later through
     * fromVariant.
     */
    public WfdBreakpoint() {
    }

    public WfdBreakpoint(int id, String filter, String schema, int stage, int actionNum, boolean disabled,
            int passCount) {
        m_id = id;
        m_filter = filter;
        m_schema = schema;
        m_stage = stage;
        m_actionNum = actionNum;
        m_disabled = disabled;
        m_passCount = passCount;
    }

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    public String getFilter() {
        return m_filter;
    }

    public void setFilter(String filter) {
        m_filter = filter;
    }

    public String getSchema() {
        return m_schema;
    }

    public void setSchema(String schema) {
        m_schema = schema;
    }

    public int getStage() {
        return m_stage;
    }

    public void setStage(int stage) {
        m_stage = stage;
    }

    public int getActionNum() {
        return m_actionNum;
    }

    public void setActionNum(int actionNum) {
        m_actionNum = actionNum;
    }

    public boolean isDisabled() {
        return m_disabled;
    }

    public void setDisabled(boolean disabled) {
        m_disabled = disabled;
    }

    public int getPassCount() {
        return m_passCount;
    }

    public void setPassCount(int passCount) {
        m_passCount = passCount;
    }

    /**
     * Slot order matters, since fromVariant reads by position; disabled becomes 1 or 0, so a
     * disabled breakpoint puts 1 in slot 5.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            Integer.valueOf(m_id),
            m_filter,
            m_schema,
            Integer.valueOf(m_stage),
            Integer.valueOf(m_actionNum),
            Integer.valueOf(m_disabled ? 1 : 0),
            Integer.valueOf(m_passCount)};
    }

    /**
     * Reads each slot through ARTypeMgr.GetAt in the order toVariant writes them.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_id = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0));
        m_filter = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1));
        m_schema = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 2));
        m_stage = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 3));
        m_actionNum = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 4));
        // Any non-zero int counts as disabled, so a slot holding 2 reads back as true, and
        // toVariant then writes it out again as 1.
        m_disabled = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 5)) != 0;
        m_passCount = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 6));
    }

    /**
     * A shallow copy is enough here, as every field is a primitive or an immutable String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("id", m_id)
            .append("filter", m_filter)
            .append("schema", m_schema)
            .append("stage", m_stage)
            .append("actionNum", m_actionNum)
            .append("disabled", m_disabled)
            .append("passCount", m_passCount)
            .toString();
    }

    /**
     * Mixes the same seven fields equals compares, keeping equal breakpoints in the same hash
     * bucket.
     */
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_id)
            .append(m_filter)
            .append(m_schema)
            .append(m_stage)
            .append(m_actionNum)
            .append(m_disabled)
            .append(m_passCount)
            .toHashCode();
    }

    /**
     * Compares all seven fields; strings are compared with equals, so two nulls match.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof WfdBreakpoint)) {
            return false;
        }
        WfdBreakpoint rhs = (WfdBreakpoint) obj;
        return new EqualsBuilder()
            .append(m_id, rhs.m_id)
            .append(m_filter, rhs.m_filter)
            .append(m_schema, rhs.m_schema)
            .append(m_stage, rhs.m_stage)
            .append(m_actionNum, rhs.m_actionNum)
            .append(m_disabled, rhs.m_disabled)
            .append(m_passCount, rhs.m_passCount)
            .isEquals();
    }
}
