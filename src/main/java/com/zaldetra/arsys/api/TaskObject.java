/*
 * Holds a task and tracks which of its editable properties changed by keeping a hash of each one
 * at a snapshot point. resetChangeFlags takes the snapshot and clears the flags;
 * calculateChangeFlagsOnSet compares the current hashes with the snapshot and sets the matching
 * ObjectPropertyFlags bits, which toVariant sends in its last slot. The constructors and
 * fromVariant both take the snapshot, so calculateChangeFlagsOnSet always has one to compare
 * against.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * A version control task: name, new name, owner, description and the objects it holds. Change
 * flags (ObjectPropertyFlags masks) name the properties changed since the task was read or its
 * flags were last reset, so a set sends only those.
 */
public class TaskObject implements Cloneable, Serializable {
    private static final long serialVersionUID = 8150313775524001946L;

    private String m_name;
    private String m_newName;
    private String m_owner;
    private String m_description;
    private List<ARVercntlObject> m_objectList;
    private int m_changeFlags;
    /**
     * One hash per tracked property at the last snapshot, in the order that hashes() returns them.
     */
    private int[] m_hashOnGet;

    public TaskObject() {
        resetChangeFlags();
    }

    public TaskObject(String name) {
        m_name = name;
        resetChangeFlags();
    }

    public String getName() {
        return m_name;
    }

    public String getNewName() {
        return m_newName;
    }

    public void setNewName(String newName) {
        m_newName = newName;
    }

    public String getOwner() {
        return m_owner;
    }

    public void setOwner(String owner) {
        m_owner = owner;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public List<ARVercntlObject> getObjectList() {
        return m_objectList;
    }

    public void setObjectList(List<ARVercntlObject> objectList) {
        m_objectList = objectList;
    }

    /**
     * Index i here must match FLAGS[i]: new name, owner, description, object list. The name has no
     * hash and so never gets a change flag.
     */
    private int[] hashes() {
        return new int[] {
            new HashCodeBuilder().append(m_newName).toHashCode(),
            new HashCodeBuilder().append(m_owner).toHashCode(),
            new HashCodeBuilder().append(m_description).toHashCode(),
            new HashCodeBuilder().append(m_objectList).toHashCode()};
    }

    /**
     * Must have the same length and order as hashes(); a new tracked property needs an entry in
     * both.
     */
    private static final int[] FLAGS = {ObjectPropertyFlags.NEWNAME, ObjectPropertyFlags.OWNER,
        ObjectPropertyFlags.DESC_TEXT, ObjectPropertyFlags.OBJECT_LIST};

    /** Flags each property whose value differs from the one read or last reset. */
    void calculateChangeFlagsOnSet() {
        // Flags only accumulate here: reading owner "a", setting "b" and calculating sets OWNER,
        // and setting "a" again and recalculating still leaves OWNER set until resetChangeFlags
        // runs.
        int[] now = hashes();
        for (int i = 0; i < now.length; i++) {
            if (now[i] != m_hashOnGet[i]) {
                m_changeFlags |= FLAGS[i];
            }
        }
    }

    /** Clears the change flags and takes the current values as unchanged. */
    void resetChangeFlags() {
        m_changeFlags = 0;
        // Stores hashes, not values, so a later in-place change to the object list is detected
        // only when the list's hash differs.
        m_hashOnGet = hashes();
    }

    Object toVariant(ARServerUser ctx) {
        return new Object[] {m_name, m_newName, m_owner, m_description,
            ARTypeMgr.getInstance().ObjectListToVariant(m_objectList, ctx), Integer.valueOf(m_changeFlags)};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        m_name = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        m_newName = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1));
        m_owner = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 2));
        m_description = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 3));
        m_objectList = ARTypeMgr.getInstance().ObjectListFromVariant(ARVercntlObject.class,
            ARTypeMgr.GetAt(v, 4), ctx);
        // Takes the snapshot first and then sets the flags, so the server's change flags from slot
        // 5 are kept; resetting afterwards would zero them.
        resetChangeFlags();
        m_changeFlags = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 5));
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the object list with the original, so only the hash array gets its
        // own copy.
        TaskObject obj = (TaskObject) super.clone();
        obj.m_hashOnGet = m_hashOnGet.clone();
        return obj;
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("name", m_name)
            .append("newName", m_newName)
            .append("owner", m_owner)
            .append("description", m_description)
            .append("objectList", m_objectList)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_name).append(m_newName).append(m_owner)
            .append(m_description).append(m_objectList).toHashCode();
    }

    /**
     * Compares the five values but not the change flags or the snapshot, so two tasks with equal
     * values and different flags are equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof TaskObject)) {
            return false;
        }
        TaskObject rhs = (TaskObject) obj;
        return new EqualsBuilder()
            .append(m_name, rhs.m_name)
            .append(m_newName, rhs.m_newName)
            .append(m_owner, rhs.m_owner)
            .append(m_description, rhs.m_description)
            .append(m_objectList, rhs.m_objectList)
            .isEquals();
    }
}
