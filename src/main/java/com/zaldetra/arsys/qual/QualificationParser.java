/*
 * Converts qualification and assignment text into QualifierInfo and AssignInfo trees, and converts
 * those trees back into text. Qualification text is lexed and parsed by QualLexer and QualParser,
 * then condition and operand walk the resulting tree and resolve names through the
 * QualifierContext. Assignment text is only lexed: sum, product, unary and primary are a recursive
 * descent over m_tokens that share m_pos as the cursor, so m_text, m_tokens and m_pos must be set
 * before sum runs. Formatting adds parentheses from operator precedence so that the written text
 * parses back into the same grouping. Each public entry point builds a fresh instance, so no state
 * carries over between calls.
 */
package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ARTypeMgr;
import com.zaldetra.arsys.api.ArithOpAssignInfo;
import com.zaldetra.arsys.api.ArithmeticOperationInfo;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.AssignFieldInfo;
import com.zaldetra.arsys.api.AssignFilterApiInfo;
import com.zaldetra.arsys.api.AssignInfo;
import com.zaldetra.arsys.api.AssignSQLInfo;
import com.zaldetra.arsys.api.DDEAction;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FunctionAssignInfo;
import com.zaldetra.arsys.api.Keyword;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.SelectionField;
import com.zaldetra.arsys.api.StatusHistoryValueIndicator;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.qual.parser.QualLexer;
import com.zaldetra.arsys.qual.parser.QualParser;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.Tree;
import org.apache.log4j.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads qualification and assignment text into QualifierInfo and AssignInfo, and writes them back.
 * Qualifications go through QualLexer and QualParser; the tree is then resolved against the
 * context's fields. 'name' is a field of the form searched, $name$ a field of the current screen
 * or a keyword, 'label.alias.USER' (or TIME) an item of the status history, EXTERNAL($name$) a
 * field holding a qualification. A text value compared with a selection field, or assigned to
 * one, is read as the enum value of that alias. Assignments are a value, a field, arithmetic of
 * them, FUNCTION(arguments), $PROCESS$ command, DDE(service;topic;item) or, for SQL and filter API
 * rules, $n$.
 */
public final class QualificationParser {
	/**
	 * Swallowed parse errors are logged here at debug level when the context does not throw.
	 */
	private static final Logger logger = Logger.getLogger(QualificationParser.class);

	/**
	 * Every ARException this class creates carries one of these numbers, with message type 2.
	 */
	static final int ERROR_SYNTAX = 9371;
	static final int ERROR_UNKNOWN_FIELD = 9372;
	static final int ERROR_NOT_FORMATTABLE = 9374;

	/**
	 * These are parallel arrays: index i pairs a parser token type, a RelationalOperationInfo code
	 * and its text, and index 6 is LIKE in all three. condition maps token to code and format maps
	 * code to text, so all three arrays must keep the same length and order.
	 */
	private static final int[] REL_TOKENS = { QualParser.EQUALS, QualParser.NOTEQUALS, QualParser.LT,
			QualParser.LTEQ, QualParser.GT, QualParser.GTEQ, QualParser.LIKE };
	private static final int[] REL_OPS = { RelationalOperationInfo.AR_REL_OP_EQUAL,
			RelationalOperationInfo.AR_REL_OP_NOT_EQUAL, RelationalOperationInfo.AR_REL_OP_LESS,
			RelationalOperationInfo.AR_REL_OP_LESS_EQUAL, RelationalOperationInfo.AR_REL_OP_GREATER,
			RelationalOperationInfo.AR_REL_OP_GREATER_EQUAL, RelationalOperationInfo.AR_REL_OP_LIKE };
	private static final String[] REL_TEXT = { "=", "!=", "<", "<=", ">", ">=", "LIKE" };
	// token types PLUS..MOD in order, operations 1..5
	private static final String[] ARITH_TEXT = { "+", "-", "*", "/", "%" };

	/**
	 * Resolves field names, ids, enum aliases and history labels for both parsing and formatting.
	 */
	private final QualifierContext m_ctx;
	/**
	 * This state is used only for assignments: the trimmed text for error messages, its tokens
	 * without EOF, and the index of the next unread token.
	 */
	private String m_text;
	private List<Token> m_tokens;
	private int m_pos;

	private QualificationParser(QualifierContext ctx) {
		m_ctx = ctx;
	}

	public static QualifierInfo parseQualification(String text, QualifierContext ctx) throws ARException {
		return parse(text, ctx);
	}

