/*
 * Has getters only, so its three values (a name, an int overlay property and a group name) are set
 * by the constructor or by fromVariant. The variant is a three-slot Object[] in the order name,
 * property, group, written by toVariant and read back by fromVariant. equals, hashCode and
 * toString use the same three fields.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * The overlay an overlay call created: its name, overlay property and group.
 */
public class OverlayPropInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 1927213811401774423L;

    private String m_name;
    private int m_overlayProp;
    private String m_overlayGroup;

    public OverlayPropInfo() {
    }

    public OverlayPropInfo(String name, int overlayProp, String overlayGroup) {
        m_name = name;
        m_overlayProp = overlayProp;
        m_overlayGroup = overlayGroup;
    }

    public String getName() {
        return m_name;
    }

    public int getOverlayProp() {
        return m_overlayProp;
    }

    public String getOverlayGroup() {
        return m_overlayGroup;
    }

    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            m_name,
            Integer.valueOf(m_overlayProp),
            m_overlayGroup};
    }

    /**
     * Overwrites all three fields in place, reading slots through ARTypeMgr.GetAt; slot 1 goes
     * through ConversionUtil.getIntValue, so a boxed 2 there sets the overlay property to 2.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_name = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        m_overlayProp = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1));
        m_overlayGroup = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 2));
    }

    /**
     * The field-by-field copy from super.clone is complete here, since the fields are Strings and
     * an int.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("name", m_name)
            .append("overlayProp", m_overlayProp)
            .append("overlayGroup", m_overlayGroup)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_name)
            .append(m_overlayProp)
            .append(m_overlayGroup)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof OverlayPropInfo)) {
            return false;
        }
        OverlayPropInfo rhs = (OverlayPropInfo) obj;
        return new EqualsBuilder()
            .append(m_name, rhs.m_name)
            .append(m_overlayProp, rhs.m_overlayProp)
            .append(m_overlayGroup, rhs.m_overlayGroup)
            .isEquals();
    }
}
