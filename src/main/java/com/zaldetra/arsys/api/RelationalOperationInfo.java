package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A comparison of two operands.
 */
public class RelationalOperationInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = -4803327166027449174L;

	public static final int AR_REL_OP_EQUAL = 1;
	public static final int AR_REL_OP_GREATER = 2;
	public static final int AR_REL_OP_GREATER_EQUAL = 3;
	public static final int AR_REL_OP_LESS = 4;
	public static final int AR_REL_OP_LESS_EQUAL = 5;
	public static final int AR_REL_OP_NOT_EQUAL = 6;
	public static final int AR_REL_OP_LIKE = 7;

	private int m_operation;
	private ArithmeticOrRelationalOperand m_operandLeft;
	private ArithmeticOrRelationalOperand m_operandRight;

	public RelationalOperationInfo() {
	}

	public RelationalOperationInfo(int operation, ArithmeticOrRelationalOperand left, ArithmeticOrRelationalOperand right) {
		m_operation = operation;
		m_operandLeft = left;
		m_operandRight = right;
	}

	public int getOperation() {
		return m_operation;
	}

	public void setOperation(int operation) {
		m_operation = operation;
	}

	public ArithmeticOrRelationalOperand getOperandLeft() {
		return m_operandLeft;
	}

	public void setOperandLeft(ArithmeticOrRelationalOperand operandLeft) {
		m_operandLeft = operandLeft;
	}

	public ArithmeticOrRelationalOperand getOperandRight() {
		return m_operandRight;
	}

	public void setOperandRight(ArithmeticOrRelationalOperand operandRight) {
		m_operandRight = operandRight;
	}

	/**
	 * Variant: {operation, left, right}.
	 */
	Object toVariant(ARServerUser context) {
		return new Object[] { Integer.valueOf(m_operation), ARTypeMgr.getInstance().ObjectToVariant(m_operandLeft, context), ARTypeMgr.getInstance().ObjectToVariant(m_operandRight, context) };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		m_operation = ConversionUtil.getIntValue(v[0]);
		m_operandLeft = ARTypeMgr.getInstance().ObjectFromVariant(ArithmeticOrRelationalOperand.class, v[1], context);
		m_operandRight = ARTypeMgr.getInstance().ObjectFromVariant(ArithmeticOrRelationalOperand.class, v[2], context);
	}

	public Object clone() throws CloneNotSupportedException {
		RelationalOperationInfo c = (RelationalOperationInfo) super.clone();
		if (m_operandLeft != null)
			c.m_operandLeft = (ArithmeticOrRelationalOperand) m_operandLeft.clone();
		if (m_operandRight != null)
			c.m_operandRight = (ArithmeticOrRelationalOperand) m_operandRight.clone();
		return c;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof RelationalOperationInfo))
			return false;
		if (this == obj)
			return true;
		RelationalOperationInfo rhs = (RelationalOperationInfo) obj;
		return new EqualsBuilder().append(m_operation, rhs.m_operation).append(m_operandLeft, rhs.m_operandLeft)
				.append(m_operandRight, rhs.m_operandRight).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_operation).append(m_operandLeft).append(m_operandRight).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Operation", m_operation)
				.append("Left", m_operandLeft).append("Right", m_operandRight).toString();
	}
}
