package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.QualifierInfo;

import java.util.List;

/**
 * The assignment context ARServerUser parses with. Owner text, function name, format and origin
 * do not change how an assignment is read here.
 */
public class AssignContextImpl extends QualifierContextImpl implements AssignContext {
	private Field m_assignField;
	private int m_ruleType;
	private QualifierInfo m_qualifier;

	public AssignContextImpl(List<Field> localFields, int vuiId, String historySuffix, List<Field> remoteFields,
			String locale, Field assignField, String assignOwner, int ruleType, String functionName, String format,
			int assignOrigin) {
		super(localFields, vuiId, historySuffix, remoteFields, locale, assignOrigin);
		m_assignField = assignField;
		m_ruleType = ruleType;
	}

	public void setQualifier(QualifierInfo qualifier) {
		m_qualifier = qualifier;
	}

	public QualifierInfo getQualifier() {
		return m_qualifier;
	}

	public Field getAssignField() {
		return m_assignField;
	}

	public int getRuleType() {
		return m_ruleType;
	}

	public QualifierContext getFieldContext() {
		return this;
	}
}
