/*
 * Names a server, an SQL command and the column to read, plus options for when no row or several
 * rows match. The three-argument constructor leaves both match options at 0. Conversion writes and
 * reads a five-slot variant array in field order, and clone is a plain field copy.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A value read from column valueIndex (1 for the first) of the rows an SQL command returns.
 */
public class AssignSQLInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 6613016284412458218L;

	private String m_server;
	private String m_sqlCommand;
	private int m_valueIndex;
	private int m_noMatchOption;
	private int m_multiMatchOption;

	public AssignSQLInfo() {
	}

	/**
	 * Stores the values as given, with no check on valueIndex.
	 */
	public AssignSQLInfo(String server, String sqlCommand, int valueIndex) {
		m_server = server;
		m_sqlCommand = sqlCommand;
		m_valueIndex = valueIndex;
	}

	public String getServer() {
		return m_server;
	}

	public void setServer(String server) {
		m_server = server;
	}

	public String getSqlCommand() {
		return m_sqlCommand;
	}

	public void setSqlCommand(String sqlCommand) {
		m_sqlCommand = sqlCommand;
	}

	public int getValueIndex() {
		return m_valueIndex;
	}

	public void setValueIndex(int valueIndex) {
		m_valueIndex = valueIndex;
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
	 * Variant: {server, SQL command, value index, no match option, multi match option}.
	 */
	Object toVariant(ARServerUser context) {
		// Every slot is a String or a boxed int, so no ARTypeMgr call is needed. fromVariant reads
		// indexes 0 to 4 in this same order.
		return new Object[] { m_server, m_sqlCommand, Integer.valueOf(m_valueIndex), Integer.valueOf(m_noMatchOption),
				Integer.valueOf(m_multiMatchOption) };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		// Reading v[0] to v[4] directly means an array of fewer than five elements raises
		// ArrayIndexOutOfBoundsException.
		m_server = ConversionUtil.getStringValue(v[0]);
		m_sqlCommand = ConversionUtil.getStringValue(v[1]);
		m_valueIndex = ConversionUtil.getIntValue(v[2]);
		m_noMatchOption = ConversionUtil.getIntValue(v[3]);
		m_multiMatchOption = ConversionUtil.getIntValue(v[4]);
	}

	public Object clone() throws CloneNotSupportedException {
		// A shallow copy gives an independent object, because every field is an int or an
		// immutable String.
		return super.clone();
	}

	public boolean equals(Object obj) {
		// null fails instanceof and returns false. All five fields must match, and hashCode uses
		// the same five, so equal objects hash alike.
		if (!(obj instanceof AssignSQLInfo))
			return false;
		if (this == obj)
			return true;
		AssignSQLInfo rhs = (AssignSQLInfo) obj;
		return new EqualsBuilder().append(m_server, rhs.m_server).append(m_sqlCommand, rhs.m_sqlCommand)
				.append(m_valueIndex, rhs.m_valueIndex).append(m_noMatchOption, rhs.m_noMatchOption)
				.append(m_multiMatchOption, rhs.m_multiMatchOption).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_server).append(m_sqlCommand).append(m_valueIndex)
				.append(m_noMatchOption).append(m_multiMatchOption).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Server", m_server)
				.append("SQL Command", m_sqlCommand).append("Value Index", m_valueIndex)
				.append("No Match Option", m_noMatchOption).append("Multi Match Option", m_multiMatchOption)
				.toString();
	}
}
