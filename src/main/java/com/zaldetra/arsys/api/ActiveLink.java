package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Workflow that runs in the client when its execute conditions occur on one of its forms. Its
 * actions are {@link ActiveLinkAction}s; the groups of its group list may run it.
 * <p>
 * Variant slots after {@link WorkflowObject}'s: 8 group list.
 */
public class ActiveLink extends WorkflowObject<ActiveLinkAction> {
    private static final long serialVersionUID = 2785413000932232815L;

    static final int GROUP_LIST_INDEX = 8;
    static final int PROPERTY_COUNT = 9;

    /** Object properties holding the sample server and form of the open-window actions. */
    static final int ACTION_SAMPLE_INFO_PROPERTY = 60016;
    static final int ELSE_SAMPLE_INFO_PROPERTY = 60017;

    private List<Integer> m_groupList;
    /** Sample info text taken out of the object properties, keyed by property id. */
    private java.util.Map<Integer, Value> m_openWindowSampleInfo = new java.util.TreeMap<Integer, Value>();

    public ActiveLink() {
        super(PROPERTY_COUNT);
    }

    public ActiveLink(String name) {
        this();
        setName(name);
    }

    public List<Integer> getGroupList() {
        return m_groupList;
    }

    public void setGroupList(List<Integer> groupList) {
        m_groupList = groupList;
        m_changeFlags.setParameter(GROUP_LIST_INDEX, true);
    }

    /** The open-window sample info of the action list (60016) or the else list (60017). */
    public String getOpenWindowSampleInfo(int propertyId) {
        Value v = m_openWindowSampleInfo.get(propertyId);
        return v == null ? null : v.valueToString();
    }

    /**
     * Moves the open-window sample info of one action list from the object properties into this
     * link, so the properties show only the caller's own.
     */
    void parseOpenWindowSampleInfo(int propertyId) {
        if (m_properties != null && m_properties.containsKey(propertyId)) {
            m_openWindowSampleInfo.put(propertyId, m_properties.remove(propertyId));
        }
    }

    /** Before a create or set: the sample info goes back into the object properties sent. */
    void preprocessInActiveLink() {
        if (m_openWindowSampleInfo.isEmpty()) {
            return;
        }
        if (m_properties == null) {
            m_properties = new ObjectPropertyMap();
        }
        m_properties.putAll(m_openWindowSampleInfo);
    }

    /**
     * After a create or set: the sample info leaves the object properties again, and a link
     * that was renamed takes its new name.
     */
    void postprocessInActiveLink(ARServerUser context) {
        parseOpenWindowSampleInfo(ACTION_SAMPLE_INFO_PROPERTY);
        parseOpenWindowSampleInfo(ELSE_SAMPLE_INFO_PROPERTY);
        if (m_newName != null) {
            m_name = m_newName;
            m_newName = null;
        }
    }

    /** After a create: the group list as the server keeps it, each group once, in id order. */
    void postprocessGroupListInActiveLink(ARServerUser context) {
        if (m_groupList != null) {
            m_groupList = new ArrayList<Integer>(new TreeSet<Integer>(m_groupList));
        }
    }

    Object getPropertyValue(int index) {
        return index == GROUP_LIST_INDEX ? m_groupList : super.getPropertyValue(index);
    }

    int variantLength() {
        return PROPERTY_COUNT + 1;
    }

    Object toVariant(ARServerUser context) {
        Object[] v = (Object[]) super.toVariant(context);
        v[GROUP_LIST_INDEX] = m_groupList == null ? null : m_groupList.toArray();
        return v;
    }

    void fromVariant(Object[] v, ARServerUser context) {
        if (v == null) {
            return;
        }
        super.fromVariant(v, context);
        Object[] groups = (Object[]) ARTypeMgr.GetAt(v, GROUP_LIST_INDEX);
        if (groups != null) {
            m_groupList = new ArrayList<Integer>(groups.length);
            for (Object g : groups) {
                m_groupList.add(ConversionUtil.getIntValue(g));
            }
        }
    }

    static ActiveLink createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        ActiveLink link = ARTypeMgr.getInstance().NewObject(ActiveLink.class, context);
        link.fromVariant(v, context);
        return link;
    }

    public Object clone() throws CloneNotSupportedException {
        ActiveLink copy = (ActiveLink) super.clone();
        if (m_groupList != null) {
            copy.m_groupList = new ArrayList<Integer>(m_groupList);
        }
        copy.m_openWindowSampleInfo = new java.util.TreeMap<Integer, Value>(m_openWindowSampleInfo);
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ActiveLink)) {
            return false;
        }
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(m_groupList, ((ActiveLink) obj).m_groupList).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_groupList).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Group List", m_groupList).toString();
    }
}
