/*
 * Delegates to AssignmentDecoder with the given server user, so the same empty-text and error
 * rules apply.
 */
package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.AssignInfo;

/**
 * Reads the text DsoAssignmentEncoder writes.
 */
public class DsoAssignmentDecoder {

	public AssignInfo decode(String text, ARServerUser context) throws ARException {
		return new AssignmentDecoder(context, text).decode();
	}
}
