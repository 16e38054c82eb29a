package com.zaldetra.arsys.qual.parser;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenSource;

/**
 * Splits qualification text into QualParser's tokens. 'name' is AR_FIELD, "text" AR_VALUE (a
 * doubled quote stands for one inside both), $name$ AR_CURRENT_FIELD and $NULL$ AR_KEYWORD_NULL;
 * digits make AR_DATA_TYPE_INTEGER or, with a fraction, AR_DATA_TYPE_FLOAT. AND, OR, NOT and LIKE
 * may be written in upper or lower case, AND, OR and NOT also as &&, || and !. EXTERNAL and
 * external are the literal types 35 and 36. Any other word, and a comma, is a CHAR token, which
 * the parser refuses (assignments use them for function calls); a character that starts no token, or an unclosed quote, gives a token of the invalid
 * type, so the parse fails there. Blanks are skipped.
 */
public class QualLexer implements TokenSource {
	private final String m_text;
	private int m_pos;

	public QualLexer(String text) {
		m_text = text;
	}

	public Token nextToken() {
		int len = m_text.length();
		while (m_pos < len && Character.isWhitespace(m_text.charAt(m_pos)))
			m_pos++;
		int start = m_pos;
		if (start >= len)
			return token(Token.EOF, start);
		char c = m_text.charAt(m_pos++);
		switch (c) {
		case '\'':
			return quoted('\'', QualParser.AR_FIELD, start);
		case '"':
			return quoted('"', QualParser.AR_VALUE, start);
		case '$': {
			int end = m_text.indexOf('$', m_pos);
			if (end < 0) {
				m_pos = len;
				return token(Token.INVALID_TOKEN_TYPE, start);
			}
			m_pos = end + 1;
			boolean isNull = m_text.substring(start, m_pos).equalsIgnoreCase("$NULL$");
			return token(isNull ? QualParser.AR_KEYWORD_NULL : QualParser.AR_CURRENT_FIELD, start);
		}
		case '=':
			return token(QualParser.EQUALS, start);
		case '!':
			return token(next('=') ? QualParser.NOTEQUALS : QualParser.NOT, start);
		case '<':
			return token(next('=') ? QualParser.LTEQ : QualParser.LT, start);
		case '>':
			return token(next('=') ? QualParser.GTEQ : QualParser.GT, start);
		case '&':
			return token(next('&') ? QualParser.AND : Token.INVALID_TOKEN_TYPE, start);
		case '|':
			return token(next('|') ? QualParser.OR : Token.INVALID_TOKEN_TYPE, start);
		case '+':
			return token(QualParser.PLUS, start);
		case '-':
			return token(QualParser.MINUS, start);
		case '*':
			return token(QualParser.MULT, start);
		case '/':
			return token(QualParser.DIV, start);
		case '%':
			return token(QualParser.MOD, start);
		case '(':
			return token(QualParser.LPAREN, start);
		case ')':
			return token(QualParser.RPAREN, start);
		case ',':
			return token(QualParser.CHAR, start);
		default:
			break;
		}
		if (Character.isDigit(c)) {
			skipDigits();
			int type = QualParser.AR_DATA_TYPE_INTEGER;
			if (m_pos + 1 < len && m_text.charAt(m_pos) == '.' && Character.isDigit(m_text.charAt(m_pos + 1))) {
				m_pos++;
				skipDigits();
				type = QualParser.AR_DATA_TYPE_FLOAT;
			}
			return token(type, start);
		}
		if (Character.isLetter(c) || c == '_') {
			while (m_pos < len && (Character.isLetterOrDigit(m_text.charAt(m_pos)) || m_text.charAt(m_pos) == '_'))
				m_pos++;
			return token(wordType(m_text.substring(start, m_pos)), start);
		}
		return token(Token.INVALID_TOKEN_TYPE, start);
	}

	private static int wordType(String word) {
		if (word.equals("EXTERNAL"))
			return 35;
		if (word.equals("external"))
			return 36;
		String[] words = { "OR", "AND", "NOT", "LIKE" };
		int[] types = { QualParser.OR, QualParser.AND, QualParser.NOT, QualParser.LIKE };
		for (int i = 0; i < words.length; i++) {
			if (word.equals(words[i]) || word.equals(words[i].toLowerCase()))
				return types[i];
		}
		return QualParser.CHAR;
	}

	private Token quoted(char quote, int type, int start) {
		int len = m_text.length();
		while (m_pos < len) {
			if (m_text.charAt(m_pos++) == quote) {
				if (m_pos < len && m_text.charAt(m_pos) == quote)
					m_pos++;
				else
					return token(type, start);
			}
		}
		return token(Token.INVALID_TOKEN_TYPE, start);
	}

	private boolean next(char c) {
		if (m_pos < m_text.length() && m_text.charAt(m_pos) == c) {
			m_pos++;
			return true;
		}
		return false;
	}

	private void skipDigits() {
		while (m_pos < m_text.length() && Character.isDigit(m_text.charAt(m_pos)))
			m_pos++;
	}

	private Token token(int type, int start) {
		CommonToken t = new CommonToken(type, type == Token.EOF ? "<EOF>" : m_text.substring(start, m_pos));
		t.setLine(1);
		t.setCharPositionInLine(start);
		t.setStartIndex(start);
		t.setStopIndex(m_pos - 1);
		return t;
	}
}
