/*
 * Pairs an int status with a String output and converts both to and from a two-slot Object[]
 * variant, status first. The class has getters only, so values come from the constructor or
 * fromVariant.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * The status and output of an executed process.
 */
public class ProcessResult implements Cloneable, Serializable {
    private static final long serialVersionUID = 6822804649941572631L;

    private int m_status;
    private String m_output;

    public ProcessResult() {
    }

    public ProcessResult(int status, String output) {
        m_status = status;
        m_output = output;
    }

    public int getStatus() {
        return m_status;
    }

    public String getOutput() {
        return m_output;
    }

    /**
     * The status is boxed with Integer.valueOf and the output is stored as it is, so a null output
     * gives a null slot 1.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            Integer.valueOf(m_status),
            m_output};
    }

    /**
     * Reads slot 0 as the status and slot 1 as the output, the same order toVariant writes, and
     * overwrites both fields.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_status = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0));
        m_output = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("status", m_status)
            .append("output", m_output)
            .toString();
    }

    /**
     * Built from the same two fields equals compares, so results that are equal also hash alike.
     */
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_status)
            .append(m_output)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ProcessResult)) {
            return false;
        }
        ProcessResult rhs = (ProcessResult) obj;
        return new EqualsBuilder()
            .append(m_status, rhs.m_status)
            .append(m_output, rhs.m_output)
            .isEquals();
    }
}
