/*
 * Pairs an item type code with an object name and can derive the code from a server object's
 * class. The annotations place the type at member 0 and the name at member 1 of the struct. The
 * low bits hold the item kind from the constants below, with the interruptible flag OR-ed on top,
 * so getType can return a code that carries that bit.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * An object to export or import: its item type and name. Bit 0x40000000 of the type marks an
 * interruptible export.
 */
@ARStructTypeInfo(Name = "ARStructItemStruct", NumberOfMembers = 2)
public class StructItemInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 3520916185442386817L;

    public static final int SCHEMA = 1;
    public static final int FILTER = 2;
    public static final int ACTIVE_LINK = 3;
    public static final int MENU = 4;
    public static final int ESCALATION = 5;
    public static final int CONTAINER = 6;
    public static final int VUI = 7;
    public static final int FIELD = 8;
    public static final int IMAGE = 9;
    /**
     * This is package-private, so callers outside the package set it through the object
     * constructor's boolean; the kind alone is getType() & ~INTERRUPTIBLE.
     */
    static final int INTERRUPTIBLE = 0x40000000;

    @ARStructMemTypeInfo(Name = "type", Offset = 0)
    private int m_type;

    @ARStructMemTypeInfo(Name = "name", Offset = 1)
    private String m_name;

    StructItemInfo() {
    }

    public StructItemInfo(int type, String name) {
        m_type = type;
        m_name = name;
    }

    /** The item for a server object, by its class; interruptible sets bit 0x40000000. */
    public StructItemInfo(IARPersistentObject object, boolean interruptible) {
        // For example, an interruptible filter named F gives type 2 | 0x40000000 = 0x40000002 and
        // name F.
        this(typeOf(object) | (interruptible ? INTERRUPTIBLE : 0), object.getName());
    }

    /**
     * Tests the classes in the order shown and returns the first match, so an object that is an
     * instance of two of them gets the earlier code. A null object fails every test and then
     * throws NullPointerException at getClass, not IllegalArgumentException.
     */
    private static int typeOf(IARPersistentObject object) {
        if (object instanceof Form) {
            return SCHEMA;
        } else if (object instanceof Filter) {
            return FILTER;
        } else if (object instanceof ActiveLink) {
            return ACTIVE_LINK;
        } else if (object instanceof Menu) {
            return MENU;
        } else if (object instanceof Escalation) {
            return ESCALATION;
        } else if (object instanceof Container) {
            return CONTAINER;
        } else if (object instanceof View) {
            return VUI;
        } else if (object instanceof Field) {
            return FIELD;
        } else if (object instanceof Image) {
            return IMAGE;
        }
        throw new IllegalArgumentException("Not an exportable object: " + object.getClass().getName());
    }

    public int getType() {
        return m_type;
    }

    /**
     * Stores the value unchanged, so a caller can set or clear the interruptible bit here.
     */
    public void setType(int type) {
        m_type = type;
    }

    public String getName() {
        return m_name;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof StructItemInfo)) {
            return false;
        }
        StructItemInfo rhs = (StructItemInfo) obj;
        return new EqualsBuilder().append(m_type, rhs.m_type).append(m_name, rhs.m_name).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_type).append(m_name).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Type", m_type)
                .append("Name", m_name).toString();
    }
}
