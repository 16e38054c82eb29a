/*
 * Holds a localized string together with the locale it was found for. Once built, it can be read
 * through its getters but has no setters. The pair converts to and from the two-slot variant {
 * value, locale }, and equals, hashCode and toString use both fields.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A localized value and the locale it was found for.
 */
public class LocalizedValueInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 3045812826050490417L;

    private String m_value;
    private String m_locale;

    public LocalizedValueInfo() {
    }

    public LocalizedValueInfo(String value, String locale) {
        m_value = value;
        m_locale = locale;
    }

    public String getValue() {
        return m_value;
    }

    public String getLocale() {
        return m_locale;
    }

    /**
     * The value goes in slot 0 and the locale in slot 1, the positions fromVariant reads. Nulls
     * pass through as null slots.
     */
    Object toVariant(ARServerUser ctx) {
        return new Object[] {
            m_value,
            m_locale};
    }

    /**
     * Overwrites both fields in place, which is the only way apart from the constructor to set
     * them. The context is unused.
     */
    void fromVariant(Object[] v, ARServerUser ctx) {
        m_value = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        m_locale = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1));
    }

    /**
     * The copy shares the two String references, which is enough because strings are immutable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("value", m_value)
            .append("locale", m_locale)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(m_value)
            .append(m_locale)
            .toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LocalizedValueInfo)) {
            return false;
        }
        LocalizedValueInfo rhs = (LocalizedValueInfo) obj;
        return new EqualsBuilder()
            .append(m_value, rhs.m_value)
            .append(m_locale, rhs.m_locale)
            .isEquals();
    }
}
