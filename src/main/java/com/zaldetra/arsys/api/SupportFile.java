/*
 * Ties a SupportFileKey to a local file path and converts the key alone to and from a one-slot
 * variant. The path never goes into the variant, so an instance from createInstance has a null
 * path and only its key comes from the server.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A file kept on the server with an object: its key and the local file holding its content
 * (read when it is sent, written when it is fetched). Variant: { key }.
 */
public class SupportFile implements Cloneable, Serializable {
    private static final long serialVersionUID = -5573536096106384796L;

    private SupportFileKey m_key;
    private String m_filePath;

    SupportFile() {
    }

    public SupportFile(SupportFileKey key, String filePath) {
        m_key = key;
        m_filePath = filePath;
    }

    public SupportFileKey getKey() {
        return m_key;
    }

    public String getFilePath() {
        return m_filePath;
    }

    Object toVariant(ARServerUser context) {
        // A null key is sent as a null slot rather than failing.
        return new Object[] { m_key == null ? null : m_key.toVariant(context) };
    }

    static SupportFile createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        SupportFile file = ARTypeMgr.getInstance().NewObject(SupportFile.class, context);
        // Slot 0 must hold an Object[] or be null; SupportFileKey.createInstance turns null into a
        // null key.
        file.m_key = SupportFileKey.createInstance((Object[]) ARTypeMgr.GetAt(v, 0), context);
        return file;
    }

    public Object clone() throws CloneNotSupportedException {
        // Gives the copy its own key object instead of sharing the original's; the path string is
        // shared.
        SupportFile copy = (SupportFile) super.clone();
        if (m_key != null) {
            copy.m_key = (SupportFileKey) m_key.clone();
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SupportFile)) {
            return false;
        }
        SupportFile rhs = (SupportFile) obj;
        // Two files are equal only when both the key and the path match, even though the variant
        // carries only the key.
        return new EqualsBuilder().append(m_key, rhs.m_key).append(m_filePath, rhs.m_filePath).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_key).append(m_filePath).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Key", m_key)
                .append("File Path", m_filePath).toString();
    }
}
