/*
 * Models a server-stored image: a type string, a description and raw content bytes, added to the
 * common properties of ObjectBase. Each setter marks its property index in the change flags, and
 * getPropertyValue answers these indices before deferring to the superclass. toVariant fills slots
 * 5 to 7 of the array that ObjectBase builds. fromVariant lets ObjectBase read its own slots
 * before reading these three.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * An image kept on the server for forms to show: its type (such as "png") and its bytes.
 * <p>
 * Variant slots after the common ones: 5 image type, 6 description, 7 content.
 */
public class Image extends ObjectBase implements Cloneable, Serializable {
    private static final long serialVersionUID = -4869787541719383436L;

    /**
     * Each constant is both a change-flag index and the variant slot that carries its value.
     */
    static final int TYPE_INDEX = 5;
    static final int DESCRIPTION_INDEX = 6;
    static final int CONTENT_INDEX = 7;
    static final int PROPERTY_COUNT = 8;

    private String m_imageType;
    private String m_description;
    private byte[] m_content;

    public Image() {
        super(PROPERTY_COUNT);
    }

    public Image(String name, String imageType, byte[] content) {
        // Using the setters, rather than writing the fields directly, also marks the type and the
        // content in the change flags.
        this();
        setName(name);
        setImageType(imageType);
        setContent(content);
    }

    public String getImageType() {
        return m_imageType;
    }

    public void setImageType(String imageType) {
        m_imageType = imageType;
        m_changeFlags.setParameter(TYPE_INDEX, true);
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
        m_changeFlags.setParameter(DESCRIPTION_INDEX, true);
    }

    public byte[] getContent() {
        return m_content;
    }

    public void setContent(byte[] content) {
        // The caller's array is stored as given, without a copy.
        m_content = content;
        m_changeFlags.setParameter(CONTENT_INDEX, true);
    }

    Object getPropertyValue(int index) {
        switch (index) {
        case TYPE_INDEX:
            return m_imageType;
        case DESCRIPTION_INDEX:
            return m_description;
        case CONTENT_INDEX:
            return m_content;
        default:
            return super.getPropertyValue(index);
        }
    }

    int variantLength() {
        return PROPERTY_COUNT + 1;
    }

    Object toVariant(ARServerUser context) {
        // The superclass builds the array; this method then writes slots 5 to 7 into that same
        // array.
        Object[] v = (Object[]) super.toVariant(context);
        v[TYPE_INDEX] = m_imageType;
        v[DESCRIPTION_INDEX] = m_description;
        v[CONTENT_INDEX] = m_content;
        return v;
    }

    void fromVariant(Object[] v, ARServerUser context) {
        if (v == null) {
            return;
        }
        // The superclass reads its own slots first; slots 5 to 7 are then read through GetAt.
        super.fromVariant(v, context);
        m_imageType = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, TYPE_INDEX));
        m_description = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, DESCRIPTION_INDEX));
        // The value in slot 7 is cast and stored as it is, without a copy.
        m_content = (byte[]) ARTypeMgr.GetAt(v, CONTENT_INDEX);
    }

    static Image createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        Image image = ARTypeMgr.getInstance().NewObject(Image.class, context);
        image.fromVariant(v, context);
        return image;
    }

    public Object clone() throws CloneNotSupportedException {
        Image copy = (Image) super.clone();
        if (m_content != null) {
            // The byte array is copied so that writing into one image's content does not change
            // the other's.
            copy.m_content = m_content.clone();
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Image)) {
            return false;
        }
        Image rhs = (Image) obj;
        // EqualsBuilder compares arrays element by element, so two images holding equal bytes in
        // separate arrays are equal. HashCodeBuilder hashes arrays by content as well, so the two
        // methods stay consistent.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_imageType, rhs.m_imageType)
                .append(m_description, rhs.m_description).append(m_content, rhs.m_content).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_imageType)
                .append(m_description).append(m_content).toHashCode();
    }

    public String toString() {
        // toString shows only the length of the content, counting a null array as 0.
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Image Type", m_imageType).append("Description", m_description)
                .append("Content Size", m_content == null ? 0 : m_content.length).toString();
    }
}
