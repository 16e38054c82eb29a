/*
 * Holds an attachment's name and content, its original and compressed sizes, and an optional file
 * name. The content comes from a byte array, from UTF-8 text, or from reading an existing file
 * when the object is built with a file name. toVariant and createInstance convert to and from the
 * four-slot array {name, original size, compressed size, bytes}, and the file name is not part of
 * that array. clone, equals and hashCode treat the byte array by its contents, so a clone gets its
 * own copy of the bytes.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.utils.ARFileHandler;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * An attachment: a name and its content, held in memory or named by a file. Variant:
 * {name, original size, compressed size, content bytes}.
 */
public class AttachmentValue implements Cloneable, Serializable {
    private static final long serialVersionUID = -4183567040851519329L;
    private String m_name;
    private byte[] m_value;
    private String m_valueFileName;
    private long m_originalSize;
    private long m_compressedSize;

    public AttachmentValue() {
    }

    public AttachmentValue(String name, byte[] value) {
        m_name = name;
        m_value = value;
        // A null array gives an original size of 0; otherwise the size is the array length, e.g.
        // 1024 for a 1024-byte array.
        m_originalSize = value == null ? 0 : value.length;
    }

    /**
     * An attachment whose content is read from, or written to, the named file; a file that exists
     * gives its content and size.
     */
    public AttachmentValue(String name, String valueFileName) {
        m_name = name;
        m_valueFileName = valueFileName;
        // Only an existing regular file is read. A null name, a missing path or a directory leaves
        // the content null and the original size 0, and the file name is still stored.
        if (valueFileName != null && new File(valueFileName).isFile()) {
            try {
                m_value = ARFileHandler.readBytesFromFile(valueFileName);
            } catch (IOException e) {
                // The read failure is rethrown as an unchecked exception, so callers of this
                // constructor need not catch IOException.
                throw new UncheckedIOException(e);
            }
            m_originalSize = m_value.length;
        }
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public byte[] getValue() {
        return m_value;
    }

    public void setValue(byte[] value) {
        m_value = value;
    }

    /** Sets text content, kept as its UTF-8 bytes. */
    public void setValue(String value) {
        m_value = value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    public String getValueFileName() {
        return m_valueFileName;
    }

    protected void setValueFileName(String valueFileName) {
        m_valueFileName = valueFileName;
    }

    public long getOriginalSize() {
        return m_originalSize;
    }

    public void setOriginalSize(long originalSize) {
        m_originalSize = originalSize;
    }

    public long getCompressedSize() {
        return m_compressedSize;
    }

    public void setCompressedSize(long compressedSize) {
        m_compressedSize = compressedSize;
    }

    Object toVariant(ARServerUser context) {
        // The slot order must match what createInstance reads, and the file name is not sent.
        return new Object[] { m_name, Long.valueOf(m_originalSize), Long.valueOf(m_compressedSize), m_value };
    }

    static AttachmentValue createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        // Fields are set directly on the object the type manager supplies, without the setters.
        // The variant needs at least four slots, with Numbers in slots 1 and 2 (any Number type,
        // through longValue) and a byte array in slot 3; otherwise a cast or index exception is
        // thrown.
        AttachmentValue a = ARTypeMgr.getInstance().NewObject(AttachmentValue.class, context);
        a.m_name = (String) v[0];
        a.m_originalSize = ((Number) v[1]).longValue();
        a.m_compressedSize = ((Number) v[2]).longValue();
        a.m_value = (byte[]) v[3];
        return a;
    }

    public Object clone() throws CloneNotSupportedException {
        AttachmentValue copy = (AttachmentValue) super.clone();
        if (m_value != null) {
            // The bytes are copied, so writing into the clone's array does not change this one;
            // the other fields are immutable or primitive.
            copy.m_value = m_value.clone();
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AttachmentValue)) {
            return false;
        }
        AttachmentValue rhs = (AttachmentValue) obj;
        // EqualsBuilder compares the byte arrays element by element, so two attachments with equal
        // contents in different arrays are equal.
        return new EqualsBuilder().append(m_name, rhs.m_name).append(m_value, rhs.m_value)
                .append(m_valueFileName, rhs.m_valueFileName).append(m_originalSize, rhs.m_originalSize)
                .append(m_compressedSize, rhs.m_compressedSize).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_name).append(m_value).append(m_valueFileName)
                .append(m_originalSize).append(m_compressedSize).toHashCode();
    }

    public String toString() {
        // The content bytes are left out; only the name, file name and sizes are printed.
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Name", m_name)
                .append("Value File Name", m_valueFileName).append("Original Size", m_originalSize)
                .append("Compressed Size", m_compressedSize).toString();
    }
}
