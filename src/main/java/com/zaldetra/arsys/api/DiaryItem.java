/*
 * Holds one diary entry as three references fixed at construction, with no setters; DiaryListValue
 * builds these from its encoded string and reads them back through the getters. Equality, hash
 * code and the string form all use the same three fields, so two items with equal user, timestamp
 * and text are interchangeable as set members or map keys.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/** One diary entry: who wrote what, when. */
public class DiaryItem implements Cloneable, Serializable {
    private static final long serialVersionUID = 5533187425616206421L;
    private String m_user;
    private Timestamp m_timestamp;
    private String m_text;

    public DiaryItem(String user, Timestamp timestamp, String text) {
        m_user = user;
        m_timestamp = timestamp;
        m_text = text;
    }

    public String getUser() {
        return m_user;
    }

    public Timestamp getTimestamp() {
        return m_timestamp;
    }

    public String getText() {
        return m_text;
    }

    /**
     * Object.clone copies the fields shallowly, so the copy refers to the same Timestamp object as
     * the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DiaryItem)) {
            return false;
        }
        DiaryItem rhs = (DiaryItem) obj;
        return new EqualsBuilder().append(m_user, rhs.m_user).append(m_timestamp, rhs.m_timestamp)
                .append(m_text, rhs.m_text).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_user).append(m_timestamp).append(m_text).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("User", m_user)
                .append("Timestamp", m_timestamp).append("Text", m_text).toString();
    }
}
