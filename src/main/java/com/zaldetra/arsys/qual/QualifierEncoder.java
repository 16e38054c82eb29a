package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ARTypeMgr;
import com.zaldetra.arsys.api.QualifierInfo;

/**
 * Writes a qualifier in the text form QualifierDecoder reads (see EncodedText); null for none.
 */
public class QualifierEncoder {
	private final QualifierInfo m_qualifier;
	private final ARServerUser m_context;

	public QualifierEncoder(QualifierInfo qualifier, ARServerUser context) {
		m_qualifier = qualifier;
		m_context = context;
	}

	public String encode() {
		if (m_qualifier == null)
			return null;
		return EncodedText.write(ARTypeMgr.getInstance().ObjectToVariant(m_qualifier, m_context));
	}
}
