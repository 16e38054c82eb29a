/*
 * Describes a query across several forms in three parts: the source forms, the operands to read
 * and the row qualifier. It converts them to and from a three-slot variant through the type
 * manager. The getters and setters hand over the lists themselves, so changes to a list passed in
 * or returned show in the query.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A query over several forms: the sources, the fields to read (field operands naming their
 * source) and the qualifier the rows must match.
 */
public class RegularQuery implements Cloneable, Serializable {
	private static final long serialVersionUID = 7597960185093213117L;

	private List<IQuerySource> m_sources;
	private List<ArithmeticOrRelationalOperand> m_fields;
	private QualifierInfo m_qualifier;

	public RegularQuery() {
	}

	public RegularQuery(List<IQuerySource> sources, List<ArithmeticOrRelationalOperand> fields, QualifierInfo qualifier) {
		m_sources = sources;
		m_fields = fields;
		m_qualifier = qualifier;
	}

	public List<IQuerySource> getSources() {
		return m_sources;
	}

	public void setSources(List<IQuerySource> sources) {
		m_sources = sources;
	}

	public List<ArithmeticOrRelationalOperand> getFields() {
		return m_fields;
	}

	public void setFields(List<ArithmeticOrRelationalOperand> fields) {
		m_fields = fields;
	}

	public QualifierInfo getQualifier() {
		return m_qualifier;
	}

	public void setQualifier(QualifierInfo qualifier) {
		m_qualifier = qualifier;
	}

	/**
	 * Variant: {sources, fields, qualifier}.
	 */
	Object toVariant(ARServerUser context) {
		// Each part is converted in the order sources, fields, qualifier, and fromVariant reads
		// them back by that position.
		return new Object[] { ARTypeMgr.getInstance().ObjectToVariant(m_sources, context), ARTypeMgr.getInstance().ObjectToVariant(m_fields, context), ARTypeMgr.getInstance().ObjectToVariant(m_qualifier, context) };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		// Sources are read as QuerySourceForm and copied into a new list of IQuerySource, because
		// a List of the subtype cannot be stored in the field. A null slot stays null.
		List<QuerySourceForm> sources = ARTypeMgr.getInstance().ObjectListFromVariant(QuerySourceForm.class, v[0], context);
		m_sources = sources == null ? null : new ArrayList<IQuerySource>(sources);
		m_fields = ARTypeMgr.getInstance().ObjectListFromVariant(ArithmeticOrRelationalOperand.class, v[1], context);
		m_qualifier = ARTypeMgr.getInstance().ObjectFromVariant(QualifierInfo.class, v[2], context);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof RegularQuery))
			return false;
		if (this == obj)
			return true;
		RegularQuery rhs = (RegularQuery) obj;
		// Lists are compared element by element in order, so the same sources in another order
		// make a different query.
		return new EqualsBuilder().append(m_sources, rhs.m_sources).append(m_fields, rhs.m_fields)
				.append(m_qualifier, rhs.m_qualifier).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_sources).append(m_fields).append(m_qualifier).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Sources", m_sources)
				.append("Fields", m_fields).append("Qualifier", m_qualifier).toString();
	}
}
