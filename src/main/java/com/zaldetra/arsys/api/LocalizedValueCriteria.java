/*
 * Two flags that choose whether a localized value lookup returns the value, the locale, or both.
 * They convert to and from a two-slot variant of integers. Both flags are false after the
 * no-argument constructor.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Which parts of a localized value to retrieve.
 */
public class LocalizedValueCriteria implements Cloneable, Serializable {
    private static final long serialVersionUID = 5509364007665433140L;

    private boolean m_retrieveValue;
    private boolean m_retrieveLocale;

    public LocalizedValueCriteria() {
    }

    public LocalizedValueCriteria(boolean retrieveValue, boolean retrieveLocale) {
        m_retrieveValue = retrieveValue;
        m_retrieveLocale = retrieveLocale;
    }

    public boolean isRetrieveValue() {
        return m_retrieveValue;
    }

    public void setRetrieveValue(boolean retrieveValue) {
        m_retrieveValue = retrieveValue;
    }

    public boolean isRetrieveLocale() {
        return m_retrieveLocale;
    }

    public void setRetrieveLocale(boolean retrieveLocale) {
        m_retrieveLocale = retrieveLocale;
    }

    /**
     * Booleans are sent as integers, 1 for true and 0 for false. Slot 0 is the value flag and slot
     * 1 the locale flag, the order fromVariant expects.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            Integer.valueOf(m_retrieveValue ? 1 : 0),
            Integer.valueOf(m_retrieveLocale ? 1 : 0)};
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        // Any nonzero integer reads as true, so a slot holding 2 sets the flag just as 1 does, and
        // only 0 clears it.
        m_retrieveValue = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0)) != 0;
        m_retrieveLocale = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1)) != 0;
    }

    /**
     * A shallow copy fully separates the two instances, since the state is only two primitive
     * booleans.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("retrieveValue", m_retrieveValue)
            .append("retrieveLocale", m_retrieveLocale)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_retrieveValue)
            .append(m_retrieveLocale)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LocalizedValueCriteria)) {
            return false;
        }
        LocalizedValueCriteria rhs = (LocalizedValueCriteria) obj;
        return new EqualsBuilder()
            .append(m_retrieveValue, rhs.m_retrieveValue)
            .append(m_retrieveLocale, rhs.m_retrieveLocale)
            .isEquals();
    }
}
