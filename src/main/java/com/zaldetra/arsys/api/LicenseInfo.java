/*
 * Holds a server licence's key, type, count and expiry timestamp, and converts them to and from a
 * four-slot variant in that order. The timestamp goes through the type manager's object conversion
 * in both directions. The other fields use plain string and int conversions. Equality, hashing and
 * toString use all four fields.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A licence held by the server.
 */
public class LicenseInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 439629913058943033L;

    private String m_licenseKey;
    private String m_licenseType;
    private int m_numLicenses;
    private Timestamp m_expireDate;

    public LicenseInfo() {
    }

    public LicenseInfo(String licenseKey, String licenseType, int numLicenses, Timestamp expireDate) {
        m_licenseKey = licenseKey;
        m_licenseType = licenseType;
        m_numLicenses = numLicenses;
        m_expireDate = expireDate;
    }

    public String getLicenseKey() {
        return m_licenseKey;
    }

    public String getLicenseType() {
        return m_licenseType;
    }

    public int getNumLicenses() {
        return m_numLicenses;
    }

    public Timestamp getExpireDate() {
        return m_expireDate;
    }

    /**
     * The slots are ordered key, type, count, expiry. fromVariant reads the same positions.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            m_licenseKey,
            m_licenseType,
            Integer.valueOf(m_numLicenses),
            ARTypeMgr.getInstance().ObjectToVariant(m_expireDate, ctx)};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        m_licenseKey = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        m_licenseType = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1));
        m_numLicenses = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 2));
        // Slot 3 is turned back into a Timestamp object by the type manager, mirroring the
        // conversion in toVariant.
        m_expireDate = ARTypeMgr.getInstance().ObjectFromVariant(Timestamp.class,
            ARTypeMgr.GetAt(v, 3), ctx);
    }

    /**
     * super.clone makes a shallow copy, so the copy and the original share the same Timestamp
     * instance.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("licenseKey", m_licenseKey)
            .append("licenseType", m_licenseType)
            .append("numLicenses", m_numLicenses)
            .append("expireDate", m_expireDate)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_licenseKey)
            .append(m_licenseType)
            .append(m_numLicenses)
            .append(m_expireDate)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LicenseInfo)) {
            return false;
        }
        LicenseInfo rhs = (LicenseInfo) obj;
        // All four fields must match; the expiry is compared with Timestamp's own equals.
        return new EqualsBuilder()
            .append(m_licenseKey, rhs.m_licenseKey)
            .append(m_licenseType, rhs.m_licenseType)
            .append(m_numLicenses, rhs.m_numLicenses)
            .append(m_expireDate, rhs.m_expireDate)
            .isEquals();
    }
}
