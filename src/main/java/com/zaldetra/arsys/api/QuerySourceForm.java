/*
 * Names one form that a multi-form query reads, paired with the alias that the query's field
 * operands use to refer to it. It converts to and from a {name, alias} array.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A form as source of a multi-form query, named in the query by its alias.
 */
public class QuerySourceForm implements IQuerySource, Cloneable, Serializable {
	private static final long serialVersionUID = 5012238452961745536L;

	private String m_name;
	private String m_alias;

	public QuerySourceForm() {
	}

	public QuerySourceForm(String name, String alias) {
		m_name = name;
		m_alias = alias;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getAlias() {
		return m_alias;
	}

	public void setAlias(String alias) {
		m_alias = alias;
	}

	/**
	 * Gives the name, followed by a space and the alias when one is set. For example, name Orders
	 * with alias o gives Orders o, and with a null alias just Orders.
	 */
	public String toStringShort() {
		return m_alias == null ? m_name : m_name + " " + m_alias;
	}

	/**
	 * Variant: {name, alias}.
	 */
	Object toVariant(ARServerUser context) {
		return new Object[] { m_name, m_alias };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		m_name = ConversionUtil.getStringValue(v[0]);
		m_alias = ConversionUtil.getStringValue(v[1]);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof QuerySourceForm))
			return false;
		if (this == obj)
			return true;
		QuerySourceForm rhs = (QuerySourceForm) obj;
		// Both name and alias count, so the same form under two aliases makes two distinct
		// sources, for example as map keys in QuerySourceValues.
		return new EqualsBuilder().append(m_name, rhs.m_name).append(m_alias, rhs.m_alias).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_name).append(m_alias).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Name", m_name)
				.append("Alias", m_alias).toString();
	}
}
