/*
 * Turns assignment text back into an AssignInfo in two steps: EncodedText parses the text to a
 * variant, then ARTypeMgr builds the object from it using the server user.
 */
package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ARTypeMgr;
import com.zaldetra.arsys.api.AssignInfo;

/**
 * Reads the text AssignmentEncoder writes. Null or empty text is no assignment; malformed text
 * raises ARException 9373.
 */
public class AssignmentDecoder {
	private final ARServerUser m_context;
	private final String m_text;

	public AssignmentDecoder(ARServerUser context, String text) {
		m_context = context;
		m_text = text;
	}

	public AssignInfo decode() throws ARException {
		if (m_text == null || m_text.length() == 0)
			return null;
		Object v = EncodedText.read(m_text);
		try {
			return ARTypeMgr.getInstance().ObjectFromVariant(AssignInfo.class, v, m_context);
		} catch (RuntimeException e) {
			throw new ARException(2, EncodedText.ERROR_MALFORMED, m_text);
		}
	}
}
