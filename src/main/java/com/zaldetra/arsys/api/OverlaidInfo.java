/*
 * Carries five values naming an object for overlay use: name, int object type, form name, int
 * sub-object id and a modification-log label, each with a getter and a setter. toVariant and
 * fromVariant map them to a five-slot Object[] in that same order, so the two methods must change
 * together. equals, hashCode and toString cover all five fields.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Names an object to overlay, or an overlay: name, type, form and sub-object id (fields, views),
 * and the label for the object modification log.
 */
public class OverlaidInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 5726690702066407767L;

    private String m_name;
    /**
     * A plain int code; nothing in this class checks it against a set of object types.
     */
    private int m_objType;
    private String m_formName;
    /**
     * Defaults to 0 when not set, and nothing here distinguishes that default from a real id of 0.
     */
    private int m_subObjId;
    private String m_objectModificationLogLabel;

    public OverlaidInfo() {
    }

    public OverlaidInfo(String name, int objType, String formName, int subObjId,
            String objectModificationLogLabel) {
        m_name = name;
        m_objType = objType;
        m_formName = formName;
        m_subObjId = subObjId;
        m_objectModificationLogLabel = objectModificationLogLabel;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public int getObjType() {
        return m_objType;
    }

    public void setObjType(int objType) {
        m_objType = objType;
    }

    public String getFormName() {
        return m_formName;
    }

    public void setFormName(String formName) {
        m_formName = formName;
    }

    public int getSubObjId() {
        return m_subObjId;
    }

    public void setSubObjId(int subObjId) {
        m_subObjId = subObjId;
    }

    public String getObjectModificationLogLabel() {
        return m_objectModificationLogLabel;
    }

    public void setObjectModificationLogLabel(String objectModificationLogLabel) {
        m_objectModificationLogLabel = objectModificationLogLabel;
    }

    /**
     * The strings go into the array as they are, possibly null, and the two ints are boxed; the
     * slots are name, type, form, sub-object id, label.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            m_name,
            Integer.valueOf(m_objType),
            m_formName,
            Integer.valueOf(m_subObjId),
            m_objectModificationLogLabel};
    }

    /**
     * Each slot is read with ARTypeMgr.GetAt and converted by ConversionUtil, getStringValue for
     * slots 0, 2 and 4 and getIntValue for slots 1 and 3. This is the same order toVariant writes,
     * so an array it produced reads back into the same fields.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_name = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        m_objType = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1));
        m_formName = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 2));
        m_subObjId = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 3));
        m_objectModificationLogLabel = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 4));
    }

    /**
     * super.clone copies field by field; with only Strings and ints, the copy shares nothing that
     * can be changed through the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("name", m_name)
            .append("objType", m_objType)
            .append("formName", m_formName)
            .append("subObjId", m_subObjId)
            .append("objectModificationLogLabel", m_objectModificationLogLabel)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_name)
            .append(m_objType)
            .append(m_formName)
            .append(m_subObjId)
            .append(m_objectModificationLogLabel)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof OverlaidInfo)) {
            return false;
        }
        OverlaidInfo rhs = (OverlaidInfo) obj;
        return new EqualsBuilder()
            .append(m_name, rhs.m_name)
            .append(m_objType, rhs.m_objType)
            .append(m_formName, rhs.m_formName)
            .append(m_subObjId, rhs.m_subObjId)
            .append(m_objectModificationLogLabel, rhs.m_objectModificationLogLabel)
            .isEquals();
    }
}
