/*
 * Describes a set fields action that reads from an entry of another form, picked by a set-if
 * qualification held either as a parsed QualifierInfo or as text. Before sending,
 * fixFieldAssignments parses the text if needed, then writes server, form, qualification and the
 * no-match and multi-match options into the inherited field assignment list. The two
 * setSetIfQualification overloads fill different fields, so setting one does not clear the other.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Set fields action that reads its values from an entry of another form, picked by a
 * set-if qualification.
 */
public class SetFieldsFromForm extends SetFieldsAction implements ActiveLinkAction, FilterAction, Cloneable, Serializable {
    private static final long serialVersionUID = 5164630311830702337L;

    private QualifierInfo m_setIfQualification;
    /**
     * fixFieldAssignments uses this text only while the parsed qualification is null.
     */
    private String m_setIfQualificationString;
    private int m_noMatchOption;
    private int m_multiMatchOption;

    public SetFieldsFromForm() {
        super(new ArrayList<FieldAssignInfo>());
    }

    public QualifierInfo getSetIfQualification() {
        return m_setIfQualification;
    }

    public void setSetIfQualification(QualifierInfo qualification) {
        m_setIfQualification = qualification;
    }

    /** The qualification as text; it is parsed against the forms when the action is sent. */
    public String getSetIfQualificationString() {
        return m_setIfQualificationString;
    }

    public void setSetIfQualification(String qualification) {
        m_setIfQualificationString = qualification;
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

    /**
     * Writes server, form, qualification and match options into the field assignments. A
     * qualification given only as text is parsed first, the current local form being the
     * source form of the set-if qualification.
     */
    void fixFieldAssignments(ARServerUser arServerUser) throws ARException {
        QualifierInfo qual = m_setIfQualification;
        // A parsed qualification always takes precedence over the text. The parse result is
        // stored, so later calls send the same tree without parsing again.
        if (qual == null && m_setIfQualificationString != null) {
            Session s = arServerUser.getSession();
            // The remote form must be set on the session first, because it is read back from the
            // session and passed to the parser as its first argument.
            s.setCurrentRemoteForm(getReadValuesFrom(), getSampleForm());
            qual = arServerUser.parseSetIfQualification(s.getCurrentRemoteForm(), s.getCurrentLocalForm(),
                    m_setIfQualificationString);
            m_setIfQualification = qual;
        }
        // The two empty strings fill the parameters where SetFieldsFromSQL passes its SQL command;
        // they stay empty here because this action reads from a form.
        fixARAssignFieldStruct(getSetFieldsList(), getFromServer(), getReadValuesFrom(), qual, "", "",
                m_noMatchOption, m_multiMatchOption, arServerUser);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SetFieldsFromForm)) {
            return false;
        }
        SetFieldsFromForm rhs = (SetFieldsFromForm) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(m_setIfQualification, rhs.m_setIfQualification)
                .append(m_setIfQualificationString, rhs.m_setIfQualificationString)
                .append(m_noMatchOption, rhs.m_noMatchOption).append(m_multiMatchOption, rhs.m_multiMatchOption)
                .isEquals();
    }

    public int hashCode() {
        // The qualification fields are left out of the hash. Equal actions still hash alike, since
        // every hashed part must match for equality.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_noMatchOption)
                .append(m_multiMatchOption).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Set If Qualification", m_setIfQualificationString != null ? m_setIfQualificationString : m_setIfQualification)
                .append("No Match Option", m_noMatchOption).append("Multi Match Option", m_multiMatchOption).toString();
    }
}
