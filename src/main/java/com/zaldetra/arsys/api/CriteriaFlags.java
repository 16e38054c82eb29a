/*
 * Keeps a fixed-length boolean array whose entries are set one index at a time or all at once, and
 * can fold it into a long bit mask. clone copies the array so that copies change independently,
 * while getParameters hands out the live array.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/** A fixed number of on/off parameters, addressed by index. */
public class CriteriaFlags implements Cloneable, Serializable {
    private static final long serialVersionUID = -3307215094405357766L;
    private boolean[] m_parameters;

    public CriteriaFlags(int size) {
        m_parameters = new boolean[size];
    }

    /** The flags themselves (not a copy). */
    public boolean[] getParameters() {
        return m_parameters;
    }

    public void setParameter(long index, boolean value) {
        // The long index is cast to int, and an index outside 0 to size-1 throws
        // ArrayIndexOutOfBoundsException.
        m_parameters[(int) index] = value;
    }

    /** Sets every parameter to value. */
    public void setAll(boolean value) {
        java.util.Arrays.fill(m_parameters, value);
    }

    /** The flags as a bit mask, bit i for parameter i. */
    public long toMask() {
        long mask = 0;
        for (int i = 0; i < m_parameters.length; i++) {
            if (m_parameters[i]) {
                // For {true, false, true} the mask is 1 | 4 = 5. Java shifts a long by i mod 64,
                // so bits stay distinct only for up to 64 parameters.
                mask |= 1L << i;
            }
        }
        return mask;
    }

    public Object clone() throws CloneNotSupportedException {
        CriteriaFlags copy = (CriteriaFlags) super.clone();
        // Without this copy the clone would share the array, and setParameter on one would change
        // both.
        copy.m_parameters = m_parameters.clone();
        return copy;
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Parameters", m_parameters)
                .toString();
    }

    public int hashCode() {
        // HashCodeBuilder and EqualsBuilder read the boolean array element by element, so flag
        // sets with the same values are equal and hash alike.
        return new HashCodeBuilder(17, 37).append(m_parameters).toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CriteriaFlags)) {
            return false;
        }
        return new EqualsBuilder().append(m_parameters, ((CriteriaFlags) obj).m_parameters).isEquals();
    }
}
