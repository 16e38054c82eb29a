/*
 * Adds a container type and a list of referenced object names to the common properties of
 * ObjectBase, at property slots 5 and 6 out of 7. Setters record which properties changed in the
 * inherited change flags, and getPropertyValue answers by slot index. toVariant and fromVariant
 * fill or read these two slots after the base class has handled the rest. createInstance reads the
 * type slot first to choose between WebService and Container, then lets fromVariant fill the
 * chosen object.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A container groups other server objects, which it names in its reference list; its type says
 * what kind of group it is ({@link #TYPE_WEB_SERVICE} makes it a {@link WebService}).
 * <p>
 * Variant slots after the common ones: 5 container type, 6 reference names.
 */
public class Container extends ObjectBase implements Cloneable, Serializable {
    private static final long serialVersionUID = 8113297385124590447L;

    /**
     * This is a value of the type property. TYPE_INDEX below is a slot position that is also 5,
     * with a different meaning.
     */
    public static final int TYPE_WEB_SERVICE = 5;

    static final int TYPE_INDEX = 5;
    static final int REFERENCES_INDEX = 6;
    /**
     * Number of property slots, 0 to 6; ContainerCriteria sizes its flags with it as well.
     */
    static final int PROPERTY_COUNT = 7;

    private int m_type;
    private List<String> m_references;

    public Container() {
        super(PROPERTY_COUNT);
    }

    public int getType() {
        return m_type;
    }

    public void setType(int type) {
        m_type = type;
        // Marks slot 5 as changed in the inherited flags, even when the new value equals the old
        // one.
        m_changeFlags.setParameter(TYPE_INDEX, true);
    }

    /** The names of the objects the container groups. */
    public List<String> getReferences() {
        return m_references;
    }

    public void setReferences(List<String> references) {
        m_references = references;
        m_changeFlags.setParameter(REFERENCES_INDEX, true);
    }

    Object getPropertyValue(int index) {
        switch (index) {
        case TYPE_INDEX:
            return Integer.valueOf(m_type);
        case REFERENCES_INDEX:
            return m_references;
        default:
            return super.getPropertyValue(index);
        }
    }

    int variantLength() {
        // One slot more than the property count, i.e. 8.
        return PROPERTY_COUNT + 1;
    }

    Object toVariant(ARServerUser context) {
        Object[] v = (Object[]) super.toVariant(context);
        v[TYPE_INDEX] = Integer.valueOf(m_type);
        // The list goes out as an Object array, and a null list stays null.
        v[REFERENCES_INDEX] = m_references == null ? null : m_references.toArray();
        return v;
    }

    void fromVariant(Object[] v, ARServerUser context) {
        if (v == null) {
            return;
        }
        super.fromVariant(v, context);
        m_type = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, TYPE_INDEX));
        Object[] refs = (Object[]) ARTypeMgr.GetAt(v, REFERENCES_INDEX);
        // Cleared first, so a variant with a null reference slot leaves no list behind from an
        // earlier read.
        m_references = null;
        if (refs != null) {
            m_references = new ArrayList<String>(refs.length);
            for (Object r : refs) {
                // Each element is converted to a String, into a list sized to the array length.
                m_references.add(ConversionUtil.getStringValue(r));
            }
        }
    }

    static Container createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        // A type slot of 5 yields a WebService; any other value yields a plain Container.
        Class<? extends Container> type = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, TYPE_INDEX)) == TYPE_WEB_SERVICE
                ? WebService.class : Container.class;
        Container c = ARTypeMgr.getInstance().NewObject(type, context);
        c.fromVariant(v, context);
        return c;
    }

    public Object clone() throws CloneNotSupportedException {
        Container copy = (Container) super.clone();
        if (m_references != null) {
            // The list is copied, so adding to or removing from the clone's references leaves this
            // object's list alone.
            copy.m_references = new ArrayList<String>(m_references);
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Container)) {
            return false;
        }
        Container rhs = (Container) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_type, rhs.m_type)
                .append(m_references, rhs.m_references).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_type).append(m_references)
                .toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Type", m_type).append("References", m_references).toString();
    }
}
