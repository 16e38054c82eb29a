/*
 * Holds the four values that name a support file and converts them to and from a four-slot
 * variant, in the same order the constructor takes them. Each value is set once in the constructor
 * and read through a getter, as there are no setters. Equality and hashing cover all four values.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Names a support file: the type of the object it belongs to, that object's name, the index of
 * the sub-object (such as a field id) and the file's id.
 * Variant: { file type, object name, sub-object index, file id }.
 */
public class SupportFileKey implements Cloneable, Serializable {
    private static final long serialVersionUID = 3897151646430566140L;

    private int m_fileType;
    private String m_name;
    private int m_index;
    private int m_fileId;

    public SupportFileKey(int fileType, String name, int index, int fileId) {
        m_fileType = fileType;
        m_name = name;
        m_index = index;
        m_fileId = fileId;
    }

    public int getFileType() {
        return m_fileType;
    }

    public String getName() {
        return m_name;
    }

    public int getIndex() {
        return m_index;
    }

    public int getFileId() {
        return m_fileId;
    }

    Object toVariant(ARServerUser context) {
        // Boxes the three ints so that the array can carry them beside the name.
        return new Object[] { Integer.valueOf(m_fileType), m_name, Integer.valueOf(m_index), Integer.valueOf(m_fileId) };
    }

    /**
     * Reads slots 0 to 3 in the order toVariant writes them, so a key written out and read back
     * gives an equal key; a null array gives null.
     */
    static SupportFileKey createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        // Builds through the public constructor, unlike the createInstance methods of StatusInfo
        // and SupportFile, which ask ARTypeMgr for the object.
        return new SupportFileKey(ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0)),
                ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1)), ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 2)),
                ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 3)));
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is complete here, since the fields are ints and an immutable String.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SupportFileKey)) {
            return false;
        }
        SupportFileKey rhs = (SupportFileKey) obj;
        return new EqualsBuilder().append(m_fileType, rhs.m_fileType).append(m_name, rhs.m_name)
                .append(m_index, rhs.m_index).append(m_fileId, rhs.m_fileId).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_fileType).append(m_name).append(m_index).append(m_fileId)
                .toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("File Type", m_fileType)
                .append("Name", m_name).append("Index", m_index).append("File Id", m_fileId).toString();
    }
}
