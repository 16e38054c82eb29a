/*
 * Holds a container owner's type code and name, both fixed at construction with no setters, and
 * turns them into the two-slot array {type, name}.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Owner of a container, as a container list is filtered by: the owner's type and name (a form
 * name for a form owner). Variant: { owner type, owner name }.
 */
public class ContainerOwner implements Cloneable, Serializable {
    private static final long serialVersionUID = -1271652874129350364L;

    private int m_type;
    private String m_ownerName;

    public ContainerOwner(int type, String ownerName) {
        m_type = type;
        m_ownerName = ownerName;
    }

    public int getType() {
        return m_type;
    }

    public String getOwnerName() {
        return m_ownerName;
    }

    Object toVariant(ARServerUser context) {
        // Type first, then name; the type is boxed as an Integer.
        return new Object[] { Integer.valueOf(m_type), m_ownerName };
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy, since both fields are immutable or primitive.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ContainerOwner)) {
            return false;
        }
        ContainerOwner rhs = (ContainerOwner) obj;
        // Both fields must match, and a null name equals only another null name.
        return new EqualsBuilder().append(m_type, rhs.m_type).append(m_ownerName, rhs.m_ownerName).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_type).append(m_ownerName).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Type", m_type)
                .append("Owner Name", m_ownerName).toString();
    }
}
