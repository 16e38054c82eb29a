package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.Field;

import java.util.List;

/**
 * The context ARServerUser parses with. It names no form; locale and qualifier origin do not
 * change how names are read here.
 */
public class QualifierContextImpl extends QualifierContext {

	public QualifierContextImpl(List<Field> localFields, int vuiId, String historySuffix, List<Field> remoteFields,
			String locale, int qualifierOrigin) {
		super(localFields, vuiId, historySuffix, remoteFields, null);
	}
}
