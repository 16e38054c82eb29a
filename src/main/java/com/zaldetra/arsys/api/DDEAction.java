package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A DDE exchange with another application: service, topic and item. As an assignment it reads
 * the item's value. Its text form is {@code DDE(service;topic;item)}.
 */
@ARStructTypeInfo(Name = "ARDDEStruct", NumberOfMembers = 3)
public class DDEAction extends Action implements ActiveLinkAction, Cloneable, Serializable {
    private static final long serialVersionUID = -3072283526417744539L;

    private static final String PREFIX = "DDE(";

    @ARStructMemTypeInfo(Name = "serviceName", Offset = 0)
    private String m_serviceName;
    @ARStructMemTypeInfo(Name = "topic", Offset = 1)
    private String m_topic;
    @ARStructMemTypeInfo(Name = "item", Offset = 2)
    private String m_item;

    public DDEAction() {
    }

    public DDEAction(String serviceName, String topic, String item) {
        m_serviceName = serviceName;
        m_topic = topic;
        m_item = item;
    }

    /**
     * Reads the text form {@code DDE(service;topic;item)} (the prefix in any case, blanks around
     * the parts ignored). Returns null for any other text.
     */
    public static DDEAction parse(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (!t.regionMatches(true, 0, PREFIX, 0, PREFIX.length()) || !t.endsWith(")")) {
            return null;
        }
        String[] parts = t.substring(PREFIX.length(), t.length() - 1).split(";", -1);
        if (parts.length != 3) {
            return null;
        }
        return new DDEAction(parts[0].trim(), parts[1].trim(), parts[2].trim());
    }

    public String getServiceName() {
        return m_serviceName;
    }

    public void setServiceName(String serviceName) {
        m_serviceName = serviceName;
    }

    public String getTopic() {
        return m_topic;
    }

    public void setTopic(String topic) {
        m_topic = topic;
    }

    public String getItem() {
        return m_item;
    }

    public void setItem(String item) {
        m_item = item;
    }

    /** The text form that {@link #parse} reads. */
    public String format() {
        return PREFIX + m_serviceName + ";" + m_topic + ";" + m_item + ")";
    }

    /** Same as {@link #format()}; the assignment encoder calls it by this name. */
    public String toText() {
        return format();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DDEAction)) {
            return false;
        }
        DDEAction rhs = (DDEAction) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_serviceName, rhs.m_serviceName)
                .append(m_topic, rhs.m_topic).append(m_item, rhs.m_item).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_serviceName).append(m_topic)
                .append(m_item).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Service Name", m_serviceName).append("Topic", m_topic).append("Item", m_item).toString();
    }
}