	/**
	 * Null or blank text is no qualification. Text that does not parse, or names an unknown field,
	 * raises ARException (9371, 9372) or yields null, as the context says.
	 */
	public static QualifierInfo parse(String text, QualifierContext ctx) throws ARException {
		// This check runs before lexing, so empty input returns null even when the context asks
		// for exceptions.
		if (text == null || text.trim().length() == 0)
			return null;
		try {
			// condition turns the tree into a QualifierInfo, and an unknown name found there
			// surfaces as an ARException that fail handles.
			QualParser parser = new QualParser(new CommonTokenStream(new QualLexer(text)));
			return new QualificationParser(ctx).condition((Tree) parser.parse().getTree());
		} catch (RecognitionException e) {
			// e.token may be null or EOF, and syntaxError then reports the end of text.
			return fail(ctx, syntaxError(text, e.token));
		} catch (ARException e) {
			return fail(ctx, e);
		}
	}

	/**
	 * Special forms are tried in order: DDE text, then a $PROCESS$ prefix, then arithmetic over
	 * values, fields and functions. The arithmetic path lexes everything up front and requires
	 * every token to be consumed.
	 */
	public static AssignInfo parseAssignment(String text, AssignContext actx) throws ARException {
		if (text == null || text.trim().length() == 0)
			return null;
		String t = text.trim();
		DDEAction dde = DDEAction.parse(t);
		if (dde != null)
			return new AssignInfo(dde);
		// The prefix match ignores case and 9 is the length of $PROCESS$, so "$PROCESS$  echo x"
		// gives the command "echo x".
		if (t.regionMatches(true, 0, "$PROCESS$", 0, 9)) {
			AssignInfo process = new AssignInfo();
			process.setAssignType(AssignInfo.AR_ASSIGN_TYPE_PROCESS);
			process.setProcess(t.substring(9).trim());
			return process;
		}
		// Names resolve through the assignment context's field context, whose throw setting also
		// decides how a failure is handled below.
		QualificationParser p = new QualificationParser(actx.getFieldContext());
		p.m_text = t;
		p.m_tokens = new ArrayList<Token>();
		QualLexer lexer = new QualLexer(t);
		// EOF is not stored, because la reports EOF once m_pos passes the end of the list.
		for (Token k = lexer.nextToken(); k.getType() != Token.EOF; k = lexer.nextToken())
			p.m_tokens.add(k);
		try {
			AssignInfo a = p.sum(actx);
			// Leftover tokens mean sum stopped early. For example, "1 2" parses 1 and then fails
			// with "1 2 : position 3 (2)".
			if (p.m_pos < p.m_tokens.size())
				throw syntaxError(t, p.m_tokens.get(p.m_pos));
			// A plain value assigned to a selection field becomes that field's enum value. An
			// integer keeps its number, and text is looked up as an alias on the current screen;
			// if nothing matches, the value stays as it is.
			if (a.getAssignType() == AssignInfo.AR_ASSIGN_TYPE_VALUE && actx.getAssignField() != null) {
				Value e = p.enumValue(actx.getAssignField(), true, a.getValue());
				if (e != null)
					a.setValue(e);
			}
			return a;
		} catch (ARException e) {
			return fail(actx.getFieldContext(), e);
		}
	}

	/**
	 * Writes a qualifier; 'name' names a field of globalFieldList (of localFieldList when that is
	 * null), $name$ one of localFieldList. Header flags and the two switches do not change this
	 * text form.
	 */
	public static String formatQualification(ARServerUser context, QualifierInfo qualifier,
			List<Field> globalFieldList, List<Field> localFieldList, String locale, int headerFlags,
			boolean flag1, boolean flag2) throws ARException {
		// An absent qualifier is written as empty text, whereas formatAssignment returns null for
		// an absent assignment.
		if (qualifier == null)
			return "";
		// localFieldList serves $name$ and globalFieldList serves 'name'. With view 0, local
		// fields are written by their name, not by a view label.
		QualificationParser p = new QualificationParser(
				new QualifierContext(localFieldList, 0, "", globalFieldList, null));
		return p.format(qualifier);
	}

	/**
	 * Writes an assignment with the names of fieldList; a text value for a selection field
	 * assignField is written as its alias. intoQual does not change this text form.
	 */
	public static String formatAssignment(AssignInfo assignInfo, List<Field> fieldList, String locale,
			Field assignField, boolean intoQual) throws ARException {
		if (assignInfo == null)
			return null;
		QualificationParser p = new QualificationParser(new QualifierContext(fieldList, 0, "", null, null));
		// An enum value assigned to a selection field is written as its quoted alias, so
		// parseAssignment reads it back as the same enum. Without an alias, the number is written.
		if (assignInfo.getAssignType() == AssignInfo.AR_ASSIGN_TYPE_VALUE && assignField != null) {
			String alias = p.enumAlias(assignField, true, assignInfo.getValue());
			if (alias != null)
				return quote(alias, '"');
		}
		return p.format(assignInfo, 0, false);
	}

