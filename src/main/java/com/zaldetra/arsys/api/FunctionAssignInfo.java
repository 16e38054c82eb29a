/*
 * Represents a function call inside an assignment as a numeric function code plus a list of
 * parameter assignments. The code is the position of the function's name in FUNCTION_NAMES, and
 * toFunctionCode finds that position for a given name. toVariant and fromVariant map the code and
 * parameters to a two-slot array. clone copies the list and clones each parameter in it.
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
 * A function applied to a list of assignments. The function code is the index of its name in
 * FUNCTION_NAMES.
 */
public class FunctionAssignInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = -3303722813306962929L;

	/**
	 * Index 0 is null so that valid codes start at 1 and 0 can mean "no function". For example,
	 * "UPPER" is code 12 and "REPLACE" is code 23.
	 */
	public static final String[] FUNCTION_NAMES = { null, "DATE", "TIME", "MONTH", "DAY", "YEAR", "WEEKDAY",
			"HOUR", "MINUTE", "SECOND", "TRUNC", "ROUND", "UPPER", "LOWER", "SUBSTR", "LEFT", "RIGHT", "LTRIM",
			"RTRIM", "LENGTH", "STRSTR", "MIN", "MAX", "REPLACE" };

	private int m_functionCode;
	private List<AssignInfo> m_parameterList;

	public FunctionAssignInfo() {
	}

	public FunctionAssignInfo(int functionCode, List<AssignInfo> parameterList) {
		m_functionCode = functionCode;
		m_parameterList = parameterList;
	}

	/**
	 * Returns the code of a function name (any case), or 0 if there is none.
	 */
	public static int toFunctionCode(String name) {
		// The loop starts at 1 to skip the null entry. For example, "substr" matches index 14. A
		// null or unknown name matches nothing and ends with 0.
		for (int i = 1; i < FUNCTION_NAMES.length; i++) {
			if (FUNCTION_NAMES[i].equalsIgnoreCase(name))
				return i;
		}
		return 0;
	}

	public int getFunctionCode() {
		return m_functionCode;
	}

	/**
	 * The code is stored as given, without any range check against FUNCTION_NAMES.
	 */
	public void setFunctionCode(int functionCode) {
		m_functionCode = functionCode;
	}

	public List<AssignInfo> getParameterList() {
		return m_parameterList;
	}

	public void setParameterList(List<AssignInfo> parameterList) {
		m_parameterList = parameterList;
	}

	/**
	 * Variant: {function code, parameters}.
	 */
	Object toVariant(ARServerUser context) {
		return new Object[] { Integer.valueOf(m_functionCode), ARTypeMgr.getInstance().ObjectToVariant(m_parameterList, context) };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		// Both slots are read directly, so v must be non-null and hold at least two entries.
		m_functionCode = ConversionUtil.getIntValue(v[0]);
		m_parameterList = ARTypeMgr.getInstance().ObjectListFromVariant(AssignInfo.class, v[1], context);
	}

	public Object clone() throws CloneNotSupportedException {
		FunctionAssignInfo c = (FunctionAssignInfo) super.clone();
		if (m_parameterList != null) {
			// Each element is cloned rather than shared; null entries stay null.
			c.m_parameterList = new ArrayList<AssignInfo>(m_parameterList.size());
			for (AssignInfo a : m_parameterList)
				c.m_parameterList.add(a == null ? null : (AssignInfo) a.clone());
		}
		return c;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FunctionAssignInfo))
			return false;
		if (this == obj)
			return true;
		FunctionAssignInfo rhs = (FunctionAssignInfo) obj;
		// The lists are compared element by element with their equals methods, so the parameter
		// order matters.
		return new EqualsBuilder().append(m_functionCode, rhs.m_functionCode)
				.append(m_parameterList, rhs.m_parameterList).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_functionCode).append(m_parameterList).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Function Code", m_functionCode)
				.append("Parameter List", m_parameterList).toString();
	}
}
