/*
 * Pairs an entry's id with its short description, as one row of an entry list. The ARStruct
 * annotations bind the two fields to members of the named struct at offsets 0 and 1, in line with
 * its member count of 2. The values are fixed after construction and feed equality, hash code and
 * the string form alike.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/** One entry of an entry list: its id and its short description. */
@ARStructTypeInfo(Name = "AREntryListStruct", NumberOfMembers = 2)
public class EntryListInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 215681234399352929L;

    @ARStructMemTypeInfo(Name = "entryID", Offset = 0)
    private String m_entryID;

    @ARStructMemTypeInfo(Name = "description", Offset = 1)
    private String m_description;

    /**
     * Leaves both members null.
     */
    EntryListInfo() {
    }

    public EntryListInfo(String entryID, String description) {
        m_entryID = entryID;
        m_description = description;
    }

    public String getEntryID() {
        return m_entryID;
    }

    public String getDescription() {
        return m_description;
    }

    /**
     * Copying shallowly suffices, as both members are immutable Strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EntryListInfo)) {
            return false;
        }
        EntryListInfo rhs = (EntryListInfo) obj;
        // Two rows are equal only when both id and description match, with null matching null.
        return new EqualsBuilder().append(m_entryID, rhs.m_entryID).append(m_description, rhs.m_description).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_entryID).append(m_description).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("EntryID", m_entryID).append("Description", m_description).toString();
    }
}