	/**
	 * This is the one place that honours isThrowParsingException: it either rethrows, or logs and
	 * returns null. It is generic so both parse methods can return its result.
	 */
	private static <T> T fail(QualifierContext ctx, ARException e) throws ARException {
		if (ctx.isThrowParsingException())
			throw e;
		logger.debug("qualification not parsed", e);
		return null;
	}

	/**
	 * Positions are reported 1-based, so a bad token at character 4 reads "position 5 (x)".
	 */
	private static ARException syntaxError(String text, Token at) {
		String where = at == null || at.getType() == Token.EOF ? "end of text"
				: "position " + (at.getCharPositionInLine() + 1) + " (" + at.getText() + ")";
		return new ARException(2, ERROR_SYNTAX, text + " : " + where);
	}

	/**
	 * The form name is prefixed when the context has one, giving text such as "Form1 : Status".
	 */
	private ARException unknownField(String name) {
		String form = m_ctx.getSchemaName();
		return new ARException(2, ERROR_UNKNOWN_FIELD, form == null || form.length() == 0 ? name : form + " : " + name);
	}

	// ---- qualification tree to QualifierInfo

	private QualifierInfo condition(Tree t) throws ARException {
		// AND and OR nodes always have two children. NOT keeps its operand on the left and null on
		// the right, which is the layout format reads back.
		switch (t.getType()) {
		case QualParser.OR:
		case QualParser.AND:
			return new QualifierInfo(t.getType() == QualParser.AND ? QualifierInfo.AR_COND_OP_AND
					: QualifierInfo.AR_COND_OP_OR, condition(t.getChild(0)), condition(t.getChild(1)));
		case QualParser.NOT:
			return new QualifierInfo(QualifierInfo.AR_COND_OP_NOT, condition(t.getChild(0)), null);
		// EXTERNAL takes only a field operand, of either kind; a value or arithmetic inside it is
		// a syntax error.
		case QualParser.AR_FROM_FIELD: {
			ArithmeticOrRelationalOperand o = operand(t.getChild(0));
			if (o.getType() != ArithmeticOrRelationalOperand.AR_FIELD
					&& o.getType() != ArithmeticOrRelationalOperand.AR_CURRENT_FIELD)
				throw notA("field", t.getChild(0));
			QualifierInfo q = new QualifierInfo();
			q.setOperation(QualifierInfo.AR_COND_OP_FROM_FIELD);
			q.setFieldId(o.getFieldId());
			return q;
		}
		default:
			break;
		}
		// Each side passes through enumOperand with the other side as its partner. So 'Status' =
		// "Open" stores the enum value of that alias rather than the string, whichever side the
		// field is on.
		for (int i = 0; i < REL_TOKENS.length; i++) {
			if (t.getType() == REL_TOKENS[i]) {
				ArithmeticOrRelationalOperand left = operand(t.getChild(0));
				ArithmeticOrRelationalOperand right = operand(t.getChild(1));
				return new QualifierInfo(new RelationalOperationInfo(REL_OPS[i], enumOperand(right, left),
						enumOperand(left, right)));
			}
		}
		// This is reached for any node not handled above, such as a bare value used where a
		// condition belongs.
		throw notA("condition", t);
	}

	private ARException notA(String what, Tree t) {
		return new ARException(2, ERROR_SYNTAX, "not a " + what + " : " + t.toStringTree());
	}

	/**
	 * Token types PLUS through MOD must be contiguous and in the order of arithmetic codes 1 to 5,
	 * so PLUS maps to 1 and MOD maps to 5.
	 */
	private ArithmeticOrRelationalOperand operand(Tree t) throws ARException {
		int type = t.getType();
		if (type >= QualParser.PLUS && type <= QualParser.MOD) {
			return new ArithmeticOrRelationalOperand(new ArithmeticOperationInfo(type - QualParser.PLUS + 1,
					operand(t.getChild(0)), operand(t.getChild(1))));
		}
		// A negated number folds into a negative value, so -(5) becomes the integer -5. Negated
		// fields, strings and expressions become a NEGATE operation with only a right operand.
		if (type == QualParser.NEGATE) {
			ArithmeticOrRelationalOperand o = operand(t.getChild(0));
			Value v = o.getType() == ArithmeticOrRelationalOperand.AR_VALUE ? negate(o.getValue()) : null;
			if (v != null)
				return new ArithmeticOrRelationalOperand(v);
			return new ArithmeticOrRelationalOperand(
					new ArithmeticOperationInfo(ArithmeticOperationInfo.AR_ARITH_OP_NEGATE, null, o));
		}
		if (type == QualParser.AR_FIELD) {
			// Doubled single quotes stand for one quote, which undoes the quoting in format. A
			// name that matches the status history form takes priority over a field with the same
			// name.
			String name = t.getText().replace("''", "'");
			ArithmeticOrRelationalOperand history = statusHistory(name);
			if (history != null)
				return history;
			return new ArithmeticOrRelationalOperand(ArithmeticOrRelationalOperand.AR_FIELD, field(name, false).getFieldID());
		}
		// $name$ tokens that name a keyword fall through to literal, which makes them keyword
		// values. Only other tokens are looked up as current-screen fields, with the dollar signs
		// stripped.
		if (type == QualParser.AR_CURRENT_FIELD && Keyword.toKeyword(t.getText()) == null) {
			String name = t.getText().substring(1, t.getText().length() - 1);
			return new ArithmeticOrRelationalOperand(ArithmeticOrRelationalOperand.AR_CURRENT_FIELD, field(name, true).getFieldID());
		}
		// Any other tree node must be a literal; otherwise it raises a syntax error.
		Value v = literal(type, t.getText());
		if (v == null)
			throw notA("value", t);
		return new ArithmeticOrRelationalOperand(v);
	}

