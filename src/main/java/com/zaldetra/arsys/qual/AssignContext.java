package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.QualifierInfo;

/**
 * What parsing an assignment needs: the fields (as for a qualification), the field assigned to,
 * the qualifier that selects the entries a field value is read from, and the rule type (7: $n$
 * names SQL column n, 8: output n of a filter API call).
 */
public interface AssignContext {
	void setQualifier(QualifierInfo qualifier);

	QualifierInfo getQualifier();

	Field getAssignField();

	int getRuleType();

	QualifierContext getFieldContext();
}
