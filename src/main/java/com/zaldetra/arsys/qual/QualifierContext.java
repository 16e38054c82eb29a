package com.zaldetra.arsys.qual;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.SelectionField;
import com.zaldetra.arsys.api.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * What parsing and formatting need to know about the fields. The local fields are those of the
 * current screen ($name$), named by their label in view vuiId (their name for view 0); the remote
 * fields are those of the form searched ('name'), named by their name. Without remote fields,
 * 'name' refers to a local field. A field may also be named by its id. The status history of
 * field 7 is named by one of the enum labels, or else by field 7's label followed by the history
 * suffix ("-History" when empty).
 */
public class QualifierContext {
	private List<Field> m_localFields;
	private int m_vuiId;
	private String m_historySuffix;
	private List<Field> m_remoteFields;
	private String m_schemaName;
	private List<String> m_enumLabels;
	private boolean m_throwParsingException = true;
	private ARServerUser m_serverUser;

	public QualifierContext(List<Field> localFields, int vuiId, String historySuffix, List<Field> remoteFields,
			String schemaName) {
		this(localFields, vuiId, historySuffix, remoteFields, schemaName, null);
	}

	public QualifierContext(List<Field> localFields, int vuiId, String historySuffix, List<Field> remoteFields,
			String schemaName, List<String> enumLabels) {
		m_localFields = localFields;
		m_vuiId = vuiId;
		m_historySuffix = historySuffix;
		m_remoteFields = remoteFields;
		m_schemaName = schemaName;
		m_enumLabels = enumLabels;
	}

	public String getSchemaName() {
		return m_schemaName;
	}

	public ARServerUser getServerUser() {
		return m_serverUser;
	}

	public void setServerUser(ARServerUser serverUser) {
		m_serverUser = serverUser;
	}

	public boolean isThrowParsingException() {
		return m_throwParsingException;
	}

	/**
	 * With true (the default) a qualification that does not parse raises an ARException; with
	 * false the parse yields null.
	 */
	public void setThrowParsingException(boolean throwParsingException) {
		m_throwParsingException = throwParsingException;
	}

	private List<Field> fields(boolean current) {
		if (current)
			return m_localFields != null ? m_localFields : m_remoteFields;
		return m_remoteFields != null ? m_remoteFields : m_localFields;
	}

	private boolean isLocal(boolean current) {
		return fields(current) == m_localFields;
	}

	/**
	 * The field named by name (an id or a label), of the current screen if current, else of the
	 * form searched; null if there is none.
	 */
	public Field getField(String name, boolean current) {
		List<Field> list = fields(current);
		if (list == null)
			return null;
		if (name.matches("[0-9]+")) {
			Field f = getField(Integer.parseInt(name), current);
			if (f != null)
				return f;
		}
		boolean local = isLocal(current);
		for (Field f : list) {
			if (name.equals(label(f, local)))
				return f;
		}
		return null;
	}

	public Field getField(int fieldId, boolean current) {
		List<Field> list = fields(current);
		if (list != null) {
			for (Field f : list) {
				if (f.getFieldID() == fieldId)
					return f;
			}
		}
		return null;
	}

	/**
	 * The name a qualification uses for a field; its id when the field is unknown.
	 */
	public String getFieldName(int fieldId, boolean current) {
		Field f = getField(fieldId, current);
		String name = f == null ? null : label(f, isLocal(current));
		return name == null ? String.valueOf(fieldId) : name;
	}

	private String label(Field f, boolean local) {
		if (local && m_vuiId != 0 && f.getDisplayInstance() != null) {
			Value label = f.getDisplayInstance().getProperty(m_vuiId, Integer.valueOf(20));
			if (label != null)
				return label.toString();
		}
		return f.getName();
	}

	/**
	 * The value of the enum item alias names, looked up in view vuiId for a local field; null if
	 * none.
	 */
	public Integer getEnumValue(SelectionField f, boolean current, String alias) {
		String v = f.getEnumValueFromAlias(isLocal(current) ? m_vuiId : 0, alias);
		return v == null ? null : Integer.valueOf(v);
	}

	public String getEnumAlias(SelectionField f, boolean current, int value) {
		return f.getEnumAliasFromValue(isLocal(current) ? m_vuiId : 0, value);
	}

	/**
	 * The labels that name the status history.
	 */
	public List<String> getHistoryLabels(boolean current) {
		if (m_enumLabels != null && m_enumLabels.size() > 0)
			return m_enumLabels;
		List<String> labels = new ArrayList<String>();
		Field status = getField(7, current);
		if (status != null) {
			String suffix = m_historySuffix == null || m_historySuffix.length() == 0 ? "-History" : m_historySuffix;
			labels.add(label(status, isLocal(current)) + suffix);
		}
		return labels;
	}
}