	/**
	 * Looks the field up by name or id through the context, and turns a miss into error 9372.
	 */
	private Field field(String name, boolean current) throws ARException {
		Field f = m_ctx.getField(name, current);
		if (f == null)
			throw unknownField(name);
		return f;
	}

	/**
	 * 'label.alias.USER' or 'label.alias.TIME', label naming the status history and alias a
	 * status (or its number); null for any other name.
	 */
	private ArithmeticOrRelationalOperand statusHistory(String name) throws ARException {
		// The name is split at the first and the last dot, so the alias may contain dots:
		// 'Status-History.Fixed.Later.USER' gives the alias Fixed.Later.
		int i = name.indexOf('.');
		int j = name.lastIndexOf('.');
		// Names with fewer than two dots, or with a label the context does not list, fall back to
		// ordinary field lookup in operand.
		if (i < 0 || i == j || !m_ctx.getHistoryLabels(false).contains(name.substring(0, i)))
			return null;
		String alias = name.substring(i + 1, j);
		String kind = name.substring(j + 1);
		// USER and TIME match regardless of case; any other last part means the name is not a
		// history reference.
		if (!kind.equalsIgnoreCase("USER") && !kind.equalsIgnoreCase("TIME"))
			return null;
		// A digit-only alias is used directly as the status number. Otherwise it is looked up
		// among the aliases of field 7, and enumValue returns null when field 7 is missing or is
		// not a selection field.
		Value index = alias.matches("[0-9]+") ? new Value(Integer.parseInt(alias))
				: enumValue(m_ctx.getField(7, false), false, new Value(alias));
		// Once the label has matched, an alias that names no status is reported as an unknown
		// field instead of falling back.
		if (index == null)
			throw unknownField(name);
		return new ArithmeticOrRelationalOperand(15, new StatusHistoryValueIndicator(kind.equalsIgnoreCase("USER"),
				((Integer) index.getValue()).intValue()));
	}

	/**
	 * value, or the enum value its text names when field is a field operand of a selection field.
	 */
	private ArithmeticOrRelationalOperand enumOperand(ArithmeticOrRelationalOperand field,
			ArithmeticOrRelationalOperand value) {
		// Non-values, and values whose partner is not a field, come back unchanged, as does any
		// value that gets no enum mapping.
		if (value.getType() != ArithmeticOrRelationalOperand.AR_VALUE)
			return value;
		boolean current = field.getType() == ArithmeticOrRelationalOperand.AR_CURRENT_FIELD;
		if (!current && field.getType() != ArithmeticOrRelationalOperand.AR_FIELD)
			return value;
		// getField may return null for an id that is not in the list, in which case enumValue
		// returns null and the value stays.
		Value e = enumValue(m_ctx.getField(field.getFieldId(), current), current, value.getValue());
		return e == null ? value : new ArithmeticOrRelationalOperand(e);
	}

	/**
	 * The enum value of a selection field f that text (an alias or a number) names, or null.
	 */
	private Value enumValue(Field f, boolean current, Value text) {
		// Integers become the enum number without checking the field's items, so 'Status' = 2
		// stores enum 2. Only CHAR text is looked up as an alias, and any other type gives null.
		if (!(f instanceof SelectionField) || text == null)
			return null;
		if (text.getDataType() == DataType.INTEGER)
			return value(DataType.ENUM, text.getValue());
		if (text.getDataType() != DataType.CHAR)
			return null;
		Integer e = m_ctx.getEnumValue((SelectionField) f, current, (String) text.getValue());
		return e == null ? null : value(DataType.ENUM, e);
	}

