package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ARTypeMgr;
import com.zaldetra.arsys.api.AssignInfo;

/**
 * Writes an assignment in the text form AssignmentDecoder reads (see EncodedText); null for none.
 */
public class AssignmentEncoder {
	private final AssignInfo m_assign;
	private final ARServerUser m_context;

	public AssignmentEncoder(AssignInfo assignment, ARServerUser context) {
		m_assign = assignment;
		m_context = context;
	}

	public String encode() {
		if (m_assign == null)
			return null;
		return EncodedText.write(ARTypeMgr.getInstance().ObjectToVariant(m_assign, m_context));
	}
}
