/*
 * Records where the workflow debugger stopped: stage, form, filter, action number and whether it
 * was an else action. The values are fixed by the constructor or by fromVariant, since no setters
 * exist, and they cross the wire as a five-slot Object[]. Its slot order differs from
 * WfdBreakpoint's, with stage first and schema before filter.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Where the workflow debugger stopped.
 */
public class WfdDebugLocation implements Cloneable, Serializable {
    private static final long serialVersionUID = 5296614540101907710L;

    private int m_stage;
    private String m_schema;
    private String m_filter;
    private int m_actionNum;
    private boolean m_elseAction;

    public WfdDebugLocation() {
    }

    public WfdDebugLocation(int stage, String schema, String filter, int actionNum, boolean elseAction) {
        m_stage = stage;
        m_schema = schema;
        m_filter = filter;
        m_actionNum = actionNum;
        m_elseAction = elseAction;
    }

    public int getStage() {
        return m_stage;
    }

    public String getSchema() {
        return m_schema;
    }

    public String getFilter() {
        return m_filter;
    }

    public int getActionNum() {
        return m_actionNum;
    }

    public boolean isElseAction() {
        return m_elseAction;
    }

    /**
     * The else flag travels as 1 or 0 in slot 4; fromVariant must read slots in this same order.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            Integer.valueOf(m_stage),
            m_schema,
            m_filter,
            Integer.valueOf(m_actionNum),
            Integer.valueOf(m_elseAction ? 1 : 0)};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        m_stage = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0));
        m_schema = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1));
        m_filter = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 2));
        m_actionNum = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 3));
        // Any non-zero value means an else action.
        m_elseAction = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 4)) != 0;
    }

    /**
     * A shallow copy already gives an independent location, since the fields are primitives or
     * Strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("stage", m_stage)
            .append("schema", m_schema)
            .append("filter", m_filter)
            .append("actionNum", m_actionNum)
            .append("elseAction", m_elseAction)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_stage)
            .append(m_schema)
            .append(m_filter)
            .append(m_actionNum)
            .append(m_elseAction)
            .toHashCode();
    }

    /**
     * Compares the same five fields that hashCode mixes.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof WfdDebugLocation)) {
            return false;
        }
        WfdDebugLocation rhs = (WfdDebugLocation) obj;
        return new EqualsBuilder()
            .append(m_stage, rhs.m_stage)
            .append(m_schema, rhs.m_schema)
            .append(m_filter, rhs.m_filter)
            .append(m_actionNum, rhs.m_actionNum)
            .append(m_elseAction, rhs.m_elseAction)
            .isEquals();
    }
}
