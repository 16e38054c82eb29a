/*
 * Holds a comparison, one of the AR_REL_OP codes, between two operands, with storage and behaviour
 * taken from OperandOperationInfo.
 */
package com.zaldetra.arsys.api;

/**
 * A comparison of two operands.
 */
public class RelationalOperationInfo extends OperandOperationInfo {
	private static final long serialVersionUID = -4803327166027449174L;

	public static final int AR_REL_OP_EQUAL = 1;
	public static final int AR_REL_OP_GREATER = 2;
	public static final int AR_REL_OP_GREATER_EQUAL = 3;
	public static final int AR_REL_OP_LESS = 4;
	public static final int AR_REL_OP_LESS_EQUAL = 5;
	public static final int AR_REL_OP_NOT_EQUAL = 6;
	public static final int AR_REL_OP_LIKE = 7;

	public RelationalOperationInfo() {
	}

	public RelationalOperationInfo(int operation, ArithmeticOrRelationalOperand left, ArithmeticOrRelationalOperand right) {
		super(operation, left, right);
	}

	public boolean equals(Object obj) {
		// The extra type test keeps a relational operation from equalling another kind of
		// OperandOperationInfo that has the same operands and code.
		return obj instanceof RelationalOperationInfo && super.equals(obj);
	}
}
