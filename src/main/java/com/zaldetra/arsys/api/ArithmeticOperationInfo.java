/*
 * Names the six arithmetic operation codes, 1 to 6, and passes the operation and operands to
 * OperandOperationInfo unchanged.
 */
package com.zaldetra.arsys.api;

/**
 * An arithmetic operation on two operands. AR_ARITH_OP_NEGATE uses the right operand only.
 */
public class ArithmeticOperationInfo extends OperandOperationInfo {
	private static final long serialVersionUID = 3315718730465590311L;

	public static final int AR_ARITH_OP_ADD = 1;
	public static final int AR_ARITH_OP_SUBTRACT = 2;
	public static final int AR_ARITH_OP_MULTIPLY = 3;
	public static final int AR_ARITH_OP_DIVIDE = 4;
	public static final int AR_ARITH_OP_MODULO = 5;
	public static final int AR_ARITH_OP_NEGATE = 6;

	public ArithmeticOperationInfo() {
	}

	public ArithmeticOperationInfo(int operation, ArithmeticOrRelationalOperand left, ArithmeticOrRelationalOperand right) {
		super(operation, left, right);
	}

	/**
	 * The && stops at the type test, so an object that is not an ArithmeticOperationInfo is
	 * unequal before the inherited comparison runs.
	 */
	public boolean equals(Object obj) {
		return obj instanceof ArithmeticOperationInfo && super.equals(obj);
	}
}
