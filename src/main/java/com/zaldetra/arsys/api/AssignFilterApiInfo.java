/*
 * Names a filter API service, the assignments that supply its inputs and which output to take. The
 * constructor and setter hold the input list as given. The list is converted as a whole through
 * ARTypeMgr and deep-copied element by element on clone.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A value read from output valueIndex (1 for the first) of a filter API service called with the
 * input values.
 */
public class AssignFilterApiInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = -1520736826393826105L;

	private String m_service;
	private List<AssignInfo> m_inputValues;
	private int m_valueIndex;

	public AssignFilterApiInfo() {
	}

	public AssignFilterApiInfo(String service, List<AssignInfo> inputValues, int valueIndex) {
		m_service = service;
		// The caller's list is stored by reference, so later changes to it show through this
		// object.
		m_inputValues = inputValues;
		m_valueIndex = valueIndex;
	}

	public String getService() {
		return m_service;
	}

	public void setService(String service) {
		m_service = service;
	}

	public List<AssignInfo> getInputValues() {
		return m_inputValues;
	}

	public void setInputValues(List<AssignInfo> inputValues) {
		m_inputValues = inputValues;
	}

	public int getValueIndex() {
		return m_valueIndex;
	}

	public void setValueIndex(int valueIndex) {
		m_valueIndex = valueIndex;
	}

	/**
	 * Variant: {service, input values, value index}.
	 */
	Object toVariant(ARServerUser context) {
		return new Object[] { m_service, ARTypeMgr.getInstance().ObjectToVariant(m_inputValues, context), Integer.valueOf(m_valueIndex) };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		m_service = ConversionUtil.getStringValue(v[0]);
		// Rebuilds the inputs with ObjectListFromVariant, the list counterpart of the
		// single-object decoders. It reads slots 0 to 2 in the order toVariant writes them.
		m_inputValues = ARTypeMgr.getInstance().ObjectListFromVariant(AssignInfo.class, v[1], context);
		m_valueIndex = ConversionUtil.getIntValue(v[2]);
	}

	public Object clone() throws CloneNotSupportedException {
		AssignFilterApiInfo c = (AssignFilterApiInfo) super.clone();
		if (m_inputValues != null) {
			// The copy is always an ArrayList sized to the original, whatever List type the
			// original was. Null entries are kept as null so positions, and therefore input order,
			// line up.
			c.m_inputValues = new ArrayList<AssignInfo>(m_inputValues.size());
			for (AssignInfo a : m_inputValues)
				c.m_inputValues.add(a == null ? null : (AssignInfo) a.clone());
		}
		return c;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof AssignFilterApiInfo))
			return false;
		if (this == obj)
			return true;
		AssignFilterApiInfo rhs = (AssignFilterApiInfo) obj;
		// The lists are compared with List.equals, so the same inputs in another order are
		// unequal.
		return new EqualsBuilder().append(m_service, rhs.m_service).append(m_inputValues, rhs.m_inputValues)
				.append(m_valueIndex, rhs.m_valueIndex).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_service).append(m_inputValues).append(m_valueIndex).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Service", m_service)
				.append("Input Values", m_inputValues).append("Value Index", m_valueIndex).toString();
	}
}
