package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Base of the named server objects that track their own changes. Each object has a fixed number
 * of properties; property i has change flag i and, after a get, the hash of its value in
 * hashValues[i]. A set sends only the properties whose flag is set.
 * <p>
 * Variant layout shared by the subclasses: 0 name, 1 new name, 2 owner, 3 help text,
 * 4 object properties; the subclass' own members follow from 5; the last slot holds the change
 * flags as a bit mask (bit i for property i), so that a set replaces only the changed parts.
 */
public abstract class ObjectBase implements IARPersistentObject, Cloneable, Serializable {
    private static final long serialVersionUID = 4411532879015245810L;

    /** Property indexes common to every object. */
    static final int NAME_INDEX = 0;
    static final int NEWNAME_INDEX = 1;
    static final int OWNER_INDEX = 2;
    static final int HELP_TEXT_INDEX = 3;
    static final int PROPERTIES_INDEX = 4;
    static final int BASE_PROPERTY_COUNT = 5;

    protected String m_name;
    protected String m_newName;
    protected String m_owner;
    protected String m_helpText;
    protected ObjectPropertyMap m_properties;

    protected ObjectPropertyFlags m_changeFlags;
    protected Integer[] hashValues;

    /**
     * @param propertyCount the number of change-tracked properties of the subclass, the common
     *            ones included
     */
    protected ObjectBase(int propertyCount) {
        m_changeFlags = new ObjectPropertyFlags(propertyCount);
        hashValues = new Integer[propertyCount];
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
        m_changeFlags.setParameter(NAME_INDEX, true);
    }

    public String getNewName() {
        return m_newName;
    }

    /** Renames the object on the next set; null keeps the name. */
    public void setNewName(String newName) {
        m_newName = newName;
        m_changeFlags.setParameter(NEWNAME_INDEX, newName != null);
    }

    public String getOwner() {
        return m_owner;
    }

    public void setOwner(String owner) {
        m_owner = owner;
        m_changeFlags.setParameter(OWNER_INDEX, true);
    }

    public String getHelpText() {
        return m_helpText;
    }

    public void setHelpText(String helpText) {
        m_helpText = helpText;
        m_changeFlags.setParameter(HELP_TEXT_INDEX, true);
    }

    public ObjectPropertyMap getProperties() {
        return m_properties;
    }

    public void setProperties(ObjectPropertyMap properties) {
        m_properties = properties;
        m_changeFlags.setParameter(PROPERTIES_INDEX, true);
    }

    ObjectPropertyFlags getChangeFlags() {
        return m_changeFlags;
    }

    /**
     * Value of property index, as compared between a get and a later set. Subclasses answer for
     * their own indexes and pass the others up.
     */
    Object getPropertyValue(int index) {
        switch (index) {
        case NAME_INDEX:
            return m_name;
        case NEWNAME_INDEX:
            return m_newName;
        case OWNER_INDEX:
            return m_owner;
        case HELP_TEXT_INDEX:
            return m_helpText;
        case PROPERTIES_INDEX:
            return m_properties;
        default:
            return null;
        }
    }

    private Integer hashOf(int index) {
        return new HashCodeBuilder(17, 37).append(getPropertyValue(index)).toHashCode();
    }

    /**
     * Keeps the hash of every property as the baseline for a later set. Properties the criteria
     * left out are null and hash as null, so they count as changed only once given a value.
     */
    void calculateHashCodeOnGet(ObjectBaseCriteria criteria) {
        for (int i = 0; i < hashValues.length; i++) {
            hashValues[i] = hashOf(i);
        }
    }

    /**
     * Sets the flag of every property whose hash differs from the baseline (or that has no
     * baseline), then makes the current hashes the baseline.
     */
    void calculateChangeFlagsOnSet() {
        boolean[] flags = m_changeFlags.getParameters();
        for (int i = 0; i < hashValues.length; i++) {
            Integer h = hashOf(i);
            if (!flags[i] && (hashValues[i] == null || !hashValues[i].equals(h))) {
                m_changeFlags.setParameter(i, true);
            }
            hashValues[i] = h;
        }
    }

    void resetChangeFlags() {
        m_changeFlags.setAll(false);
    }

    Object toVariant(ARServerUser context) {
        Object[] v = new Object[variantLength()];
        v[0] = m_name;
        v[1] = m_newName;
        v[2] = m_owner;
        v[3] = m_helpText;
        v[4] = ARTypeMgr.getInstance().ObjectToVariant(m_properties, context);
        v[v.length - 1] = Integer.valueOf((int) m_changeFlags.toMask());
        return v;
    }

    /** Length of this object's variant: the common slots, the subclass' own and the mask. */
    abstract int variantLength();

    void fromVariant(Object[] v, ARServerUser context) {
        if (v == null) {
            return;
        }
        m_name = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        m_newName = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1));
        m_owner = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 2));
        m_helpText = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 3));
        m_properties = ARTypeMgr.getInstance().ObjectFromVariant(ObjectPropertyMap.class, ARTypeMgr.GetAt(v, 4), context);
    }

    public Object clone() throws CloneNotSupportedException {
        ObjectBase copy = (ObjectBase) super.clone();
        copy.m_changeFlags = (ObjectPropertyFlags) m_changeFlags.clone();
        copy.hashValues = hashValues.clone();
        if (m_properties != null) {
            copy.m_properties = (ObjectPropertyMap) m_properties.clone();
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectBase)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ObjectBase rhs = (ObjectBase) obj;
        return new EqualsBuilder().append(m_name, rhs.m_name).append(m_newName, rhs.m_newName)
                .append(m_owner, rhs.m_owner).append(m_helpText, rhs.m_helpText)
                .append(m_properties, rhs.m_properties).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_name).append(m_newName).append(m_owner)
                .append(m_helpText).append(m_properties).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Name", m_name)
                .append("New Name", m_newName).append("Owner", m_owner).append("Help Text", m_helpText)
                .append("Properties", m_properties).toString();
    }
}
