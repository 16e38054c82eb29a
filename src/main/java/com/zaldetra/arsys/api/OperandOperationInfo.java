/*
 * Base for a two-operand expression node: an int operation code plus a left and a right
 * ArithmeticOrRelationalOperand, with getters and setters for each. They convert to and from a
 * three-slot Object[] variant in the order operation, left, right. clone calls clone on each
 * non-null operand, so a copy's operands are separate objects from the original's. equals and
 * hashCode compare the code and both operands.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * An operation on two operands; the subclasses name the operations.
 */
abstract class OperandOperationInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = -2276615186468207468L;

	/**
	 * Stored as given; setOperation and the constructor accept any int without checking it against
	 * the codes a subclass defines.
	 */
	private int m_operation;
	private ArithmeticOrRelationalOperand m_operandLeft;
	private ArithmeticOrRelationalOperand m_operandRight;

	OperandOperationInfo() {
	}

	OperandOperationInfo(int operation, ArithmeticOrRelationalOperand left, ArithmeticOrRelationalOperand right) {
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

	/**
	 * Indexes v directly rather than through ARTypeMgr.GetAt, so v must hold at least three slots;
	 * slot 0 is read with ConversionUtil.getIntValue and the other two are converted to operands
	 * through ARTypeMgr.
	 */
	void fromVariant(Object[] v, ARServerUser context) {
		m_operation = ConversionUtil.getIntValue(v[0]);
		m_operandLeft = ARTypeMgr.getInstance().ObjectFromVariant(ArithmeticOrRelationalOperand.class, v[1], context);
		m_operandRight = ARTypeMgr.getInstance().ObjectFromVariant(ArithmeticOrRelationalOperand.class, v[2], context);
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the fields shallowly, so each non-null operand reference is replaced
		// by that operand's own clone; a null operand stays null in the copy.
		OperandOperationInfo c = (OperandOperationInfo) super.clone();
		if (m_operandLeft != null)
			c.m_operandLeft = (ArithmeticOrRelationalOperand) m_operandLeft.clone();
		if (m_operandRight != null)
			c.m_operandRight = (ArithmeticOrRelationalOperand) m_operandRight.clone();
		return c;
	}

	/** Compares the members; a subclass first checks that obj is of its kind. */
	public boolean equals(Object obj) {
		// The instanceof test also rejects null, before the identity shortcut on the next check.
		if (!(obj instanceof OperandOperationInfo))
			return false;
		if (this == obj)
			return true;
		OperandOperationInfo rhs = (OperandOperationInfo) obj;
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
