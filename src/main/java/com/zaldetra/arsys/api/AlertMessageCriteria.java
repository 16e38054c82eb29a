/*
 * Holds a bit mask that chooses which parts of an alert message are decoded. Each constant is a
 * distinct power of two, and the constants combine with bitwise OR. The mask travels as a one-slot
 * variant and comes back through createInstance.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Which parts of an alert message to decode, as a mask of the constants below.
 */
public class AlertMessageCriteria implements Cloneable, Serializable {
    private static final long serialVersionUID = 3180482231956612908L;

    /**
     * For example, TIMESTAMP | ALERT_TEXT | FORM_NAME gives 1 + 8 + 128 = 137.
     */
    public static final int TIMESTAMP = 1;
    public static final int SOURCE_TYPE = 2;
    public static final int PRIORITY = 4;
    public static final int ALERT_TEXT = 8;
    public static final int SOURCE_TAG = 16;
    public static final int SERVER_NAME = 32;
    public static final int SERVER_ADDRESS = 64;
    public static final int FORM_NAME = 128;
    public static final int OBJECT_ID = 256;
    /**
     * 511 is 2^9 - 1, with every bit from TIMESTAMP (1) to OBJECT_ID (256) set.
     */
    public static final int ALL = 511;

    /**
     * Without an argument every part is decoded; neither the constructor nor the setter checks the
     * value, so bits above 256 are kept as given.
     */
    private int m_propertiesToRetrieve = ALL;

    public AlertMessageCriteria() {
    }

    public AlertMessageCriteria(int propertiesToRetrieve) {
        m_propertiesToRetrieve = propertiesToRetrieve;
    }

    public int getPropertiesToRetrieve() {
        return m_propertiesToRetrieve;
    }

    public void setPropertiesToRetrieve(int propertiesToRetrieve) {
        m_propertiesToRetrieve = propertiesToRetrieve;
    }

    Object toVariant(ARServerUser ctx) {
        return new Object[] {Integer.valueOf(m_propertiesToRetrieve)};
    }

    /**
     * Being static and declared here, this method is what ARTypeMgr uses to rebuild the criteria;
     * a null variant gives null, and otherwise slot 0 becomes the mask.
     */
    static AlertMessageCriteria createInstance(Object[] v, ARServerUser ctx) {
        return v == null ? null
            : new AlertMessageCriteria(ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0)));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("propertiesToRetrieve", m_propertiesToRetrieve)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_propertiesToRetrieve).toHashCode();
    }

    /**
     * Only the mask is compared, which matches hashCode, so equal criteria hash alike.
     */
    public boolean equals(Object obj) {
        return obj instanceof AlertMessageCriteria
            && ((AlertMessageCriteria) obj).m_propertiesToRetrieve == m_propertiesToRetrieve;
    }
}
