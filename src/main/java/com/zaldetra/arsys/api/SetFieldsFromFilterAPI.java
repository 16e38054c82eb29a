/*
 * Describes a set fields filter action fed by a filter API service, storing the service name and
 * its input assignments. Inputs given as text are turned into parsed assignments using the
 * session's current forms. Before sending, fixFieldAssignments writes the service and its inputs
 * into the inherited field assignment list, which starts empty.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Set fields filter action that reads its values from the output of a filter API plug-in
 * service, called with a list of input values.
 */
public class SetFieldsFromFilterAPI extends SetFieldsAction implements FilterAction, Cloneable, Serializable {
    private static final long serialVersionUID = 7396180232155427127L;

    private String m_serviceName;
    private List<AssignInfo> m_inputAssignList;

    public SetFieldsFromFilterAPI() {
        super(new ArrayList<FieldAssignInfo>());
    }

    public String getServiceName() {
        return m_serviceName;
    }

    public void setServiceName(String serviceName) {
        m_serviceName = serviceName;
    }

    public List<AssignInfo> getInputAssignList() {
        return m_inputAssignList;
    }

    public void setInputAssignList(List<AssignInfo> inputAssignList) {
        m_inputAssignList = inputAssignList;
    }

    /**
     * Copies the service's input values; an input given only as text is parsed against the
     * session's current forms.
     */
    static List<AssignInfo> buildInputAssignList(List<AssignInfo> inputValues, ARServerUser arServerUser)
            throws ARException {
        // A null input list gives null, not an empty list. Otherwise the result has the same size
        // and order as the input, and null elements are copied as they are.
        if (inputValues == null) {
            return null;
        }
        List<AssignInfo> list = new ArrayList<AssignInfo>(inputValues.size());
        for (AssignInfo in : inputValues) {
            // Only an input with no assign type and some text is parsed, using the session's
            // current local form, field id and remote form, so those must be set before this call.
            // If parsing gives null, the unparsed input is kept.
            if (in != null && in.getAssignType() == AssignInfo.AR_ASSIGN_TYPE_NONE && in.getAssignmentAsString() != null) {
                Session s = arServerUser.getSession();
                AssignInfo parsed = arServerUser.parseAssignment(s.getCurrentLocalForm(), s.getCurrentFieldId(),
                        s.getCurrentRemoteForm(), in.getAssignmentAsString());
                list.add(parsed != null ? parsed : in);
            } else {
                list.add(in);
            }
        }
        return list;
    }

    /** Writes the service and its input values into the field assignments. */
    void fixFieldAssignments(ARServerUser arServerUser) {
        fixARAssignFieldStruct(getSetFieldsList(), m_inputAssignList, m_serviceName, 1, 4, arServerUser);
    }

    public boolean equals(Object obj) {
        // The exact class check means an instance of a subclass never equals an instance of this
        // class, even when all fields match.
        if (!(obj instanceof SetFieldsFromFilterAPI) || obj.getClass() != getClass()) {
            return false;
        }
        SetFieldsFromFilterAPI rhs = (SetFieldsFromFilterAPI) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_serviceName, rhs.m_serviceName)
                .append(m_inputAssignList, rhs.m_inputAssignList).isEquals();
    }

    public int hashCode() {
        // The input list is left out of the hash. Equal actions still hash alike, because every
        // hashed part must match for them to be equal.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_serviceName).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Service Name", m_serviceName).append("Input Assign List", m_inputAssignList).toString();
    }
}
