/*
 * Describes one operand as a tagged union: m_type says which of the other fields holds the
 * operand, and each typed constructor sets the tag together with its payload. Field, current-field
 * and status-history operands use m_fieldId, while values, nested arithmetic operations and
 * status-history indicators use their own members. A nested ArithmeticOperationInfo can hold
 * further operands, so conversion, clone, equals and hashCode recurse through the tree. The
 * optional query source is set only through setSource.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * An operand of an arithmetic or relational operation: a field of the form searched, a field of
 * the current screen or transaction, a value, an arithmetic operation or a status history item.
 */
public class ArithmeticOrRelationalOperand implements Cloneable, Serializable {
	private static final long serialVersionUID = -1860452396374926021L;

	public static final int AR_FIELD = 1;
	public static final int AR_VALUE = 2;
	public static final int AR_ARITHMETIC = 3;
	public static final int AR_STAT_HISTORY = 4;
	public static final int AR_CURRENT_FIELD = 5;

	/**
	 * Defaults to 0 under the no-argument constructor, and 0 matches none of the five type
	 * constants.
	 */
	private int m_type;
	private int m_fieldId;
	private Value m_value;
	private ArithmeticOperationInfo m_arithOp;
	private StatusHistoryValueIndicator m_statHistory;
	private IQuerySource m_source;

	public ArithmeticOrRelationalOperand() {
	}

	/**
	 * @param type AR_FIELD or AR_CURRENT_FIELD
	 */
	public ArithmeticOrRelationalOperand(int type, int fieldId) {
		// The type is stored without any check that it is one of the two field kinds.
		m_type = type;
		m_fieldId = fieldId;
	}

	public ArithmeticOrRelationalOperand(Value value) {
		m_type = AR_VALUE;
		m_value = value;
	}

	public ArithmeticOrRelationalOperand(ArithmeticOperationInfo arithOp) {
		m_type = AR_ARITHMETIC;
		m_arithOp = arithOp;
	}

	public ArithmeticOrRelationalOperand(int fieldId, StatusHistoryValueIndicator statHistory) {
		// A status-history operand is the one kind that fills two members, the field id and the
		// indicator.
		m_type = AR_STAT_HISTORY;
		m_fieldId = fieldId;
		m_statHistory = statHistory;
	}

	public int getType() {
		return m_type;
	}

	public int getFieldId() {
		return m_fieldId;
	}

	public Value getValue() {
		return m_value;
	}

	public ArithmeticOperationInfo getArithmeticOperation() {
		return m_arithOp;
	}

	public StatusHistoryValueIndicator getStatusHistory() {
		return m_statHistory;
	}

	/**
	 * Source of a field operand in a multi-form query, or null.
	 */
	public IQuerySource getSource() {
		return m_source;
	}

	public void setSource(IQuerySource source) {
		m_source = source;
	}

	/**
	 * Variant: {type, field id, value, arithmetic operation, status history, source}.
	 */
	Object toVariant(ARServerUser context) {
		// Writes all six slots whatever the type, so members the current type does not use travel
		// with their current values, usually null or 0.
		return new Object[] { Integer.valueOf(m_type), Integer.valueOf(m_fieldId), ARTypeMgr.getInstance().ObjectToVariant(m_value, context),
				ARTypeMgr.getInstance().ObjectToVariant(m_arithOp, context), ARTypeMgr.getInstance().ObjectToVariant(m_statHistory, context), ARTypeMgr.getInstance().ObjectToVariant(m_source, context) };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		m_type = ConversionUtil.getIntValue(v[0]);
		m_fieldId = ConversionUtil.getIntValue(v[1]);
		m_value = ARTypeMgr.getInstance().ObjectFromVariant(Value.class, v[2], context);
		m_arithOp = ARTypeMgr.getInstance().ObjectFromVariant(ArithmeticOperationInfo.class, v[3], context);
		m_statHistory = ARTypeMgr.getInstance().ObjectFromVariant(StatusHistoryValueIndicator.class, v[4], context);
		// The source slot is always decoded with QuerySourceForm as the target class, whichever
		// IQuerySource implementation was written.
		m_source = ARTypeMgr.getInstance().ObjectFromVariant(QuerySourceForm.class, v[5], context);
	}

	public Object clone() throws CloneNotSupportedException {
		// Only the nested operation and the status-history indicator are cloned; m_value and
		// m_source remain shared with the original.
		ArithmeticOrRelationalOperand c = (ArithmeticOrRelationalOperand) super.clone();
		if (m_arithOp != null)
			c.m_arithOp = (ArithmeticOperationInfo) m_arithOp.clone();
		if (m_statHistory != null)
			c.m_statHistory = (StatusHistoryValueIndicator) m_statHistory.clone();
		return c;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ArithmeticOrRelationalOperand))
			return false;
		if (this == obj)
			return true;
		ArithmeticOrRelationalOperand rhs = (ArithmeticOrRelationalOperand) obj;
		return new EqualsBuilder().append(m_type, rhs.m_type).append(m_fieldId, rhs.m_fieldId)
				.append(m_value, rhs.m_value).append(m_arithOp, rhs.m_arithOp)
				.append(m_statHistory, rhs.m_statHistory).append(m_source, rhs.m_source).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_type).append(m_fieldId).append(m_value).append(m_arithOp)
				.append(m_statHistory).append(m_source).toHashCode();
	}

	public String toString() {
		// The source is shown through toStringShort, guarded against null, rather than through its
		// full toString.
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Type", m_type)
				.append("Field Id", m_fieldId).append("Value", m_value).append("Arithmetic Operation", m_arithOp)
				.append("Status History", m_statHistory)
				.append("Source", m_source == null ? null : m_source.toStringShort()).toString();
	}
}
