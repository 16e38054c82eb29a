/*
 * Names an entry point with its type code and form, and converts it to and from a three-slot
 * variant of name, boxed type and form name. As there are no setters, the three-argument
 * constructor and fromVariant are the only ways to set the members. Equality, hash code and string
 * form cover the same three members.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * An entry point: its name, type and form.
 */
public class EntryPointInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 301897757238616697L;

    private String m_name;
    private int m_type;
    private String m_formName;

    public EntryPointInfo() {
    }

    public EntryPointInfo(String name, int type, String formName) {
        m_name = name;
        m_type = type;
        m_formName = formName;
    }

    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type;
    }

    public String getFormName() {
        return m_formName;
    }

    /**
     * The slot order here must match the reads in fromVariant: 0 name, 1 type, 2 form name.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            m_name,
            Integer.valueOf(m_type),
            m_formName};
    }

    /**
     * Overwrites all three members from slots 0 to 2, reading each slot through ARTypeMgr.GetAt
     * rather than by direct indexing.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_name = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        m_type = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1));
        m_formName = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 2));
    }

    /**
     * A shallow copy is complete, as the members are an int and two immutable Strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("name", m_name)
            .append("type", m_type)
            .append("formName", m_formName)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_name)
            .append(m_type)
            .append(m_formName)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EntryPointInfo)) {
            return false;
        }
        EntryPointInfo rhs = (EntryPointInfo) obj;
        return new EqualsBuilder()
            .append(m_name, rhs.m_name)
            .append(m_type, rhs.m_type)
            .append(m_formName, rhs.m_formName)
            .isEquals();
    }
}
