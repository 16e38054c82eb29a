/*
 * Holds the server's answer to a licence validation: the licence count, a demo flag and an expiry
 * timestamp. It converts that answer to and from the positional Object[] variant { count, demo as
 * 1 or 0, expiry }. fromVariant fills an existing instance in place, and toVariant builds the
 * array in the same slot order. equals, hashCode and toString all cover the same three fields.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * The answer to a licence validation.
 */
public class LicenseValidInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 1442720176753056392L;

    private int m_numLicenses;
    private boolean m_demo;
    private Timestamp m_expireDate;

    public LicenseValidInfo() {
    }

    public LicenseValidInfo(int numLicenses, boolean demo, Timestamp expireDate) {
        m_numLicenses = numLicenses;
        m_demo = demo;
        m_expireDate = expireDate;
    }

    public int getNumLicenses() {
        return m_numLicenses;
    }

    public boolean isDemo() {
        return m_demo;
    }

    public Timestamp getExpireDate() {
        return m_expireDate;
    }

    /**
     * Builds the three-slot array in the order fromVariant reads it. The boolean goes out as an
     * Integer, 1 for true and 0 for false, and the type manager converts the timestamp using the
     * caller's context.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            Integer.valueOf(m_numLicenses),
            Integer.valueOf(m_demo ? 1 : 0),
            ARTypeMgr.getInstance().ObjectToVariant(m_expireDate, ctx)};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        m_numLicenses = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0));
        // Any nonzero integer counts as demo, so 1, 2 or -1 all read back as true; only 0 gives
        // false.
        m_demo = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1)) != 0;
        m_expireDate = ARTypeMgr.getInstance().ObjectFromVariant(Timestamp.class,
            ARTypeMgr.GetAt(v, 2), ctx);
    }

    /**
     * Object.clone copies field by field: the count and the flag are copied, while the copy refers
     * to the same Timestamp object as the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("numLicenses", m_numLicenses)
            .append("demo", m_demo)
            .append("expireDate", m_expireDate)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_numLicenses)
            .append(m_demo)
            .append(m_expireDate)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LicenseValidInfo)) {
            return false;
        }
        LicenseValidInfo rhs = (LicenseValidInfo) obj;
        return new EqualsBuilder()
            .append(m_numLicenses, rhs.m_numLicenses)
            .append(m_demo, rhs.m_demo)
            .append(m_expireDate, rhs.m_expireDate)
            .isEquals();
    }
}