	/**
	 * This is the reverse of enumValue, used for formatting: only ENUM values of selection fields
	 * get an alias.
	 */
	private String enumAlias(Field f, boolean current, Value v) {
		if (!(f instanceof SelectionField) || v == null || v.getDataType() != DataType.ENUM)
			return null;
		return m_ctx.getEnumAlias((SelectionField) f, current, ((Integer) v.getValue()).intValue());
	}

	/**
	 * The value a literal token stands for; null if the token is none.
	 */
	private static Value literal(int type, String text) throws ARException {
		// String literals collapse doubled double quotes. Where a token still has its outer
		// quotes, the caller strips them first.
		switch (type) {
		case QualParser.AR_VALUE:
			return new Value(text.replace("\"\"", "\""));
		case QualParser.AR_DATA_TYPE_INTEGER:
			// Integers beyond the int range raise a syntax error instead of a
			// NumberFormatException.
			try {
				return new Value(Integer.parseInt(text));
			} catch (NumberFormatException e) {
				throw new ARException(2, ERROR_SYNTAX, "number too large : " + text);
			}
		case QualParser.AR_DATA_TYPE_FLOAT:
			return value(DataType.REAL, Double.valueOf(text));
		// Keywords arrive as AR_CURRENT_FIELD tokens. Non-keywords give null here so that the
		// caller can report them.
		case QualParser.AR_KEYWORD_NULL:
			return new Value();
		case QualParser.AR_CURRENT_FIELD:
			Keyword k = Keyword.toKeyword(text);
			return k == null ? null : value(DataType.KEYWORD, Integer.valueOf(k.toInt()));
		default:
			return null;
		}
	}

	/**
	 * Builds a Value of an explicit data type from the variant pair of type code and payload. It
	 * is used for ENUM, REAL and KEYWORD values.
	 */
	private static Value value(DataType type, Object leaf) {
		return ARTypeMgr.getInstance().ObjectFromVariant(Value.class, new Object[] { Integer.valueOf(type.toInt()), leaf }, null);
	}

	/**
	 * Only INTEGER and REAL values fold. A null result tells callers to build a NEGATE operation
	 * instead.
	 */
	private static Value negate(Value v) {
		if (v.getDataType() == DataType.INTEGER)
			return new Value(-((Integer) v.getValue()).intValue());
		if (v.getDataType() == DataType.REAL)
			return value(DataType.REAL, Double.valueOf(-((Double) v.getValue()).doubleValue()));
		return null;
	}

	// ---- assignment text to AssignInfo

	private int la() {
		// Peeks without consuming. Past the end it reports EOF, which matches no operator, so the
		// loops in sum and product stop there.
		return m_pos < m_tokens.size() ? m_tokens.get(m_pos).getType() : Token.EOF;
	}

	/**
	 * Consumes one token of the given type, or raises a syntax error at the current token, or at
	 * the end of text when none is left.
	 */
	private void expect(int type) throws ARException {
		if (la() != type)
			throw syntaxError(m_text, m_pos < m_tokens.size() ? m_tokens.get(m_pos) : null);
		m_pos++;
	}

	private AssignInfo sum(AssignContext actx) throws ARException {
		AssignInfo a = product(actx);
		while (la() == QualParser.PLUS || la() == QualParser.MINUS) {
			// Operations nest to the left, so 1 - 2 - 3 becomes (1 - 2) - 3. As in operand, the
			// code is the token type minus PLUS plus 1.
			int op = m_tokens.get(m_pos++).getType() - QualParser.PLUS + 1;
			a = new AssignInfo(new ArithOpAssignInfo(op, a, product(actx)));
		}
		return a;
	}

	private AssignInfo product(AssignContext actx) throws ARException {
		AssignInfo a = unary(actx);
		// The MULT to MOD range covers *, / and %. So in 2 * 3 + 4, product returns 2 * 3 and sum
		// then adds 4.
		while (la() >= QualParser.MULT && la() <= QualParser.MOD) {
			int op = m_tokens.get(m_pos++).getType() - QualParser.PLUS + 1;
			a = new AssignInfo(new ArithOpAssignInfo(op, a, unary(actx)));
		}
		return a;
	}

	/**
	 * Leading minus signs nest from right to left: for the tokens -, -, 5, the inner call folds to
	 * the value -5 and the outer call folds that to 5.
	 */
	private AssignInfo unary(AssignContext actx) throws ARException {
		if (la() != QualParser.MINUS)
			return primary(actx);
		m_pos++;
		AssignInfo a = unary(actx);
		Value v = a.getAssignType() == AssignInfo.AR_ASSIGN_TYPE_VALUE ? negate(a.getValue()) : null;
		if (v != null)
			return new AssignInfo(v);
		return new AssignInfo(new ArithOpAssignInfo(ArithmeticOperationInfo.AR_ARITH_OP_NEGATE, null, a));
	}

