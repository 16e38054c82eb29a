/*
 * Holds one entry of a container list, a name key and a type code, built by createInstance from
 * the two-slot array {name, type}. The no-argument constructor is package-private, so outside code
 * creates instances only through the two-argument constructor. There are no setters, so neither
 * field changes after creation.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * One container of a container list: its name (the key) and its type. Variant: { name, type }.
 */
public class ContainerListInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 2270343640962263702L;

    private String m_key;
    private int m_type;

    ContainerListInfo() {
    }

    public ContainerListInfo(String key, int type) {
        m_key = key;
        m_type = type;
    }

    public String getKey() {
        return m_key;
    }

    public int getType() {
        return m_type;
    }

    static ContainerListInfo createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        ContainerListInfo info = ARTypeMgr.getInstance().NewObject(ContainerListInfo.class, context);
        // Fields are written directly, since the class has no setters; slot 0 gives the key and
        // slot 1 the type.
        info.m_key = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        info.m_type = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1));
        return info;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy suffices, since the fields are a String and an int.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ContainerListInfo)) {
            return false;
        }
        ContainerListInfo rhs = (ContainerListInfo) obj;
        // Two entries are equal only when both key and type match, e.g. the same name with types 1
        // and 5 is not equal.
        return new EqualsBuilder().append(m_key, rhs.m_key).append(m_type, rhs.m_type).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_key).append(m_type).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Key", m_key)
                .append("Type", m_type).toString();
    }
}
