/*
 * Holds three timestamps for one object type: when its objects were last created, changed and
 * deleted. It converts them to and from a positional Object[] variant through ARTypeMgr, always in
 * the slot order 0 create, 1 change, 2 delete, in both directions. equals, hashCode and toString
 * all cover the same three fields.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * When objects of one type were last created, changed and deleted.
 */
public class ObjectOperationTimes implements Cloneable, Serializable {
    private static final long serialVersionUID = 4608764906535750308L;

    /**
     * Any of the three may be null; the no-argument constructor leaves all of them null until
     * fromVariant fills them.
     */
    private Timestamp m_createTime;
    private Timestamp m_changeTime;
    private Timestamp m_deleteTime;

    public ObjectOperationTimes() {
    }

    public ObjectOperationTimes(Timestamp createTime, Timestamp changeTime, Timestamp deleteTime) {
        m_createTime = createTime;
        m_changeTime = changeTime;
        m_deleteTime = deleteTime;
    }

    public Timestamp getCreateTime() {
        return m_createTime;
    }

    public Timestamp getChangeTime() {
        return m_changeTime;
    }

    public Timestamp getDeleteTime() {
        return m_deleteTime;
    }

    /**
     * Each slot goes through ARTypeMgr.ObjectToVariant with the same context, in the order
     * fromVariant reads them back, so a value written here round-trips field for field.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            ARTypeMgr.getInstance().ObjectToVariant(m_createTime, ctx),
            ARTypeMgr.getInstance().ObjectToVariant(m_changeTime, ctx),
            ARTypeMgr.getInstance().ObjectToVariant(m_deleteTime, ctx)};
    }

    /**
     * Reads each slot by position through ARTypeMgr.GetAt and converts it to Timestamp; all three
     * fields are overwritten, so nothing of the previous state survives the call.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_createTime = ARTypeMgr.getInstance().ObjectFromVariant(Timestamp.class,
            ARTypeMgr.GetAt(v, 0), ctx);
        m_changeTime = ARTypeMgr.getInstance().ObjectFromVariant(Timestamp.class,
            ARTypeMgr.GetAt(v, 1), ctx);
        m_deleteTime = ARTypeMgr.getInstance().ObjectFromVariant(Timestamp.class,
            ARTypeMgr.GetAt(v, 2), ctx);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("createTime", m_createTime)
            .append("changeTime", m_changeTime)
            .append("deleteTime", m_deleteTime)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_createTime)
            .append(m_changeTime)
            .append(m_deleteTime)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectOperationTimes)) {
            return false;
        }
        ObjectOperationTimes rhs = (ObjectOperationTimes) obj;
        return new EqualsBuilder()
            .append(m_createTime, rhs.m_createTime)
            .append(m_changeTime, rhs.m_changeTime)
            .append(m_deleteTime, rhs.m_deleteTime)
            .isEquals();
    }
}
