package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.ARException;

import java.math.BigDecimal;

/**
 * The plain text form the encoders write: a variant, each value a tag letter and its text. N
 * null; I, L, D and M an Integer, Long, Double or BigDecimal followed by ';'; S a String and B a
 * byte[] (two hex digits a byte) as length ':' text; A an Object[] as count ':' elements. For
 * example {1, "ab", null} is "A3:I1;S2:abN".
 */
final class EncodedText {
	static final int ERROR_MALFORMED = 9373;

	private final String m_text;
	private int m_pos;

	private EncodedText(String text) {
		m_text = text;
	}

	static String write(Object variant) {
		StringBuilder sb = new StringBuilder();
		write(sb, variant);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append('N');
		} else if (v instanceof Object[]) {
			Object[] a = (Object[]) v;
			sb.append('A').append(a.length).append(':');
			for (Object e : a)
				write(sb, e);
		} else if (v instanceof String) {
			sb.append('S').append(((String) v).length()).append(':').append(v);
		} else if (v instanceof byte[]) {
			byte[] b = (byte[]) v;
			sb.append('B').append(b.length).append(':');
			for (byte x : b)
				sb.append(String.format("%02x", x & 0xff));
		} else if (v instanceof Integer) {
			sb.append('I').append(v).append(';');
		} else if (v instanceof Long) {
			sb.append('L').append(v).append(';');
		} else if (v instanceof Double) {
			sb.append('D').append(v).append(';');
		} else if (v instanceof BigDecimal) {
			sb.append('M').append(((BigDecimal) v).toPlainString()).append(';');
		} else {
			throw new IllegalArgumentException("No text form for " + v.getClass().getName());
		}
	}

	/**
	 * Reads a whole text back into its variant.
	 */
	static Object read(String text) throws ARException {
		EncodedText r = new EncodedText(text);
		try {
			Object v = r.read();
			if (r.m_pos == text.length())
				return v;
		} catch (RuntimeException e) {
			// malformed, reported below
		}
		throw new ARException(2, ERROR_MALFORMED, text);
	}

	private Object read() {
		char tag = m_text.charAt(m_pos++);
		switch (tag) {
		case 'N':
			return null;
		case 'I':
			return Integer.valueOf(upTo(';'));
		case 'L':
			return Long.valueOf(upTo(';'));
		case 'D':
			return Double.valueOf(upTo(';'));
		case 'M':
			return new BigDecimal(upTo(';'));
		case 'S': {
			int n = Integer.parseInt(upTo(':'));
			String s = m_text.substring(m_pos, m_pos + n);
			m_pos += n;
			return s;
		}
		case 'B': {
			byte[] b = new byte[Integer.parseInt(upTo(':'))];
			for (int i = 0; i < b.length; i++, m_pos += 2)
				b[i] = (byte) Integer.parseInt(m_text.substring(m_pos, m_pos + 2), 16);
			return b;
		}
		case 'A': {
			Object[] a = new Object[Integer.parseInt(upTo(':'))];
			for (int i = 0; i < a.length; i++)
				a[i] = read();
			return a;
		}
		default:
			throw new IllegalArgumentException("tag " + tag);
		}
	}

	private String upTo(char end) {
		int i = m_text.indexOf(end, m_pos);
		String s = m_text.substring(m_pos, i);
		m_pos = i + 1;
		return s;
	}
}
