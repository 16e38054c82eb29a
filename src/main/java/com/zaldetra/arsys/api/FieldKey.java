/*
 * Holds the identity of a field as a form name plus an integer field id. The annotations map these
 * onto a two-member struct. Equality and hashing combine both parts, so two keys match only when
 * the form name and the id both agree. toString takes its layout from the configured style.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/** Identifies a field: its form and its id. */
@ARStructTypeInfo(Name = "ARFieldKey", NumberOfMembers = 2)
public class FieldKey implements Cloneable, Serializable {
    private static final long serialVersionUID = 2803626434932180232L;

    /**
     * The Offset values give each member's position in the struct: the form name is member 0 and
     * the field id is member 1.
     */
    @ARStructMemTypeInfo(Name = "form", Offset = 0)
    private String m_formName;

    @ARStructMemTypeInfo(Name = "fieldId", Offset = 1)
    private int m_fieldId;

    public FieldKey() {
    }

    public FieldKey(String formName, int fieldId) {
        m_formName = formName;
        m_fieldId = fieldId;
    }

    public String getFormName() {
        return m_formName;
    }

    public int getFieldID() {
        return m_fieldId;
    }

    /**
     * A shallow copy is enough here because the only fields are a String and an int.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FieldKey)) {
            return false;
        }
        FieldKey rhs = (FieldKey) obj;
        return new EqualsBuilder().append(m_formName, rhs.m_formName).append(m_fieldId, rhs.m_fieldId).isEquals();
    }

    public int hashCode() {
        // Both parts feed the hash, the same two that equals compares, so keys that are equal
        // always hash alike.
        return new HashCodeBuilder(17, 37).append(m_formName).append(m_fieldId).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Form", m_formName)
                .append("Field Id", m_fieldId).toString();
    }
}
