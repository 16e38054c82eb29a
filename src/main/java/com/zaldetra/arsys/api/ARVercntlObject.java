/*
 * Holds the name and type code of a version-controlled object and converts it to and from a
 * two-slot variant {name, type} for ARTypeMgr. Because the class declares no createInstance,
 * ARTypeMgr builds it with the no-argument constructor and then calls fromVariant. Equality, hash
 * code and text all use both fields.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * An object under version control: its name and type.
 */
public class ARVercntlObject implements Cloneable, Serializable {
    private static final long serialVersionUID = 8147459296274140354L;

    private String m_name;
    private int m_type;

    public ARVercntlObject() {
    }

    public ARVercntlObject(String name, int type) {
        m_name = name;
        m_type = type;
    }

    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type;
    }

    /**
     * Slot 0 is the name and slot 1 is the type as an Integer; fromVariant reads the same order,
     * so the two methods must change together.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            m_name,
            Integer.valueOf(m_type)};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        m_name = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        m_type = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1));
    }

    /**
     * The copy is independent of the original, since its fields are only a String, which cannot
     * change, and an int.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("name", m_name)
            .append("type", m_type)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_name)
            .append(m_type)
            .toHashCode();
    }

    /**
     * The test uses instanceof, so an instance of a subclass equals this one when its name and
     * type match.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ARVercntlObject)) {
            return false;
        }
        ARVercntlObject rhs = (ARVercntlObject) obj;
        return new EqualsBuilder()
            .append(m_name, rhs.m_name)
            .append(m_type, rhs.m_type)
            .isEquals();
    }
}
