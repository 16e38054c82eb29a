/*
 * Holds a decimal amount, a currency code and an optional conversion time. It converts them to and
 * from the array {amount text, code, time as a long}, with the amount carried as text so its
 * digits are kept as written by toPlainString.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

import java.io.Serializable;
import java.math.BigDecimal;

/** An amount in a currency. Variant: {amount as text, currency code, conversion date}. */
public class CurrencyValue implements Cloneable, Serializable {
    private static final long serialVersionUID = 1856322745052950407L;
    private BigDecimal m_value;
    private String m_currencyCode;
    private Timestamp m_conversionDate;

    public CurrencyValue() {
    }

    public CurrencyValue(BigDecimal value, String currencyCode, Timestamp conversionDate) {
        m_value = value;
        m_currencyCode = currencyCode;
        m_conversionDate = conversionDate;
    }

    /** The amount as plain decimal text, or null. */
    public String getValueString() {
        // toPlainString avoids exponent form, e.g. 1E+3 becomes 1000.
        return m_value == null ? null : m_value.toPlainString();
    }

    public String getCurrencyCode() {
        return m_currencyCode;
    }

    Object toVariant(ARServerUser context) {
        return new Object[] { getValueString(), m_currencyCode,
                m_conversionDate == null ? null : Long.valueOf(m_conversionDate.getValue()) };
    }

    static CurrencyValue createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        // The amount text is parsed with the BigDecimal(String) constructor, which throws
        // NumberFormatException for text that is not a number; the time slot accepts any Number.
        return new CurrencyValue(v[0] == null ? null : new BigDecimal((String) v[0]), (String) v[1],
                v[2] == null ? null : new Timestamp(((Number) v[2]).longValue()));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CurrencyValue)) {
            return false;
        }
        CurrencyValue rhs = (CurrencyValue) obj;
        // BigDecimal.equals also compares scale, so 2.0 and 2.00 are not equal here.
        return new EqualsBuilder().append(m_value, rhs.m_value).append(m_currencyCode, rhs.m_currencyCode)
                .append(m_conversionDate, rhs.m_conversionDate).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_value).append(m_currencyCode).append(m_conversionDate)
                .toHashCode();
    }

    public String toString() {
        // For 12.50 and USD this gives "12.50 USD"; a null part prints as null.
        return getValueString() + " " + m_currencyCode;
    }
}
