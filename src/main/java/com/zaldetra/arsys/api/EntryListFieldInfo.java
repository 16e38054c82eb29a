/*
 * Describes one column of an entry list: a field id, a width and the separator text that follows
 * it. The ARStruct annotations tie each field to a member of the named struct by offset, and the
 * member count of 3 matches the three annotated fields. The class has no setters, and equality,
 * hash code and string form all cover the same three members.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/** A field shown in an entry list: its id, column width and the separator after it. */
@ARStructTypeInfo(Name = "AREntryListFieldStruct", NumberOfMembers = 3)
public class EntryListFieldInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 480306277883699497L;

    @ARStructMemTypeInfo(Name = "fieldId", Offset = 0)
    private int m_fieldId;

    @ARStructMemTypeInfo(Name = "columnWidth", Offset = 1)
    private int m_columnWidth;

    @ARStructMemTypeInfo(Name = "separator", Offset = 2)
    private String m_separator;

    /**
     * Leaves field id and width at 0 and the separator null.
     */
    EntryListFieldInfo() {
    }

    public EntryListFieldInfo(int fieldId, int columnWidth, String separator) {
        m_fieldId = fieldId;
        m_columnWidth = columnWidth;
        m_separator = separator;
    }

    public int getFieldId() {
        return m_fieldId;
    }

    public int getColumnWidth() {
        return m_columnWidth;
    }

    public String getSeparator() {
        return m_separator;
    }

    /**
     * A shallow copy is a full copy here, as the members are two ints and an immutable String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EntryListFieldInfo)) {
            return false;
        }
        EntryListFieldInfo rhs = (EntryListFieldInfo) obj;
        // The ints compare by value and the separator with a null-safe equals.
        return new EqualsBuilder().append(m_fieldId, rhs.m_fieldId).append(m_columnWidth, rhs.m_columnWidth).append(m_separator, rhs.m_separator).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_fieldId).append(m_columnWidth).append(m_separator).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("FieldId", m_fieldId).append("ColumnWidth", m_columnWidth).append("Separator", m_separator).toString();
    }
}
