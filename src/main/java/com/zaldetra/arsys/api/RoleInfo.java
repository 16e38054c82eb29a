/*
 * Holds a role's id and name, which are set only by the constructor or by fromVariant since there
 * are no setters. It converts them to and from a two-slot {id, name} variant.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * An application role: its id and name.
 */
public class RoleInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 7130209425175165630L;

    private int m_id;
    private String m_name;

    public RoleInfo() {
    }

    public RoleInfo(int id, String name) {
        m_id = id;
        m_name = name;
    }

    public int getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            Integer.valueOf(m_id),
            m_name};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        // Reads the slots by position through GetAt, id first and then name, matching the order
        // toVariant writes.
        m_id = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0));
        m_name = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1));
    }

    /**
     * A shallow copy is enough here, because the fields are an int and an immutable String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("id", m_id)
            .append("name", m_name)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_id)
            .append(m_name)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RoleInfo)) {
            return false;
        }
        RoleInfo rhs = (RoleInfo) obj;
        // Two roles are equal when both id and name match. hashCode uses the same two fields, so
        // equal roles hash alike.
        return new EqualsBuilder()
            .append(m_id, rhs.m_id)
            .append(m_name, rhs.m_name)
            .isEquals();
    }
}
