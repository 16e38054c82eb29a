/*
 * Wraps a count of seconds, with equality, hashing and the text form all based on that number.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

import java.io.Serializable;

/** A point in time, in seconds since 1970-01-01 00:00 UTC. */
public class Timestamp implements Cloneable, Serializable {
    private static final long serialVersionUID = -1706372526633312475L;
    private long m_value;

    /** The current time. */
    public Timestamp() {
        // Integer division drops the milliseconds: 1700000000999 ms becomes 1700000000 s.
        m_value = System.currentTimeMillis() / 1000L;
    }

    /**
     * Takes the value as given, and a negative value is not checked.
     */
    public Timestamp(long seconds) {
        m_value = seconds;
    }

    public long getValue() {
        return m_value;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Timestamp)) {
            return false;
        }
        return new EqualsBuilder().append(m_value, ((Timestamp) obj).m_value).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_value).toHashCode();
    }

    public String toString() {
        // Gives the raw seconds, such as "1700000000", not a formatted time.
        return Long.toString(m_value);
    }
}
