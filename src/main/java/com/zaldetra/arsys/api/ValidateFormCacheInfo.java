/*
 * Reports, for one form, its last change time plus the count and change time of its active links
 * and of its menus. It converts them to and from a five-slot variant. toVariant and fromVariant
 * use the same order: form time, active link count, active link time, menu count, menu time.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * What changed on a form and its workflow since a client cached it.
 */
public class ValidateFormCacheInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 5073707371010219767L;

    /**
     * The form's own last change time; null after the no-argument constructor until fromVariant
     * fills it.
     */
    private Timestamp m_formLastModified;
    /**
     * Count of active links, paired with the active link change time below.
     */
    private int m_numActiveLinks;
    private Timestamp m_activeLinkLastModified;
    /**
     * Count of menus, paired with the menu change time below.
     */
    private int m_numMenus;
    private Timestamp m_menuLastModified;

    public ValidateFormCacheInfo() {
    }

    public ValidateFormCacheInfo(Timestamp formLastModified, int numActiveLinks, Timestamp activeLinkLastModified,
            int numMenus, Timestamp menuLastModified) {
        m_formLastModified = formLastModified;
        m_numActiveLinks = numActiveLinks;
        m_activeLinkLastModified = activeLinkLastModified;
        m_numMenus = numMenus;
        m_menuLastModified = menuLastModified;
    }

    public Timestamp getFormLastModified() {
        return m_formLastModified;
    }

    public int getNumActiveLinks() {
        return m_numActiveLinks;
    }

    public Timestamp getActiveLinkLastModified() {
        return m_activeLinkLastModified;
    }

    public int getNumMenus() {
        return m_numMenus;
    }

    public Timestamp getMenuLastModified() {
        return m_menuLastModified;
    }

    Object toVariant(ARServerUser ctx) {
        // The counts are boxed as Integers, and each Timestamp goes through ARTypeMgr, at
        // positions 0, 2 and 4.
        return new Object[] {
            ARTypeMgr.getInstance().ObjectToVariant(m_formLastModified, ctx),
            Integer.valueOf(m_numActiveLinks),
            ARTypeMgr.getInstance().ObjectToVariant(m_activeLinkLastModified, ctx),
            Integer.valueOf(m_numMenus),
            ARTypeMgr.getInstance().ObjectToVariant(m_menuLastModified, ctx)};
    }

    /**
     * Reads positions 0 to 4 in toVariant's order, so the two methods must change together; every
     * field is replaced.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_formLastModified = ARTypeMgr.getInstance().ObjectFromVariant(Timestamp.class,
            ARTypeMgr.GetAt(v, 0), ctx);
        m_numActiveLinks = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1));
        m_activeLinkLastModified = ARTypeMgr.getInstance().ObjectFromVariant(Timestamp.class,
            ARTypeMgr.GetAt(v, 2), ctx);
        m_numMenus = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 3));
        m_menuLastModified = ARTypeMgr.getInstance().ObjectFromVariant(Timestamp.class,
            ARTypeMgr.GetAt(v, 4), ctx);
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the three Timestamp objects.
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("formLastModified", m_formLastModified)
            .append("numActiveLinks", m_numActiveLinks)
            .append("activeLinkLastModified", m_activeLinkLastModified)
            .append("numMenus", m_numMenus)
            .append("menuLastModified", m_menuLastModified)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_formLastModified)
            .append(m_numActiveLinks)
            .append(m_activeLinkLastModified)
            .append(m_numMenus)
            .append(m_menuLastModified)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ValidateFormCacheInfo)) {
            return false;
        }
        ValidateFormCacheInfo rhs = (ValidateFormCacheInfo) obj;
        // Equal only when all five values match; an active link count of 12 against 13 alone makes
        // two reports differ, even with the same times.
        return new EqualsBuilder()
            .append(m_formLastModified, rhs.m_formLastModified)
            .append(m_numActiveLinks, rhs.m_numActiveLinks)
            .append(m_activeLinkLastModified, rhs.m_activeLinkLastModified)
            .append(m_numMenus, rhs.m_numMenus)
            .append(m_menuLastModified, rhs.m_menuLastModified)
            .isEquals();
    }
}
