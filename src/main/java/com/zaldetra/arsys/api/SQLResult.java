/*
 * Holds the rows an SQL command returned, each row a list of values, together with the total match
 * count. It converts them to and from a two-slot variant whose first slot is an array of rows. The
 * rows list is handed in and out directly, so the caller and this object share it.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows returned by an SQL command, each a list of values, and the total number of matches.
 */
public class SQLResult implements Cloneable, Serializable {
    private static final long serialVersionUID = 2871660043518867301L;

    private List<List<Value>> m_contents;
    private int m_totalMatches;

    public SQLResult() {
    }

    public SQLResult(List<List<Value>> contents, int totalMatches) {
        m_contents = contents;
        m_totalMatches = totalMatches;
    }

    public List<List<Value>> getContents() {
        return m_contents;
    }

    public int getTotalMatches() {
        return m_totalMatches;
    }

    Object toVariant(ARServerUser ctx) {
        // With null contents the rows slot is null, and fromVariant turns that back into null
        // contents; an empty list gives an empty array instead. Example: two rows of three values
        // give {[row0, row1], total}, with each row converted by ObjectListToVariant.
        Object[] rows = null;
        if (m_contents != null) {
            rows = new Object[m_contents.size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = ARTypeMgr.getInstance().ObjectListToVariant(m_contents.get(i), ctx);
            }
        }
        return new Object[] {rows, Integer.valueOf(m_totalMatches)};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        Object rows = ARTypeMgr.GetAt(v, 0);
        // Reset first, so that a variant without rows leaves null contents rather than the rows
        // held before.
        m_contents = null;
        if (rows != null) {
            int n = ARTypeMgr.GetArrayLength(rows);
            m_contents = new ArrayList<List<Value>>(n);
            for (int i = 0; i < n; i++) {
                m_contents.add(ARTypeMgr.getInstance().ObjectListFromVariant(Value.class,
                    ARTypeMgr.GetAt(rows, i), ctx));
            }
        }
        m_totalMatches = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1));
    }

    /**
     * Object.clone copies the field references, so the copy shares the rows list and its values
     * with this result.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("contents", m_contents)
            .append("totalMatches", m_totalMatches)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_contents).append(m_totalMatches).toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SQLResult)) {
            return false;
        }
        SQLResult rhs = (SQLResult) obj;
        return new EqualsBuilder()
            .append(m_contents, rhs.m_contents)
            .append(m_totalMatches, rhs.m_totalMatches)
            .isEquals();
    }
}
