/*
 * Carries a field's data type code and converts it to and from a two-slot variant array.
 * createInstance chooses the concrete class from that variant, creates it through the type
 * manager, and then fills it with fromVariant. Equality, hashing and toString use only the data
 * type code.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * The limits of a field's values. Variant: {Integer data type code, limit struct}; the base class
 * carries no struct (null), a {@link ViewFieldLimit} its one-member struct.
 */
public class FieldLimit implements Cloneable, Serializable {
    private static final long serialVersionUID = 4329713640549133227L;
    private int m_dataType;

    public FieldLimit() {
    }

    public FieldLimit(int dataType) {
        m_dataType = dataType;
    }

    public int getDataType() {
        return m_dataType;
    }

    /**
     * Slot 1 is null because this base class has no limit struct to send.
     */
    Object toVariant(ARServerUser context) {
        return new Object[] { Integer.valueOf(m_dataType), null };
    }

    void fromVariant(Object[] v, ARServerUser context) {
        // Only slot 0 is read here, through GetAt.
        m_dataType = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0));
    }

    static FieldLimit createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        // v[1] is read directly, so v needs at least two slots. A null struct selects the plain
        // class, and any non-null struct selects ViewFieldLimit. For example, {4, null} gives a
        // FieldLimit with data type 4.
        Class<? extends FieldLimit> clazz = v[1] == null ? FieldLimit.class : ViewFieldLimit.class;
        FieldLimit limit = ARTypeMgr.getInstance().NewObject(clazz, context);
        limit.fromVariant(v, context);
        return limit;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FieldLimit)) {
            return false;
        }
        return new EqualsBuilder().append(m_dataType, ((FieldLimit) obj).m_dataType).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_dataType).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Data Type", m_dataType)
                .toString();
    }
}
