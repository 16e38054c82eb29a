/*
 * Locates a field value by field id, server, form and qualifier, plus options for when no entry or
 * several entries match. The two match options are set only through setters or fromVariant, and
 * the four-argument constructor leaves them at 0. The object converts itself to a six-slot variant
 * array in field order and back, and it deep-copies its qualifier on clone.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A value read from a field: of the current screen or transaction (form "*" or "@") or of the
 * entries of another form that match the qualifier.
 */
public class AssignFieldInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = -5288520104416542473L;

	private int m_fieldId;
	private String m_server;
	private String m_form;
	private QualifierInfo m_qualifier;
	/**
	 * Compared, hashed and printed like the other fields, so two lookups that differ only in this
	 * option are unequal.
	 */
	private int m_noMatchOption;
	private int m_multiMatchOption;

	public AssignFieldInfo() {
	}

	public AssignFieldInfo(int fieldId, String server, String form, QualifierInfo qualifier) {
		m_fieldId = fieldId;
		m_server = server;
		m_form = form;
		m_qualifier = qualifier;
	}

	public int getFieldId() {
		return m_fieldId;
	}

	public void setFieldId(int fieldId) {
		m_fieldId = fieldId;
	}

	public String getServer() {
		return m_server;
	}

	public void setServer(String server) {
		m_server = server;
	}

	public String getForm() {
		return m_form;
	}

	public void setForm(String form) {
		m_form = form;
	}

	public QualifierInfo getQualifier() {
		return m_qualifier;
	}

	public void setQualifier(QualifierInfo qualifier) {
		m_qualifier = qualifier;
	}

	public int getNoMatchOption() {
		return m_noMatchOption;
	}

	public void setNoMatchOption(int noMatchOption) {
		m_noMatchOption = noMatchOption;
	}

	public int getMultiMatchOption() {
		return m_multiMatchOption;
	}

	public void setMultiMatchOption(int multiMatchOption) {
		m_multiMatchOption = multiMatchOption;
	}

	/**
	 * Variant: {field id, server, form, qualifier, no match option, multi match option}.
	 */
	Object toVariant(ARServerUser context) {
		// The qualifier goes through ARTypeMgr, while the server and form strings and the three
		// ints are placed as they are. fromVariant expects the same six positions.
		return new Object[] { Integer.valueOf(m_fieldId), m_server, m_form, ARTypeMgr.getInstance().ObjectToVariant(m_qualifier, context),
				Integer.valueOf(m_noMatchOption), Integer.valueOf(m_multiMatchOption) };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		// Reading v[0] to v[5] directly means an array of fewer than six elements raises
		// ArrayIndexOutOfBoundsException.
		m_fieldId = ConversionUtil.getIntValue(v[0]);
		m_server = ConversionUtil.getStringValue(v[1]);
		m_form = ConversionUtil.getStringValue(v[2]);
		m_qualifier = ARTypeMgr.getInstance().ObjectFromVariant(QualifierInfo.class, v[3], context);
		m_noMatchOption = ConversionUtil.getIntValue(v[4]);
		m_multiMatchOption = ConversionUtil.getIntValue(v[5]);
	}

	public Object clone() throws CloneNotSupportedException {
		// The qualifier is cloned so the copy's qualifier can be edited without changing the
		// original's; the strings need no copy.
		AssignFieldInfo c = (AssignFieldInfo) super.clone();
		if (m_qualifier != null)
			c.m_qualifier = (QualifierInfo) m_qualifier.clone();
		return c;
	}

	public boolean equals(Object obj) {
		// null fails the instanceof test and returns false. All six fields must match, the
		// qualifier by its own equals.
		if (!(obj instanceof AssignFieldInfo))
			return false;
		if (this == obj)
			return true;
		AssignFieldInfo rhs = (AssignFieldInfo) obj;
		return new EqualsBuilder().append(m_fieldId, rhs.m_fieldId).append(m_server, rhs.m_server)
				.append(m_form, rhs.m_form).append(m_qualifier, rhs.m_qualifier)
				.append(m_noMatchOption, rhs.m_noMatchOption).append(m_multiMatchOption, rhs.m_multiMatchOption)
				.isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_fieldId).append(m_server).append(m_form).append(m_qualifier)
				.append(m_noMatchOption).append(m_multiMatchOption).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Field Id", m_fieldId)
				.append("Server", m_server).append("Form", m_form).append("Qualifier", m_qualifier)
				.append("No Match Option", m_noMatchOption).append("Multi Match Option", m_multiMatchOption)
				.toString();
	}
}