	/**
	 * Dispatches on the first token: a parenthesised sum, a function call, a field, a current
	 * field or value index, or else a literal.
	 */
	private AssignInfo primary(AssignContext actx) throws ARException {
		int type = la();
		if (type == QualParser.LPAREN) {
			m_pos++;
			AssignInfo a = sum(actx);
			expect(QualParser.RPAREN);
			return a;
		}
		if (type == Token.EOF)
			throw syntaxError(m_text, null);
		Token t = m_tokens.get(m_pos++);
		String text = t.getText();
		// Function names arrive as CHAR tokens, and a code of 0 means the word is not a function.
		// Arguments are sums separated by comma CHAR tokens, so NAME() has no parameters and
		// NAME(1, 'x') has two.
		if (type == QualParser.CHAR) {
			int code = FunctionAssignInfo.toFunctionCode(text);
			if (code == 0)
				throw syntaxError(m_text, t);
			List<AssignInfo> params = new ArrayList<AssignInfo>();
			expect(QualParser.LPAREN);
			if (la() != QualParser.RPAREN) {
				params.add(sum(actx));
				while (la() == QualParser.CHAR && ",".equals(m_tokens.get(m_pos).getText())) {
					m_pos++;
					params.add(sum(actx));
				}
			}
			expect(QualParser.RPAREN);
			return new AssignInfo(new FunctionAssignInfo(code, params));
		}
		if (type == QualParser.AR_FIELD) {
			// Strips the outer single quotes and undoubles the inner ones. Unlike current-screen
			// fields below, this field carries actx's qualifier.
			Field f = field(text.substring(1, text.length() - 1).replace("''", "'"), false);
			return new AssignInfo(new AssignFieldInfo(f.getFieldID(), null, null, actx.getQualifier()));
		}
		if (type == QualParser.AR_CURRENT_FIELD && Keyword.toKeyword(text) == null) {
			String name = text.substring(1, text.length() - 1);
			// A digit-only $n$ becomes value index n only for SQL and filter API rules. For other
			// rules it is looked up as a field, and getField tries it as an id first.
			if (name.matches("[0-9]+") && actx.getRuleType() == AssignInfo.AR_ASSIGN_TYPE_SQL)
				return new AssignInfo(new AssignSQLInfo(null, null, Integer.parseInt(name)));
			if (name.matches("[0-9]+") && actx.getRuleType() == AssignInfo.AR_ASSIGN_TYPE_FILTER_API)
				return new AssignInfo(new AssignFilterApiInfo(null, null, Integer.parseInt(name)));
			// The form and server "*" are what format later reads as a current-screen field.
			return new AssignInfo(new AssignFieldInfo(field(name, true).getFieldID(), "*", "*", null));
		}
		// String tokens still hold their double quotes here. These are cut before literal
		// undoubles the inner quotes, so "a""b" yields a"b.
		Value v = literal(type, type == QualParser.AR_VALUE ? text.substring(1, text.length() - 1) : text);
		if (v == null)
			throw syntaxError(m_text, t);
		return new AssignInfo(v);
	}

	// ---- QualifierInfo and AssignInfo to text

	private static int precedence(QualifierInfo q) {
		switch (q.getOperation()) {
		case QualifierInfo.AR_COND_OP_OR:
			return 1;
		case QualifierInfo.AR_COND_OP_AND:
			return 2;
		case QualifierInfo.AR_COND_OP_NOT:
			return 3;
		default:
			return 4;
		}
	}

	private String format(QualifierInfo q) throws ARException {
		switch (q.getOperation()) {
		case QualifierInfo.AR_COND_OP_AND:
		case QualifierInfo.AR_COND_OP_OR: {
			int p = precedence(q);
			// Left operands are wrapped only when they bind looser, and right operands also when
			// equal. So an OR under AND writes (x OR y) AND z, and A AND (B AND C) keeps its
			// grouping.
			return wrap(q.getLeftOperand(), precedence(q.getLeftOperand()) < p)
					+ (p == 2 ? " AND " : " OR ")
					+ wrap(q.getRightOperand(), precedence(q.getRightOperand()) <= p);
		}
		case QualifierInfo.AR_COND_OP_NOT:
			// Anything below a leaf is wrapped, including another NOT, giving NOT (NOT a).
			return "NOT " + wrap(q.getLeftOperand(), precedence(q.getLeftOperand()) < 4);
		case QualifierInfo.AR_COND_OP_REL_OP: {
			RelationalOperationInfo r = q.getRelationalOperation();
			// Each side is formatted with the other as its partner, matching enumOperand, so an
			// enum value beside a selection field is written as its quoted alias.
			for (int i = 0; i < REL_OPS.length; i++) {
				if (REL_OPS[i] == r.getOperation())
					return format(r.getOperandLeft(), r.getOperandRight(), 0, false) + " " + REL_TEXT[i] + " "
							+ format(r.getOperandRight(), r.getOperandLeft(), 0, false);
			}
			// An unlisted relational code ends in error 9374 below.
			break;
		}
		case QualifierInfo.AR_COND_OP_FROM_FIELD:
			// The field is looked up and written as a current-screen field.
			return "EXTERNAL($" + m_ctx.getFieldName(q.getFieldId(), true) + "$)";
		default:
			break;
		}
		throw new ARException(2, ERROR_NOT_FORMATTABLE, q.toString());
	}

