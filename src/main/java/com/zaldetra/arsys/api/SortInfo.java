/*
 * Holds a field id and sort order pair, with the ARStructTypeInfo and ARStructMemTypeInfo
 * annotations naming the struct and each member's position in it (fieldId at 0, sortOrder at 1).
 * Neither value has a setter, so both stay as built, and equality, hashing and the text form all
 * use the pair.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/** A sort of entries: the field and the order (1 ascending, 2 descending). */
@ARStructTypeInfo(Name = "ARSortStruct", NumberOfMembers = 2)
public class SortInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 152637682179359109L;

    @ARStructMemTypeInfo(Name = "fieldId", Offset = 0)
    private int m_fieldId;

    @ARStructMemTypeInfo(Name = "sortOrder", Offset = 1)
    private int m_sortOrder;

    /**
     * Leaves both values 0; it is package-private, so only code in this package can build an empty
     * one.
     */
    SortInfo() {
    }

    public SortInfo(int fieldId, int sortOrder) {
        m_fieldId = fieldId;
        m_sortOrder = sortOrder;
    }

    public int getFieldId() {
        return m_fieldId;
    }

    public int getSortOrder() {
        return m_sortOrder;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SortInfo)) {
            return false;
        }
        SortInfo rhs = (SortInfo) obj;
        // Equal only when both the field id and the order match; for example (7, 1) and (7, 2)
        // differ.
        return new EqualsBuilder().append(m_fieldId, rhs.m_fieldId).append(m_sortOrder, rhs.m_sortOrder).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_fieldId).append(m_sortOrder).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("FieldId", m_fieldId).append("SortOrder", m_sortOrder).toString();
    }
}
