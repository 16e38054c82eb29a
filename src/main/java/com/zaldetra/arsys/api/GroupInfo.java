/*
 * Holds a group's id, name and type, and converts them to and from a three-slot variant in that
 * order. Reads go through GetAt by position, and the values pass through ConversionUtil to become
 * an int or a String. Equality and hashing use all three fields. A shallow clone is enough because
 * the fields are two ints and a String.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A group: its id, name and type.
 */
public class GroupInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 843123302442833046L;

    private int m_id;
    private String m_name;
    private int m_type;

    public GroupInfo() {
    }

    public GroupInfo(int id, String name, int type) {
        m_id = id;
        m_name = name;
        m_type = type;
    }

    public int getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type;
    }

    Object toVariant(ARServerUser ctx) {
        // The slots are ordered id, name, type. fromVariant reads the same positions, so the two
        // methods must change together.
        return new Object[] {
            Integer.valueOf(m_id),
            m_name,
            Integer.valueOf(m_type)};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        // For example, {5, "Support", 0} sets id 5, name "Support" and type 0.
        m_id = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0));
        m_name = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1));
        m_type = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 2));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("id", m_id)
            .append("name", m_name)
            .append("type", m_type)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_id)
            .append(m_name)
            .append(m_type)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof GroupInfo)) {
            return false;
        }
        GroupInfo rhs = (GroupInfo) obj;
        // All three fields must match; the group name is compared with null allowed on either
        // side.
        return new EqualsBuilder()
            .append(m_id, rhs.m_id)
            .append(m_name, rhs.m_name)
            .append(m_type, rhs.m_type)
            .isEquals();
    }
}
