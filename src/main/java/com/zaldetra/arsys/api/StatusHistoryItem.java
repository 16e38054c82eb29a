package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Status history item. It just keeps the user
 * name and the time when this change is made. There is no validation
 * for the user name.
 * 
 */

public class StatusHistoryItem implements Cloneable, Serializable {

    private static final long serialVersionUID = -3435101468632131906L;
	
    String       m_user;
    Timestamp    m_timestamp;

    /**
     * Construct a status history item with given user name and timestamp
     * 
     * @param user
     *            Name of the user
     * @param timestamp
     *            Time when the user changes the status
     */
    public StatusHistoryItem(String user, Timestamp timestamp) {
        m_user = user;
        m_timestamp = timestamp;
    }

    /**
     * INTERNAL USE ONLY.
     * Construct a status history item with given user name and timestamp in Java long type
     * 
     */
    StatusHistoryItem(String user, long timestamp) {
        m_user = user;
        m_timestamp = new Timestamp(timestamp);
    }

    /**
     * User name of this status history item
     * 
     * @return Name of the user
     */
    public String getUser() {
        return m_user;
    }

    /**
     * Timestamp in this status history itme
     * @return the data and time when this item is added
     */
    public Timestamp getTimestamp() {
        return m_timestamp;
    }

    /**
     * INTERNAL USE ONLY.
     * @return long value of timestamp
     */
    long getTimestampAsLong() {
        return m_timestamp.getValue();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("User", m_user).append("Timestamp",
            m_timestamp).toString();
    }
    
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_user)
                .append(m_timestamp).toHashCode();
    }

    public boolean equals(Object obj) {
        
        if (!(obj instanceof StatusHistoryItem)) {
          return false;
        }
    
        if (this == obj) {
          return true;
        }
    
        StatusHistoryItem rhs = (StatusHistoryItem) obj;
        return new EqualsBuilder()
            .append(m_user, rhs.m_user)
            .append(m_timestamp, rhs.m_timestamp)
            .isEquals();
    }

    public Object clone() throws CloneNotSupportedException {
        StatusHistoryItem result = (StatusHistoryItem)super.clone();
        if (m_timestamp != null) {
            result.m_timestamp = (Timestamp) m_timestamp.clone();
        }
        return result;
    }

}
