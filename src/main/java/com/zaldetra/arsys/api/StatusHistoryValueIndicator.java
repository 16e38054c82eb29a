package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * This class represents accessing specification for a selected status
 * history item, which contains either user name or status change time.
 * <p>
 * For Status History Item of user type, the mem1 is AR_STAT_HISTORY_USER,
 * then the user name is the value of enum1 of the status history item.<br>
 * For status history item of time type, the mem1 is AR_STAT_HISTORY_TIME,
 * then the timestamp is the value of enum1 of the status history item.
 * 
 */

@ARStructTypeInfo(Name = "ARStatHistoryValue", NumberOfMembers = 2)
public class StatusHistoryValueIndicator implements Cloneable, Serializable {
	private static final long serialVersionUID = 8907437897161645859L;

	/**
     * Accessing index of the selected status history item.
     */
    @ARStructMemTypeInfo(Name = "enumVal", Offset = 0)
    private int                         m_value;
    
    /**
     * AR_STAT_HISTORY_USER (1) or AR_STAT_HISTORY_TIME (2)
     */
    @ARStructMemTypeInfo(Name = "userOrTime", Offset = 1)
    private int                         m_type;
    
    /*
     * Internal used in Qualification.
     */
    private IQuerySource                m_source;
    
    public StatusHistoryValueIndicator() {
    }

    /**
     * Constructs a status history value indicator with given index type
     * (user-type or time-type) and index. The first status history value
     * is 0. Negative index means to select a status history value from
     * the end of the status history value of the field.
     * <p>
     * For example if index is 0, then it is the first status history item.<br>
     * If index is -1, then it is the last status history item.<br>
     * If index is -2, then it is the 2nd last status history item.
     * 
     * @param user is the indicator for user type (of time type)
     * @param index is the accessing index of the field status history value.
     */
    public StatusHistoryValueIndicator(boolean user, int index) {
        if (user)
            m_type = 1;
        else
            m_type = 2;
        m_value = index;
        m_source = null;
    }

    public StatusHistoryValueIndicator(boolean user, int index, IQuerySource source) {
        if (user)
            m_type = 1;
        else
            m_type = 2;
        m_value = index;
        m_source = source;
    }
    
    /**
     * INTERNAL USE ONLY.
     * 
     * @param type is AR_STAT_HISTORY_USER or AR_STAT_HISTORY_TIME as in ARDefine.h
     * @param value is the accessing index
     */
    StatusHistoryValueIndicator(int type, int value) {
        m_type = type;
        m_value = value;
        m_source = null;
    }
    
    /**
     * INTERNAL USE ONLY.
     * 
     * @param type is AR_STAT_HISTORY_USER or AR_STAT_HISTORY_TIME as in ARDefine.h
     * @param value is the accessing index
     * @param source is source schema
     */
    StatusHistoryValueIndicator(int type, int value, IQuerySource source) {
        m_type = type;
        m_value = value;
        m_source = source;
    }
    
    /**
     * Checks whether the status history value indicator is for
     * user name or status change timestamp.
     * 
     * @return true
     *            if the status history value indicator is for user
     *            name. false if it is for timestamp.
     */
    public boolean isUser() {
        return m_type == 1;
    }

    /**
     * Checks whether the status history value indicator is for
     * user name or status change timestamp.
     * 
     * @return true
     *            if the status history value indicator is for status
     *            change timestamp. false if it is for user name.
     */
    public boolean isTime() {
        return m_type == 2;
    }

    /**
     * Gets status history value indicator.
     * 
     * @return Status history value indicator.
     */
    public int getEnumValue() {
        return m_value;
    }

    /**
     * INTERNAL USE ONLY.
     * 
     * Gets status history type (USER or time)
     * 
     * @return Status history type
     */
    public int getType() {
        return m_type;
    }

    /**
     * INTERNAL USE ONLY.
     * 
     * Gets the accessing index
     * 
     * @return accessing index
     */
    int getValue() {
        return m_value;
    }

    /**
     * INTERNAL USE ONLY.
     * 
     * Gets source schema if the condition node is for source schema of joining.
     * 
     * @return source schema
     */
    public IQuerySource getSourceSchema() {
        return m_source;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        
        if (!(obj instanceof StatusHistoryValueIndicator)) {
          return false;
        }
    
        if (this == obj) {
          return true;
        }
    
        StatusHistoryValueIndicator rhs = (StatusHistoryValueIndicator)obj;
        return new EqualsBuilder()
            .append(m_type, rhs.m_type)
            .append(m_value, rhs.m_value)
            .append(m_source, rhs.m_source)
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_type)
                .append(m_value).append(m_source).toHashCode();
    }

    public String toString() {

        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
                .append("Type", m_type)
            .append("Value", m_value).append("Source", m_source == null ? m_source : m_source.toStringShort()).toString();
    }
}
