package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.AssignInfo;

/**
 * Writes an assignment of a DSO pool, with no server context, in the assignment text form.
 */
public class DsoAssignmentEncoder {
	private final AssignInfo m_assign;

	public DsoAssignmentEncoder(AssignInfo assign) {
		m_assign = assign;
	}

	public String encode() {
		return new AssignmentEncoder(m_assign, null).encode();
	}
}
