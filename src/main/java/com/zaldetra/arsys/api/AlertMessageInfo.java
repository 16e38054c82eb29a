/*
 * Holds the nine parts of one alert as plain fields and carries them to and from a positional
 * Object array, the variant form. toVariant writes the fields in a fixed order and fromVariant
 * reads them back from the same indexes, so the two must change together. clone, toString,
 * hashCode and equals each take all nine fields into account. The setters make the object mutable,
 * so changing a field of an instance held in a hash set changes its hash code.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A decoded alert message.
 */
public class AlertMessageInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 6214173954618372108L;

    private int m_timestamp;
    private int m_sourceType;
    private int m_priority;
    private String m_alertText;
    private String m_sourceTag;
    private String m_serverName;
    private String m_serverAddress;
    private String m_formName;
    private String m_objectId;

    /**
     * Leaves the ints at 0 and the strings at null until setters or fromVariant fill them.
     */
    public AlertMessageInfo() {
    }

    public AlertMessageInfo(int timestamp, int sourceType, int priority, String alertText, String sourceTag,
            String serverName, String serverAddress, String formName, String objectId) {
        m_timestamp = timestamp;
        m_sourceType = sourceType;
        m_priority = priority;
        m_alertText = alertText;
        m_sourceTag = sourceTag;
        m_serverName = serverName;
        m_serverAddress = serverAddress;
        m_formName = formName;
        m_objectId = objectId;
    }

    public int getTimestamp() {
        return m_timestamp;
    }

    public void setTimestamp(int timestamp) {
        m_timestamp = timestamp;
    }

    public int getSourceType() {
        return m_sourceType;
    }

    public void setSourceType(int sourceType) {
        m_sourceType = sourceType;
    }

    public int getPriority() {
        return m_priority;
    }

    public void setPriority(int priority) {
        m_priority = priority;
    }

    public String getAlertText() {
        return m_alertText;
    }

    public void setAlertText(String alertText) {
        m_alertText = alertText;
    }

    public String getSourceTag() {
        return m_sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        m_sourceTag = sourceTag;
    }

    public String getServerName() {
        return m_serverName;
    }

    public void setServerName(String serverName) {
        m_serverName = serverName;
    }

    public String getServerAddress() {
        return m_serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        m_serverAddress = serverAddress;
    }

    public String getFormName() {
        return m_formName;
    }

    public void setFormName(String formName) {
        m_formName = formName;
    }

    public String getObjectId() {
        return m_objectId;
    }

    public void setObjectId(String objectId) {
        m_objectId = objectId;
    }

    /**
     * Slot order is timestamp, source type, priority, alert text, source tag, server name, server
     * address, form name, object id. Ints are boxed and strings pass through as they are;
     * fromVariant reads index 0 through 8 in this same order, so adding a field means shifting
     * both methods.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            Integer.valueOf(m_timestamp),
            Integer.valueOf(m_sourceType),
            Integer.valueOf(m_priority),
            m_alertText,
            m_sourceTag,
            m_serverName,
            m_serverAddress,
            m_formName,
            m_objectId};
    }

    /**
     * Each slot is fetched with ARTypeMgr.GetAt and converted by ConversionUtil, ints from slots 0
     * to 2 and strings from 3 to 8; every field is overwritten and none keeps its earlier value.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_timestamp = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0));
        m_sourceType = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1));
        m_priority = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 2));
        m_alertText = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 3));
        m_sourceTag = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 4));
        m_serverName = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 5));
        m_serverAddress = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 6));
        m_formName = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 7));
        m_objectId = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 8));
    }

    /**
     * A shallow copy is enough here, since every field is an int or an immutable String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("timestamp", m_timestamp)
            .append("sourceType", m_sourceType)
            .append("priority", m_priority)
            .append("alertText", m_alertText)
            .append("sourceTag", m_sourceTag)
            .append("serverName", m_serverName)
            .append("serverAddress", m_serverAddress)
            .append("formName", m_formName)
            .append("objectId", m_objectId)
            .toString();
    }

    /**
     * Starts at 17 and, for each field, multiplies the running total by 37 and adds that field's
     * hash, with a null string adding 0. After the first append the total is 17 * 37 + timestamp,
     * so a timestamp of 5 gives 634. The field list matches equals, which keeps equal objects at
     * equal hashes.
     */
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_timestamp)
            .append(m_sourceType)
            .append(m_priority)
            .append(m_alertText)
            .append(m_sourceTag)
            .append(m_serverName)
            .append(m_serverAddress)
            .append(m_formName)
            .append(m_objectId)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        // A null argument fails this instanceof test, so equals(null) returns false without
        // touching rhs.
        if (!(obj instanceof AlertMessageInfo)) {
            return false;
        }
        AlertMessageInfo rhs = (AlertMessageInfo) obj;
        return new EqualsBuilder()
            .append(m_timestamp, rhs.m_timestamp)
            .append(m_sourceType, rhs.m_sourceType)
            .append(m_priority, rhs.m_priority)
            .append(m_alertText, rhs.m_alertText)
            .append(m_sourceTag, rhs.m_sourceTag)
            .append(m_serverName, rhs.m_serverName)
            .append(m_serverAddress, rhs.m_serverAddress)
            .append(m_formName, rhs.m_formName)
            .append(m_objectId, rhs.m_objectId)
            .isEquals();
    }
}
