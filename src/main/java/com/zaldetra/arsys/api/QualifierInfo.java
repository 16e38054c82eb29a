/*
 * Holds one node of a qualification tree. AND, OR and NOT nodes point to child QualifierInfo
 * operands, a REL_OP node holds a RelationalOperationInfo, and a FROM_FIELD node holds only a
 * field id. Which fields matter depends on m_operation, and the others stay null or 0. toVariant
 * and fromVariant turn the tree into nested five-slot arrays and back, recursing through the type
 * manager for the operands. clone, equals and hashCode each walk the whole tree.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * A qualification: AND, OR or NOT of qualifications, a relational operation, or a field of the
 * current screen whose value holds a qualification (AR_COND_OP_FROM_FIELD). NOT uses the left
 * operand only.
 */
public class QualifierInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = -7040417541604451652L;

	/**
	 * A node built with the no-argument constructor has operation 0, AR_COND_OP_NONE, with null
	 * operands and field id 0.
	 */
	public static final int AR_COND_OP_NONE = 0;
	public static final int AR_COND_OP_AND = 1;
	public static final int AR_COND_OP_OR = 2;
	public static final int AR_COND_OP_NOT = 3;
	public static final int AR_COND_OP_REL_OP = 4;
	public static final int AR_COND_OP_FROM_FIELD = 5;

	private int m_operation;
	private QualifierInfo m_leftOperand;
	private QualifierInfo m_rightOperand;
	private RelationalOperationInfo m_relOp;
	private int m_fieldId;

	public QualifierInfo() {
	}

	/**
	 * Builds an AND, OR or NOT node; for NOT, pass the operand as left and null as right. Example:
	 * A AND NOT B is new QualifierInfo(AR_COND_OP_AND, a, new QualifierInfo(AR_COND_OP_NOT, b,
	 * null)).
	 */
	public QualifierInfo(int operation, QualifierInfo left, QualifierInfo right) {
		m_operation = operation;
		m_leftOperand = left;
		m_rightOperand = right;
	}

	/**
	 * Sets the operation to REL_OP itself, so at construction the code always matches the
	 * comparison the node holds.
	 */
	public QualifierInfo(RelationalOperationInfo relOp) {
		m_operation = AR_COND_OP_REL_OP;
		m_relOp = relOp;
	}

	public int getOperation() {
		return m_operation;
	}

	public void setOperation(int operation) {
		m_operation = operation;
	}

	public QualifierInfo getLeftOperand() {
		return m_leftOperand;
	}

	public void setLeftOperand(QualifierInfo leftOperand) {
		m_leftOperand = leftOperand;
	}

	public QualifierInfo getRightOperand() {
		return m_rightOperand;
	}

	public void setRightOperand(QualifierInfo rightOperand) {
		m_rightOperand = rightOperand;
	}

	public RelationalOperationInfo getRelationalOperation() {
		return m_relOp;
	}

	public void setRelationalOperation(RelationalOperationInfo relOp) {
		m_relOp = relOp;
	}

	/**
	 * Field of AR_COND_OP_FROM_FIELD.
	 */
	public int getFieldId() {
		return m_fieldId;
	}

	public void setFieldId(int fieldId) {
		m_fieldId = fieldId;
	}

	/**
	 * Variant: {operation, left, right, relational operation, field id}.
	 */
	Object toVariant(ARServerUser context) {
		return new Object[] { Integer.valueOf(m_operation), ARTypeMgr.getInstance().ObjectToVariant(m_leftOperand, context),
				ARTypeMgr.getInstance().ObjectToVariant(m_rightOperand, context), ARTypeMgr.getInstance().ObjectToVariant(m_relOp, context), Integer.valueOf(m_fieldId) };
	}

	/**
	 * Reads the slots in the order toVariant writes them, so v needs at least five slots. Slots 1
	 * and 2 are rebuilt as QualifierInfo subtrees, which restores a whole tree in one call.
	 */
	void fromVariant(Object[] v, ARServerUser context) {
		m_operation = ConversionUtil.getIntValue(v[0]);
		m_leftOperand = ARTypeMgr.getInstance().ObjectFromVariant(QualifierInfo.class, v[1], context);
		m_rightOperand = ARTypeMgr.getInstance().ObjectFromVariant(QualifierInfo.class, v[2], context);
		m_relOp = ARTypeMgr.getInstance().ObjectFromVariant(RelationalOperationInfo.class, v[3], context);
		m_fieldId = ConversionUtil.getIntValue(v[4]);
	}

	/**
	 * Clones each child node through its own clone, so the copy shares no QualifierInfo nodes with
	 * this tree and can be edited on its own.
	 */
	public Object clone() throws CloneNotSupportedException {
		QualifierInfo c = (QualifierInfo) super.clone();
		if (m_leftOperand != null)
			c.m_leftOperand = (QualifierInfo) m_leftOperand.clone();
		if (m_rightOperand != null)
			c.m_rightOperand = (QualifierInfo) m_rightOperand.clone();
		if (m_relOp != null)
			c.m_relOp = (RelationalOperationInfo) m_relOp.clone();
		return c;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof QualifierInfo))
			return false;
		if (this == obj)
			return true;
		QualifierInfo rhs = (QualifierInfo) obj;
		// Subtrees are compared with their own equals, so two trees are equal only if they match
		// node for node.
		return new EqualsBuilder().append(m_operation, rhs.m_operation).append(m_leftOperand, rhs.m_leftOperand)
				.append(m_rightOperand, rhs.m_rightOperand).append(m_relOp, rhs.m_relOp)
				.append(m_fieldId, rhs.m_fieldId).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_operation).append(m_leftOperand).append(m_rightOperand)
				.append(m_relOp).append(m_fieldId).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Operation", m_operation)
				.append("Left", m_leftOperand).append("Right", m_rightOperand)
				.append("Relational Operation", m_relOp).append("Field Id", m_fieldId).toString();
	}
}
