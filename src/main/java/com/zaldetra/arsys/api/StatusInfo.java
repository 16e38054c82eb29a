/*
 * Carries one status message and converts it to and from a four-slot variant array in the order
 * type, number, text, appended text. The constructors and createInstance can fill the text from
 * CatalogReader by message number, so a status built from just a number still has text. Equality
 * and hashing cover all four values, and only the type and the appended text can change after
 * construction.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.utils.CatalogReader;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.Locale;

/**
 * One status message of a call: type (0 ok, 1 warning, 2 error, 3 fatal), number, text and
 * appended text. Variant: {type, number, text, appended text}.
 */
public class StatusInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = -1523372410843853914L;
    private int m_messageType;
    private int m_messageNum;
    private String m_messageText;
    private String m_appendedText;

    StatusInfo() {
    }

    public StatusInfo(int messageType, int messageNum, String messageText, String appendedText) {
        m_messageType = messageType;
        m_messageNum = messageNum;
        m_messageText = messageText;
        m_appendedText = appendedText;
    }

    /** The text is the catalog's message for the number. */
    public StatusInfo(int messageType, int messageNum, String appendedText) {
        // Looks the text up with the getMessage overload that takes no locale, unlike the locale
        // constructor below.
        this(messageType, messageNum, CatalogReader.getInstance().getMessage(messageNum), appendedText);
    }

    /** An error status with the catalog's message for the number in the given locale. */
    public StatusInfo(int messageNum, Locale locale) {
        // Fixes the type at 2 and the appended text at null, so only the number and the locale
        // choose the result.
        this(2, messageNum, CatalogReader.getInstance().getMessage(messageNum, locale), null);
    }

    public int getMessageType() {
        return m_messageType;
    }

    public void setMessageType(int messageType) {
        m_messageType = messageType;
    }

    public int getMessageNum() {
        return m_messageNum;
    }

    public String getMessageText() {
        return m_messageText;
    }

    public String getAppendedText() {
        return m_appendedText;
    }

    public void setAppendedText(String appendedText) {
        m_appendedText = appendedText;
    }

    Object toVariant(ARServerUser context) {
        return new Object[] { Integer.valueOf(m_messageType), Integer.valueOf(m_messageNum), m_messageText,
                m_appendedText };
    }

    /**
     * Expects at least four slots with numbers in the first two; a shorter array or a non-number
     * there makes the indexing or the casts throw, while a null array returns null.
     */
    static StatusInfo createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        StatusInfo status = ARTypeMgr.getInstance().NewObject(StatusInfo.class, context);
        // Reads through Number, so any boxed numeric type, such as Integer or Long, is accepted
        // and narrowed to int.
        status.m_messageType = ((Number) v[0]).intValue();
        status.m_messageNum = ((Number) v[1]).intValue();
        // Without a text from the server, the catalog's text for the number is used.
        status.m_messageText = v[2] != null ? (String) v[2]
                : CatalogReader.getInstance().getMessage(status.m_messageNum);
        // The appended text is taken as it is and may stay null.
        status.m_appendedText = (String) v[3];
        return status;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof StatusInfo)) {
            return false;
        }
        StatusInfo rhs = (StatusInfo) obj;
        // Compares the text and the appended text as objects, so two nulls match and a null never
        // matches a string.
        return new EqualsBuilder().append(m_messageType, rhs.m_messageType).append(m_messageNum, rhs.m_messageNum)
                .append(m_messageText, rhs.m_messageText).append(m_appendedText, rhs.m_appendedText).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_messageType).append(m_messageNum).append(m_messageText)
                .append(m_appendedText).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Type", m_messageType)
                .append("Number", m_messageNum).append("Text", m_messageText)
                .append("Appended Text", m_appendedText).toString();
    }
}
