/*
 * Carries the mapping type of a field and converts it to and from a two-slot variant {type,
 * struct}. createInstance reads the type from slot 0 and picks ViewFieldMapping for VIEW and
 * FieldMapping for anything else. It creates the object through the type manager and fills it with
 * fromVariant. The constructor derives the starting type from the runtime class. Equality and
 * hashing use only the mapping type.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Where a field's data lives. Variant: {Integer mapping type, mapping struct}; the base class is a
 * field of a regular form (type 1, no struct), type 3 a {@link ViewFieldMapping}.
 */
public class FieldMapping implements Cloneable, Serializable {
    private static final long serialVersionUID = -2120264416960924567L;
    static final int REGULAR = 1;
    static final int VIEW = 3;

    private int m_mappingType;

    public FieldMapping() {
        // ViewFieldMapping also runs this constructor, so the instanceof check lets this one
        // constructor give a plain mapping REGULAR (1) and a view mapping VIEW (3).
        m_mappingType = this instanceof ViewFieldMapping ? VIEW : REGULAR;
    }

    public int getMappingType() {
        return m_mappingType;
    }

    Object toVariant(ARServerUser context) {
        // The struct slot is null because a regular mapping has no struct.
        return new Object[] { Integer.valueOf(m_mappingType), null };
    }

    void fromVariant(Object[] v, ARServerUser context) {
        m_mappingType = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0));
    }

    static FieldMapping createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        // v[0] is read directly here, while fromVariant reads it through GetAt. For example, {3,
        // struct} yields a ViewFieldMapping, while {2, null} yields a plain FieldMapping whose
        // type is then read back as 2.
        int type = ConversionUtil.getIntValue(v[0]);
        Class<? extends FieldMapping> clazz = type == VIEW ? ViewFieldMapping.class : FieldMapping.class;
        FieldMapping mapping = ARTypeMgr.getInstance().NewObject(clazz, context);
        mapping.fromVariant(v, context);
        return mapping;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FieldMapping)) {
            return false;
        }
        return new EqualsBuilder().append(m_mappingType, ((FieldMapping) obj).m_mappingType).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_mappingType).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
                .append("Mapping Type", m_mappingType).toString();
    }
}
