/*
 * Holds the user, group list, license type and admin flag the workflow debugger runs under, and
 * converts them to and from a four-slot Object[] variant. The group list passes through
 * ARTypeMgr's list conversions, while the admin flag travels as 1 or 0. The values come from the
 * constructor or fromVariant.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * The user context the workflow debugger runs under.
 */
public class WfdUserContext implements Cloneable, Serializable {
    private static final long serialVersionUID = 6551967490099099948L;

    private String m_user;
    private List<String> m_groupList;
    private int m_licenseType;
    private boolean m_admin;

    public WfdUserContext() {
    }

    /**
     * The group list is stored as the reference passed in, so later changes the caller makes to
     * that list show through getGroupList.
     */
    public WfdUserContext(String user, List<String> groupList, int licenseType, boolean admin) {
        m_user = user;
        m_groupList = groupList;
        m_licenseType = licenseType;
        m_admin = admin;
    }

    public String getUser() {
        return m_user;
    }

    public List<String> getGroupList() {
        return m_groupList;
    }

    public int getLicenseType() {
        return m_licenseType;
    }

    public boolean isAdmin() {
        return m_admin;
    }

    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            m_user,
            ARTypeMgr.getInstance().ObjectListToVariant(m_groupList, ctx),
            Integer.valueOf(m_licenseType),
            Integer.valueOf(m_admin ? 1 : 0)};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        m_user = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        // Rebuilds the group list as Strings from slot 1.
        m_groupList = ARTypeMgr.getInstance().ObjectListFromVariant(String.class, ARTypeMgr.GetAt(v, 1), ctx);
        m_licenseType = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 2));
        // Any non-zero value in slot 3 means admin.
        m_admin = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 3)) != 0;
    }

    /**
     * Object.clone copies the group list reference, so the copy and the original share one list.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("user", m_user)
            .append("groupList", m_groupList)
            .append("licenseType", m_licenseType)
            .append("admin", m_admin)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_user)
            .append(m_groupList)
            .append(m_licenseType)
            .append(m_admin)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof WfdUserContext)) {
            return false;
        }
        WfdUserContext rhs = (WfdUserContext) obj;
        // The group lists are compared with List.equals, so the same groups in a different order
        // are not equal.
        return new EqualsBuilder()
            .append(m_user, rhs.m_user)
            .append(m_groupList, rhs.m_groupList)
            .append(m_licenseType, rhs.m_licenseType)
            .append(m_admin, rhs.m_admin)
            .isEquals();
    }
}
