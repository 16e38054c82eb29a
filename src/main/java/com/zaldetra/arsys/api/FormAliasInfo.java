/*
 * Pairs a form name with an alias. The annotations map the pair onto a two-member struct, with the
 * form name at offset 0 and the alias at offset 1. Equality and hashing use both strings, and
 * toString follows the configured style.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/** A form with its alias. */
@ARStructTypeInfo(Name = "ARFormAliasStruct", NumberOfMembers = 2)
public class FormAliasInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 231710706613487140L;

    @ARStructMemTypeInfo(Name = "formName", Offset = 0)
    private String m_formName;

    @ARStructMemTypeInfo(Name = "alias", Offset = 1)
    private String m_alias;

    /**
     * This package-private constructor leaves both names null.
     */
    FormAliasInfo() {
    }

    public FormAliasInfo(String formName, String alias) {
        m_formName = formName;
        m_alias = alias;
    }

    public String getFormName() {
        return m_formName;
    }

    public String getAlias() {
        return m_alias;
    }

    /**
     * A shallow copy is enough because both fields are Strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FormAliasInfo)) {
            return false;
        }
        FormAliasInfo rhs = (FormAliasInfo) obj;
        // Both names must match for equality; either may be null, and EqualsBuilder then treats
        // two nulls as equal.
        return new EqualsBuilder().append(m_formName, rhs.m_formName).append(m_alias, rhs.m_alias).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_formName).append(m_alias).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("FormName", m_formName).append("Alias", m_alias).toString();
    }
}
