/*
 * Describes one request for a localized value by object name, message type and message number. Its
 * setters let an instance be built up step by step and reused. toVariant and fromVariant convert
 * it to and from the positional array { name, type, number }. equals and hashCode compare the same
 * three fields, so equal requests hash alike.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A request for a localized value: the object name, message type and number.
 */
public class LocalizedRequestInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 6877668265632969964L;

    private String m_name;
    private int m_messageType;
    private int m_messageNum;

    public LocalizedRequestInfo() {
    }

    public LocalizedRequestInfo(String name, int messageType, int messageNum) {
        m_name = name;
        m_messageType = messageType;
        m_messageNum = messageNum;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public int getMessageType() {
        return m_messageType;
    }

    public void setMessageType(int messageType) {
        m_messageType = messageType;
    }

    public int getMessageNum() {
        return m_messageNum;
    }

    public void setMessageNum(int messageNum) {
        m_messageNum = messageNum;
    }

    /**
     * The slot order is name, type, number, the same positions fromVariant reads. The two ints are
     * boxed as Integer, and the name goes out as is, including null.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            m_name,
            Integer.valueOf(m_messageType),
            Integer.valueOf(m_messageNum)};
    }

    /**
     * Refills this instance in place, overwriting all three fields from slots 0 to 2. The context
     * is not used for these plain values.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_name = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        m_messageType = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1));
        m_messageNum = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 2));
    }

    /**
     * A shallow copy is enough here, because the fields are an immutable String and two ints.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("name", m_name)
            .append("messageType", m_messageType)
            .append("messageNum", m_messageNum)
            .toString();
    }

    /**
     * Hashes the same fields in the same order that equals compares them, which keeps hashing
     * consistent with equality.
     */
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_name)
            .append(m_messageType)
            .append(m_messageNum)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LocalizedRequestInfo)) {
            return false;
        }
        LocalizedRequestInfo rhs = (LocalizedRequestInfo) obj;
        return new EqualsBuilder()
            .append(m_name, rhs.m_name)
            .append(m_messageType, rhs.m_messageType)
            .append(m_messageNum, rhs.m_messageNum)
            .isEquals();
    }
}
