/*
 * Represents one value source as a tagged union: m_assignType selects which one of eight members
 * holds the source, and each typed constructor sets the tag and that member together. A text-only
 * assignment keeps type AR_ASSIGN_TYPE_NONE and holds its unparsed text. Conversion to the
 * ten-slot variant array and back, clone, equals and hashCode each walk all members, recursing
 * into nested assignments such as the operands of an arithmetic operation.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * The source of a value: a constant, a field, a process, an arithmetic operation, a function, a
 * DDE request, an SQL column or a filter API output. An assignment of type AR_ASSIGN_TYPE_NONE may
 * carry its text, still to be parsed.
 */
public class AssignInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 2157383346917367185L;

	public static final int AR_ASSIGN_TYPE_NONE = 0;
	public static final int AR_ASSIGN_TYPE_VALUE = 1;
	public static final int AR_ASSIGN_TYPE_FIELD = 2;
	public static final int AR_ASSIGN_TYPE_PROCESS = 3;
	public static final int AR_ASSIGN_TYPE_ARITH = 4;
	public static final int AR_ASSIGN_TYPE_FUNCTION = 5;
	public static final int AR_ASSIGN_TYPE_DDE = 6;
	public static final int AR_ASSIGN_TYPE_SQL = 7;
	public static final int AR_ASSIGN_TYPE_FILTER_API = 8;

	private int m_assignType;
	private Value m_value;
	private AssignFieldInfo m_field;
	private String m_process;
	private ArithOpAssignInfo m_arithOp;
	private FunctionAssignInfo m_function;
	private DDEAction m_dde;
	private AssignSQLInfo m_sql;
	private AssignFilterApiInfo m_filterApi;
	/**
	 * Counted by equals and hashCode only while the type is AR_ASSIGN_TYPE_NONE, but always
	 * written to the variant and printed by toString.
	 */
	private String m_assignmentAsString;

	public AssignInfo() {
	}

	/**
	 * An assignment given as text, parsed when the action is converted.
	 */
	public AssignInfo(String assignmentAsString) {
		// The type stays 0, AR_ASSIGN_TYPE_NONE, and that is what makes equals and hashCode take
		// this text into account.
		m_assignmentAsString = assignmentAsString;
	}

	public AssignInfo(Value value) {
		m_assignType = AR_ASSIGN_TYPE_VALUE;
		m_value = value;
	}

	public AssignInfo(AssignFieldInfo field) {
		m_assignType = AR_ASSIGN_TYPE_FIELD;
		m_field = field;
	}

	public AssignInfo(ArithOpAssignInfo arithOp) {
		m_assignType = AR_ASSIGN_TYPE_ARITH;
		m_arithOp = arithOp;
	}

	public AssignInfo(FunctionAssignInfo function) {
		m_assignType = AR_ASSIGN_TYPE_FUNCTION;
		m_function = function;
	}

	public AssignInfo(DDEAction dde) {
		m_assignType = AR_ASSIGN_TYPE_DDE;
		m_dde = dde;
	}

	public AssignInfo(AssignSQLInfo sql) {
		m_assignType = AR_ASSIGN_TYPE_SQL;
		m_sql = sql;
	}

	public AssignInfo(AssignFilterApiInfo filterApi) {
		m_assignType = AR_ASSIGN_TYPE_FILTER_API;
		m_filterApi = filterApi;
	}

	public int getAssignType() {
		return m_assignType;
	}

	/**
	 * Setting the type clears no member, so members set for an earlier type remain and still take
	 * part in equals, hashCode and the variant.
	 */
	public void setAssignType(int assignType) {
		m_assignType = assignType;
	}

	public Value getValue() {
		return m_value;
	}

	public void setValue(Value value) {
		m_value = value;
	}

	public AssignFieldInfo getField() {
		return m_field;
	}

	public void setField(AssignFieldInfo field) {
		m_field = field;
	}

	/**
	 * Command line of an AR_ASSIGN_TYPE_PROCESS assignment.
	 */
	public String getProcess() {
		return m_process;
	}

	public void setProcess(String process) {
		m_process = process;
	}

	public ArithOpAssignInfo getArithOp() {
		return m_arithOp;
	}

	public void setArithOp(ArithOpAssignInfo arithOp) {
		m_arithOp = arithOp;
	}

	public FunctionAssignInfo getFunction() {
		return m_function;
	}

	public void setFunction(FunctionAssignInfo function) {
		m_function = function;
	}

	public DDEAction getDde() {
		return m_dde;
	}

	public void setDde(DDEAction dde) {
		m_dde = dde;
	}

	public AssignSQLInfo getSql() {
		return m_sql;
	}

	public void setSql(AssignSQLInfo sql) {
		m_sql = sql;
	}

	public AssignFilterApiInfo getFilterApi() {
		return m_filterApi;
	}

	public void setFilterApi(AssignFilterApiInfo filterApi) {
		m_filterApi = filterApi;
	}

	public String getAssignmentAsString() {
		return m_assignmentAsString;
	}

	public void setAssignmentAsString(String assignmentAsString) {
		m_assignmentAsString = assignmentAsString;
	}

	/**
	 * Variant: {type, value, field, process, arithmetic, function, DDE {service, topic, item}, SQL, filter API,
	 * text}.
	 */
	Object toVariant(ARServerUser context) {
		// The DDE action is flattened inline into a three-string array of service name, topic and
		// item instead of going through ARTypeMgr. fromVariant rebuilds it from those same three
		// positions.
		return new Object[] { Integer.valueOf(m_assignType), ARTypeMgr.getInstance().ObjectToVariant(m_value, context), ARTypeMgr.getInstance().ObjectToVariant(m_field, context), m_process,
				ARTypeMgr.getInstance().ObjectToVariant(m_arithOp, context), ARTypeMgr.getInstance().ObjectToVariant(m_function, context),
				m_dde == null ? null : new Object[] { m_dde.getServiceName(), m_dde.getTopic(), m_dde.getItem() },
				ARTypeMgr.getInstance().ObjectToVariant(m_sql, context), ARTypeMgr.getInstance().ObjectToVariant(m_filterApi, context), m_assignmentAsString };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		m_assignType = ConversionUtil.getIntValue(v[0]);
		m_value = ARTypeMgr.getInstance().ObjectFromVariant(Value.class, v[1], context);
		m_field = ARTypeMgr.getInstance().ObjectFromVariant(AssignFieldInfo.class, v[2], context);
		m_process = ConversionUtil.getStringValue(v[3]);
		m_arithOp = ARTypeMgr.getInstance().ObjectFromVariant(ArithOpAssignInfo.class, v[4], context);
		m_function = ARTypeMgr.getInstance().ObjectFromVariant(FunctionAssignInfo.class, v[5], context);
		// Casting slot 6 throws ClassCastException if it holds anything other than an Object array
		// or null.
		Object[] dde = (Object[]) v[6];
		// A null slot leaves m_dde null; otherwise a new DDEAction is built from the three strings
		// in service, topic, item order.
		m_dde = dde == null ? null : new DDEAction(ConversionUtil.getStringValue(dde[0]), ConversionUtil.getStringValue(dde[1]), ConversionUtil.getStringValue(dde[2]));
		m_sql = ARTypeMgr.getInstance().ObjectFromVariant(AssignSQLInfo.class, v[7], context);
		m_filterApi = ARTypeMgr.getInstance().ObjectFromVariant(AssignFilterApiInfo.class, v[8], context);
		m_assignmentAsString = ConversionUtil.getStringValue(v[9]);
	}

	public Object clone() throws CloneNotSupportedException {
		// The field, arithmetic, function, SQL and filter API members are cloned, while m_value
		// and m_dde stay shared with the original.
		AssignInfo c = (AssignInfo) super.clone();
		if (m_field != null)
			c.m_field = (AssignFieldInfo) m_field.clone();
		if (m_arithOp != null)
			c.m_arithOp = (ArithOpAssignInfo) m_arithOp.clone();
		if (m_function != null)
			c.m_function = (FunctionAssignInfo) m_function.clone();
		if (m_sql != null)
			c.m_sql = (AssignSQLInfo) m_sql.clone();
		if (m_filterApi != null)
			c.m_filterApi = (AssignFilterApiInfo) m_filterApi.clone();
		return c;
	}

	/**
	 * The text form counts only while the assignment is unparsed (AR_ASSIGN_TYPE_NONE); otherwise
	 * it is a rendering of the rest.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AssignInfo))
			return false;
		if (this == obj)
			return true;
		AssignInfo rhs = (AssignInfo) obj;
		// Example: two AR_ASSIGN_TYPE_VALUE assignments with equal values but texts "1" and "01"
		// are equal, since unparsedText returns null for both. With type AR_ASSIGN_TYPE_NONE,
		// those same texts make them differ.
		return new EqualsBuilder().append(m_assignType, rhs.m_assignType).append(m_value, rhs.m_value)
				.append(m_field, rhs.m_field).append(m_process, rhs.m_process).append(m_arithOp, rhs.m_arithOp)
				.append(m_function, rhs.m_function).append(m_dde, rhs.m_dde).append(m_sql, rhs.m_sql)
				.append(m_filterApi, rhs.m_filterApi).append(unparsedText(), rhs.unparsedText()).isEquals();
	}

	/**
	 * Used by both equals and hashCode, so the two agree on when the text counts.
	 */
	private String unparsedText() {
		return m_assignType == AR_ASSIGN_TYPE_NONE ? m_assignmentAsString : null;
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_assignType).append(m_value).append(m_field).append(m_process)
				.append(m_arithOp).append(m_function).append(m_dde).append(m_sql).append(m_filterApi).append(unparsedText()).toHashCode();
	}

	/**
	 * Prints the text whatever the type, so two objects that print differently can still be equal.
	 */
	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Assign Type", m_assignType)
				.append("Value", m_value).append("Field", m_field).append("Process", m_process)
				.append("Arith Op", m_arithOp).append("Function", m_function).append("DDE", m_dde)
				.append("SQL", m_sql).append("Filter API", m_filterApi)
				.append("Assignment", m_assignmentAsString).toString();
	}
}
