/*
 * Describes a set fields action whose values come from an SQL command. It stores the command and
 * the no-match and multi-match options, and writes them with the server into the inherited field
 * assignment list before sending.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Set fields action that reads its values from the result of an SQL command.
 */
public class SetFieldsFromSQL extends SetFieldsAction implements ActiveLinkAction, FilterAction, Cloneable, Serializable {
    private static final long serialVersionUID = -4350946004219453468L;

    private String m_sqlCommand;
    private int m_noMatchOption;
    private int m_multiMatchOption;

    public SetFieldsFromSQL() {
        super(new ArrayList<FieldAssignInfo>());
        // The read-from value starts as SQL rather than null, unlike SetFieldsFromForm, where the
        // caller supplies the form.
        setReadValuesFrom("SQL");
    }

    public String getSqlCommand() {
        return m_sqlCommand;
    }

    public void setSqlCommand(String sqlCommand) {
        m_sqlCommand = sqlCommand;
    }

    public int getNoMatchOption() {
        return m_noMatchOption;
    }

    public void setNoMatchOption(int noMatchOption) {
        m_noMatchOption = noMatchOption;
    }

    public int getMultiMatchOption() {
        return m_multiMatchOption;
    }

    public void setMultiMatchOption(int multiMatchOption) {
        m_multiMatchOption = multiMatchOption;
    }

    /** Writes server, SQL command and match options into the field assignments. */
    void fixFieldAssignments(ARServerUser arServerUser) {
        // Unlike SetFieldsFromForm, the form name is empty and the qualification is null, and the
        // SQL command goes in the parameter that class leaves empty. No session parsing is needed,
        // so no ARException is declared.
        fixARAssignFieldStruct(getSetFieldsList(), getFromServer(), "", null, m_sqlCommand, "",
                m_noMatchOption, m_multiMatchOption, arServerUser);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SetFieldsFromSQL)) {
            return false;
        }
        SetFieldsFromSQL rhs = (SetFieldsFromSQL) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_sqlCommand, rhs.m_sqlCommand)
                .append(m_noMatchOption, rhs.m_noMatchOption).append(m_multiMatchOption, rhs.m_multiMatchOption)
                .isEquals();
    }

    public int hashCode() {
        // Every field of this class is hashed, matching the fields that equals compares.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_sqlCommand)
                .append(m_noMatchOption).append(m_multiMatchOption).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("SQL Command", m_sqlCommand).append("No Match Option", m_noMatchOption)
                .append("Multi Match Option", m_multiMatchOption).toString();
    }
}
