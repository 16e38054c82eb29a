/*
 * Pairs an operation code with a left and a right AssignInfo operand, and converts itself to and
 * from a three-slot variant array. Operands go through ARTypeMgr in both directions, so an operand
 * that is itself an arithmetic assignment nests recursively. clone, equals and hashCode follow the
 * same nesting.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * An arithmetic operation on two assignments; operations are those of ArithmeticOperationInfo.
 * AR_ARITH_OP_NEGATE uses the right operand only.
 */
public class ArithOpAssignInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 8190374413563129902L;

	private int m_operation;
	private AssignInfo m_operandLeft;
	private AssignInfo m_operandRight;

	public ArithOpAssignInfo() {
	}

	public ArithOpAssignInfo(int operation, AssignInfo left, AssignInfo right) {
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

	public AssignInfo getOperandLeft() {
		return m_operandLeft;
	}

	public void setOperandLeft(AssignInfo operandLeft) {
		m_operandLeft = operandLeft;
	}

	public AssignInfo getOperandRight() {
		return m_operandRight;
	}

	public void setOperandRight(AssignInfo operandRight) {
		m_operandRight = operandRight;
	}

	/**
	 * Variant: {operation, left, right}.
	 */
	Object toVariant(ARServerUser context) {
		// The operation is boxed into slot 0, and each operand, null included, is handed to
		// ARTypeMgr for its own slot.
		return new Object[] { Integer.valueOf(m_operation), ARTypeMgr.getInstance().ObjectToVariant(m_operandLeft, context), ARTypeMgr.getInstance().ObjectToVariant(m_operandRight, context) };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		// Reads slots 0 to 2 directly, so an array shorter than three elements raises
		// ArrayIndexOutOfBoundsException.
		m_operation = ConversionUtil.getIntValue(v[0]);
		m_operandLeft = ARTypeMgr.getInstance().ObjectFromVariant(AssignInfo.class, v[1], context);
		m_operandRight = ARTypeMgr.getInstance().ObjectFromVariant(AssignInfo.class, v[2], context);
	}

	public Object clone() throws CloneNotSupportedException {
		// Each non-null operand is cloned, giving the copy its own operand trees; a null operand
		// stays null in the copy.
		ArithOpAssignInfo c = (ArithOpAssignInfo) super.clone();
		if (m_operandLeft != null)
			c.m_operandLeft = (AssignInfo) m_operandLeft.clone();
		if (m_operandRight != null)
			c.m_operandRight = (AssignInfo) m_operandRight.clone();
		return c;
	}

	public boolean equals(Object obj) {
		// The type test runs before the identity check, so null yields false. Both operands are
		// compared with their own equals, which recurses through nested assignments.
		if (!(obj instanceof ArithOpAssignInfo))
			return false;
		if (this == obj)
			return true;
		ArithOpAssignInfo rhs = (ArithOpAssignInfo) obj;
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
