/*
 * Holds a user name with two Timestamps and converts them to and from a three-slot variant: name,
 * connect time, last access. The Timestamps go through ARTypeMgr's object conversion, while the
 * name is read through ConversionUtil. There are no setters, so after construction only
 * fromVariant changes the values.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A user known to the server, with its connect and last access times.
 */
public class UserInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 5392556346772182526L;

    private String m_userName;
    private Timestamp m_connectTime;
    private Timestamp m_lastAccess;

    public UserInfo() {
    }

    /**
     * Keeps the given Timestamps without copying them, and accepts null for any of the values.
     */
    public UserInfo(String userName, Timestamp connectTime, Timestamp lastAccess) {
        m_userName = userName;
        m_connectTime = connectTime;
        m_lastAccess = lastAccess;
    }

    public String getUserName() {
        return m_userName;
    }

    public Timestamp getConnectTime() {
        return m_connectTime;
    }

    public Timestamp getLastAccess() {
        return m_lastAccess;
    }

    Object toVariant(ARServerUser ctx) {
        // The slot order must match fromVariant, which reads the same three positions.
        return new Object[] {
            m_userName,
            ARTypeMgr.getInstance().ObjectToVariant(m_connectTime, ctx),
            ARTypeMgr.getInstance().ObjectToVariant(m_lastAccess, ctx)};
    }

    /**
     * Replaces every field, even on an instance that already holds values.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_userName = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        m_connectTime = ARTypeMgr.getInstance().ObjectFromVariant(Timestamp.class,
            ARTypeMgr.GetAt(v, 1), ctx);
        m_lastAccess = ARTypeMgr.getInstance().ObjectFromVariant(Timestamp.class,
            ARTypeMgr.GetAt(v, 2), ctx);
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the original's Timestamp objects, which have no setters.
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("userName", m_userName)
            .append("connectTime", m_connectTime)
            .append("lastAccess", m_lastAccess)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_userName)
            .append(m_connectTime)
            .append(m_lastAccess)
            .toHashCode();
    }

    /**
     * Compares the Timestamps with their own equals, so two users match when the name and both
     * second counts match.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof UserInfo)) {
            return false;
        }
        UserInfo rhs = (UserInfo) obj;
        return new EqualsBuilder()
            .append(m_userName, rhs.m_userName)
            .append(m_connectTime, rhs.m_connectTime)
            .append(m_lastAccess, rhs.m_lastAccess)
            .isEquals();
    }
}