	private String wrap(QualifierInfo q, boolean parens) throws ARException {
		return parens ? "(" + format(q) + ")" : format(q);
	}

	/**
	 * NEGATE is 3, *, / and % (codes 3 to 5) are 2, and + and - are 1.
	 */
	private static int precedence(int arithOp) {
		return arithOp == ArithmeticOperationInfo.AR_ARITH_OP_NEGATE ? 3 : arithOp >= 3 ? 2 : 1;
	}

	/**
	 * other is the operand o is compared with, for writing an enum value as its alias.
	 */
	private String format(ArithmeticOrRelationalOperand o, ArithmeticOrRelationalOperand other, int outer,
			boolean right) throws ARException {
		// outer is the precedence of the enclosing operation (0 at the top), and right marks a
		// right operand; both are passed on to wrap.
		switch (o.getType()) {
		case ArithmeticOrRelationalOperand.AR_FIELD:
			return quote(m_ctx.getFieldName(o.getFieldId(), false), '\'');
		case ArithmeticOrRelationalOperand.AR_CURRENT_FIELD:
			return "$" + m_ctx.getFieldName(o.getFieldId(), true) + "$";
		// Written with the first history label, then field 7's alias when there is one or else the
		// number, then .USER or .TIME, which is the form statusHistory reads.
		case ArithmeticOrRelationalOperand.AR_STAT_HISTORY: {
			StatusHistoryValueIndicator h = o.getStatusHistory();
			List<String> labels = m_ctx.getHistoryLabels(false);
			String alias = enumAlias(m_ctx.getField(7, false), false, value(DataType.ENUM, h.getEnumValue()));
			return quote((labels.isEmpty() ? "15" : labels.get(0)) + "."
					+ (alias == null ? String.valueOf(h.getEnumValue()) : alias) + (h.isUser() ? ".USER" : ".TIME"), '\'');
		}
		case ArithmeticOrRelationalOperand.AR_VALUE: {
			String alias = null;
			// Only a field partner can turn a value into an alias; operands inside arithmetic are
			// passed null as their partner.
			if (other != null && (other.getType() == ArithmeticOrRelationalOperand.AR_FIELD
					|| other.getType() == ArithmeticOrRelationalOperand.AR_CURRENT_FIELD)) {
				boolean current = other.getType() == ArithmeticOrRelationalOperand.AR_CURRENT_FIELD;
				alias = enumAlias(m_ctx.getField(other.getFieldId(), current), current, o.getValue());
			}
			return alias != null ? quote(alias, '"') : wrapUnary(format(o.getValue()), outer);
		}
		case ArithmeticOrRelationalOperand.AR_ARITHMETIC: {
			ArithmeticOperationInfo a = o.getArithmeticOperation();
			// Children are formatted with this operation's precedence as their outer level. NEGATE
			// has no left operand.
			String text = arith(a.getOperation(), a.getOperandLeft() == null ? null : format(a.getOperandLeft(), null,
					precedence(a.getOperation()), false), format(a.getOperandRight(), null, precedence(a.getOperation()), true));
			return wrap(text, a.getOperation(), outer, right);
		}
		default:
			throw new ARException(2, ERROR_NOT_FORMATTABLE, o.toString());
		}
	}

