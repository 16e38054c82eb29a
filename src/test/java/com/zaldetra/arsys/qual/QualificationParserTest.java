/*
 * Parses qualification text against a fixed list of fields into QualifierInfo trees and formats
 * the trees back into text. The round-trip helper checks that reparsing the formatted text gives
 * an equal tree. Other tests check operator precedence, error numbers 9371 and 9372, the mode that
 * returns null instead of throwing, and assignment expressions with functions, process commands
 * and SQL value indexes.
 */
package com.zaldetra.arsys.qual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ArithmeticOperationInfo;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.AssignInfo;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FunctionAssignInfo;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.SelectionField;
import com.zaldetra.arsys.api.Value;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QualificationParserTest {

	/**
	 * Builds a plain field with data type 4 for name and id lookups.
	 */
	static Field field(int id, String name) {
		Field f = new Field();
		f.setFieldID(id);
		f.setName(name);
		f.setDataType(4);
		return f;
	}

	/**
	 * Status is a selection field whose items New, Open and Fixed sit at indexes 0 to 2. The other
	 * fields include a name with a space and a large id, all found by name or id during parsing.
	 */
	static List<Field> fields() {
		SelectionField status = new SelectionField();
		status.setFieldID(7);
		status.setName("Status");
		status.setEnumItems(Arrays.asList("New", "Open", "Fixed"));
		return Arrays.asList(status, field(2, "Submitter"), field(8, "Priority"), field(15, "Status History"),
				field(536870913, "Qual"));
	}

	private static QualifierInfo rel(int op, ArithmeticOrRelationalOperand l, ArithmeticOrRelationalOperand r) {
		return new QualifierInfo(new RelationalOperationInfo(op, l, r));
	}

	private static ArithmeticOrRelationalOperand fieldOp(int id) {
		return new ArithmeticOrRelationalOperand(ArithmeticOrRelationalOperand.AR_FIELD, id);
	}

	/**
	 * Formats with only the field list, reparses, and compares trees; it returns the formatted
	 * text so callers can check the canonical form.
	 */
	private static String roundTrip(String text) throws ARException {
		QualifierContext ctx = new QualifierContext(fields(), 0, "", null, "Form");
		QualifierInfo q = QualificationParser.parse(text, ctx);
		String formatted = QualificationParser.formatQualification(null, q, null, fields(), null, 0, false, false);
		assertEquals(q, QualificationParser.parse(formatted, ctx));
		return formatted;
	}

	@Test
	public void parsesAgainstFieldsAndFormatsBack() throws ARException {
		String text = "'Status' = \"Open\" AND ('Priority' > 2 OR 'Submitter' LIKE \"a%\")";
		QualifierInfo q = QualificationParser.parse(text, new QualifierContext(fields(), 0, "", null, "Form"));

		// Builds the enum value whose second variant element is 1, the index of "Open" in the
		// Status list, which is how a quoted item text is stored.
		Value open = (Value) com.zaldetra.arsys.api.ARTypeMgr.getInstance().ObjectFromVariant(Value.class,
				new Object[] { 6, 1 }, null);
		// The parentheses in the text become the nested OR node under the top-level AND.
		QualifierInfo expected = new QualifierInfo(QualifierInfo.AR_COND_OP_AND,
				rel(RelationalOperationInfo.AR_REL_OP_EQUAL, fieldOp(7), new ArithmeticOrRelationalOperand(open)),
				new QualifierInfo(QualifierInfo.AR_COND_OP_OR,
						rel(RelationalOperationInfo.AR_REL_OP_GREATER, fieldOp(8), new ArithmeticOrRelationalOperand(new Value(2))),
						rel(RelationalOperationInfo.AR_REL_OP_LIKE, fieldOp(2), new ArithmeticOrRelationalOperand(new Value("a%")))));
		assertEquals(expected, q);
		// This text is already in canonical form, so formatting gives it back character for
		// character.
		assertEquals(text, roundTrip(text));
	}

	@Test
	public void operandsAndPrecedenceSurviveFormatting() throws ARException {
		// Lower-case "and", "not" and "||" come back as AND, NOT and OR, and parentheses that
		// precedence already implies are dropped.
		assertEquals("'Status-History.Fixed.USER' = $USER$ AND NOT $Priority$ + 1 * 2 >= -3 OR EXTERNAL($Qual$)",
				roundTrip("('Status-History.Fixed.USER' = $USER$ and not ($Priority$ + (1 * 2) >= -3)) || EXTERNAL($Qual$)"));
		// Parentheses are kept where they change meaning, on the right operand of a subtraction
		// and around the nested unary minus; '8' is found by id and formatted back as 'Priority'.
		assertEquals("('Priority' - ('Priority' - 1)) * -(-'Priority') < 2.5", roundTrip("(('Priority' - ('Priority' - 1)) * -(-'8')) < 2.5"));

		// Subtraction groups to the left, so the outer node's left operand is the arithmetic node
		// for 'Priority' - 1 and its right operand is 2.
		QualifierInfo q = QualificationParser.parse("'Priority' - 1 - 2 = 0",
				new QualifierContext(fields(), 0, "", null, null));
		ArithmeticOperationInfo outer = q.getRelationalOperation().getOperandLeft().getArithmeticOperation();
		assertEquals(ArithmeticOrRelationalOperand.AR_ARITHMETIC, outer.getOperandLeft().getType());
		assertEquals(new Value(2), outer.getOperandRight().getValue());
	}

	@Test
	public void refusesBadTextAndUnknownFields() throws ARException {
		QualifierContext ctx = new QualifierContext(fields(), 0, "", null, "Form");
		// Each case is malformed: a missing operand, two values in a row, an unknown operator, an
		// unclosed quote, and a field with no relation; all give 9371.
		for (String bad : new String[] { "'Status' =", "'Status' = 1 2", "'Status' # 1", "\"a\" = 'Priority", "'Priority'" }) {
			try {
				QualificationParser.parse(bad, ctx);
				fail(bad);
			} catch (ARException e) {
				assertEquals(bad, 9371, e.getLastStatus().get(0).getMessageNum());
			}
		}
		try {
			// A field name missing from the list gives 9372 rather than the syntax error.
			QualificationParser.parse("'Nope' = 1", ctx);
			fail();
		} catch (ARException e) {
			assertEquals(9372, e.getLastStatus().get(0).getMessageNum());
		}
		// With throwing turned off, the same unknown field makes parse return null.
		ctx.setThrowParsingException(false);
		assertNull(QualificationParser.parse("'Nope' = 1", ctx));
	}

	@Test
	public void assignmentsParseAndFormat() throws ARException {
		AssignContextImpl ctx = new AssignContextImpl(fields(), 0, "", null, null, fields().get(0), null, 0, null, null, 0);
		// Multiplication binds tighter than addition, so the top node is arithmetic with the UPPER
		// call as its left operand.
		AssignInfo a = QualificationParser.parseAssignment("UPPER($Submitter$) + \" x\" * -2", ctx);
		assertEquals(AssignInfo.AR_ASSIGN_TYPE_ARITH, a.getAssignType());
		FunctionAssignInfo f = a.getArithOp().getOperandLeft().getFunction();
		assertEquals("UPPER", FunctionAssignInfo.FUNCTION_NAMES[f.getFunctionCode()]);
		// The $Submitter$ parameter becomes a field assignment whose form is "*".
		assertEquals("*", f.getParameterList().get(0).getField().getForm());
		String text = QualificationParser.formatAssignment(a, fields(), null, null, false);
		assertEquals("UPPER($Submitter$) + \" x\" * -2", text);
		assertEquals(a, QualificationParser.parseAssignment(text, ctx));

		// Formatting "Fixed" with the Status field as the fourth argument gives Fixed once the
		// quotes are stripped.
		assertEquals("Fixed", QualificationParser.formatAssignment(
				QualificationParser.parseAssignment("\"Fixed\"", ctx), fields(), null, fields().get(0), false).replace("\"", ""));
		// Text after the $PROCESS$ keyword becomes the process command.
		assertEquals("ls -l", QualificationParser.parseAssignment("$PROCESS$ ls -l", ctx).getProcess());
		// With this context, built with 7 in its eighth position and no field in its sixth, "$2$"
		// parses as SQL value index 2.
		AssignInfo sql = QualificationParser.parseAssignment("$2$",
				new AssignContextImpl(fields(), 0, "", null, null, null, null, 7, null, null, 0));
		assertEquals(2, sql.getSql().getValueIndex());
		try {
			// An unknown function name is a syntax error, 9371.
			QualificationParser.parseAssignment("NOPE(1)", ctx);
			fail();
		} catch (ARException e) {
			assertEquals(9371, e.getLastStatus().get(0).getMessageNum());
		}
	}
}
