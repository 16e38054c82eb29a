package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * The assignment of a value to one field, as set fields actions hold them.
 */
public class FieldAssignInfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1846010478436327313L;

	private int m_fieldId;
	private AssignInfo m_assignment;

	public FieldAssignInfo() {
	}

	public FieldAssignInfo(int fieldId, AssignInfo assignment) {
		m_fieldId = fieldId;
		m_assignment = assignment;
	}

	public int getFieldId() {
		return m_fieldId;
	}

	public void setFieldId(int fieldId) {
		m_fieldId = fieldId;
	}

	public AssignInfo getAssignment() {
		return m_assignment;
	}

	public void setAssignment(AssignInfo assignment) {
		m_assignment = assignment;
	}

	/**
	 * Formats each assignment of list with the fields of remoteForm on server and stores the text
	 * in the assignment (see AssignInfo.getAssignmentAsString). The field assigned to is known to
	 * the formatter only when localForm is remoteForm. stringLength receives the total length of
	 * the texts, row the number of assignments formatted.
	 */
	static void buildFieldAssignmentList(ARServerUser server, String localForm, String remoteForm,
			OutputInteger stringLength, OutputInteger row, List<FieldAssignInfo> list) throws ARException {
		List<Field> fields = server.getListFieldObjects(remoteForm);
		int length = 0;
		int rows = 0;
		for (FieldAssignInfo fa : list) {
			AssignInfo assign = fa.getAssignment();
			if (assign == null)
				continue;
			Field target = null;
			for (Field f : fields) {
				if (f.getFieldID() == fa.getFieldId() && remoteForm != null && remoteForm.equals(localForm))
					target = f;
			}
			String text = server.formatAssignment(assign, fields, target, false);
			if (text != null) {
				assign.setAssignmentAsString(text);
				length += text.length();
				rows++;
			}
		}
		stringLength.setValue(length);
		row.setValue(rows);
	}

	/**
	 * Variant: {field id, assignment}.
	 */
	Object toVariant(ARServerUser context) {
		return new Object[] { Integer.valueOf(m_fieldId), ARTypeMgr.getInstance().ObjectToVariant(m_assignment, context) };
	}

	void fromVariant(Object[] v, ARServerUser context) {
		m_fieldId = ConversionUtil.getIntValue(v[0]);
		m_assignment = ARTypeMgr.getInstance().ObjectFromVariant(AssignInfo.class, v[1], context);
	}

	public Object clone() throws CloneNotSupportedException {
		FieldAssignInfo c = (FieldAssignInfo) super.clone();
		if (m_assignment != null)
			c.m_assignment = (AssignInfo) m_assignment.clone();
		return c;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FieldAssignInfo))
			return false;
		if (this == obj)
			return true;
		FieldAssignInfo rhs = (FieldAssignInfo) obj;
		return new EqualsBuilder().append(m_fieldId, rhs.m_fieldId).append(m_assignment, rhs.m_assignment).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(m_fieldId).append(m_assignment).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Field Id", m_fieldId)
				.append("Assignment", m_assignment).toString();
	}
}