	private String format(AssignInfo a, int outer, boolean right) throws ARException {
		switch (a.getAssignType()) {
		case AssignInfo.AR_ASSIGN_TYPE_NONE:
			// An assignment held only as text is written back as that text.
			if (a.getAssignmentAsString() != null)
				return a.getAssignmentAsString();
			break;
		case AssignInfo.AR_ASSIGN_TYPE_VALUE:
			return wrapUnary(format(a.getValue()), outer);
		case AssignInfo.AR_ASSIGN_TYPE_FIELD: {
			AssignFieldInfo f = a.getField();
			// A form of "*" or "@" marks a current-screen field, written as $name$.
			// parseAssignment sets "*" for $name$ and a null form for 'name'.
			boolean current = "*".equals(f.getForm()) || "@".equals(f.getForm());
			String name = m_ctx.getFieldName(f.getFieldId(), current);
			return current ? "$" + name + "$" : quote(name, '\'');
		}
		case AssignInfo.AR_ASSIGN_TYPE_ARITH: {
			ArithOpAssignInfo o = a.getArithOp();
			int p = precedence(o.getOperation());
			String text = arith(o.getOperation(), o.getOperandLeft() == null ? null : format(o.getOperandLeft(), p, false),
					format(o.getOperandRight(), p, true));
			return wrap(text, o.getOperation(), outer, right);
		}
		case AssignInfo.AR_ASSIGN_TYPE_FUNCTION: {
			FunctionAssignInfo f = a.getFunction();
			// Codes outside FUNCTION_NAMES raise error 9374 instead of an index error.
			if (f.getFunctionCode() <= 0 || f.getFunctionCode() >= FunctionAssignInfo.FUNCTION_NAMES.length)
				break;
			StringBuilder sb = new StringBuilder(FunctionAssignInfo.FUNCTION_NAMES[f.getFunctionCode()]).append('(');
			List<AssignInfo> params = f.getParameterList();
			for (int i = 0; params != null && i < params.size(); i++)
				sb.append(i > 0 ? ", " : "").append(format(params.get(i), 0, false));
			return sb.append(')').toString();
		}
		case AssignInfo.AR_ASSIGN_TYPE_PROCESS:
			return "$PROCESS$ " + a.getProcess();
		case AssignInfo.AR_ASSIGN_TYPE_DDE:
			return a.getDde().format();
		case AssignInfo.AR_ASSIGN_TYPE_SQL:
			// SQL and filter API indexes both write $n$, which primary reads back according to the
			// rule type.
			return "$" + a.getSql().getValueIndex() + "$";
		case AssignInfo.AR_ASSIGN_TYPE_FILTER_API:
			return "$" + a.getFilterApi().getValueIndex() + "$";
		default:
			break;
		}
		throw new ARException(2, ERROR_NOT_FORMATTABLE, a.toString());
	}

	/**
	 * For example, op 2 with a and 3 gives "a - 3". NEGATE ignores the left operand and prefixes
	 * the right one.
	 */
	private static String arith(int op, String left, String right) throws ARException {
		if (op == ArithmeticOperationInfo.AR_ARITH_OP_NEGATE)
			return "-" + right;
		if (op < 1 || op > ARITH_TEXT.length || left == null)
			throw new ARException(2, ERROR_NOT_FORMATTABLE, "operation " + op);
		return left + " " + ARITH_TEXT[op - 1] + " " + right;
	}

	/**
	 * Parentheses where the operation binds looser than its place needs; a right operand of the
	 * same level is wrapped too, as operations group from the left.
	 */
	private static String wrap(String text, int op, int outer, boolean right) {
		int p = precedence(op);
		// Text is wrapped when it binds looser than the enclosing level, when it is a right
		// operand of equal level, or when it is a negation directly under a negation, so a double
		// negation writes as -(-x).
		return p < outer || (right && p == outer) || (p == 3 && outer == 3) ? "(" + text + ")" : text;
	}

	/**
	 * A negative number reads as a negation, so it is wrapped where a negation would be.
	 */
	private static String wrapUnary(String text, int outer) {
		// For example, negating the value -5 writes -(-5) rather than --5.
		return text.startsWith("-") && outer == 3 ? "(" + text + ")" : text;
	}

	private static String format(Value v) {
		// A missing value and a NULL value both write $NULL$.
		if (v == null || v.getDataType() == DataType.NULL)
			return "$NULL$";
		switch (v.getDataType()) {
		case KEYWORD:
			return "$" + Keyword.toKeyword(v.getKeywordValue()).name() + "$";
		case INTEGER:
		case ENUM:
			return v.getValue().toString();
		case REAL: {
			// Plain notation avoids exponents, and a trailing .0 keeps whole numbers from being
			// written as integers: 1e20 writes 100000000000000000000.0.
			String s = BigDecimal.valueOf(((Double) v.getValue()).doubleValue()).toPlainString();
			return s.indexOf('.') < 0 ? s + ".0" : s;
		}
		default:
			return quote(v.valueToString(), '"');
		}
	}

	private static String quote(String text, char q) {
		String qq = String.valueOf(q);
		// The quote character is doubled inside the text, so it's with ' becomes 'it''s', which
		// the replace calls undo when parsing.
		return q + text.replace(qq, qq + qq) + q;
	}
}
