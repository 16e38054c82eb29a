package com.zaldetra.arsys.arencrypt;

import com.zaldetra.arsys.utils.CatalogReader;

/**
 * Failure of an encryption, digest or key operation. The error number names its text in the
 * message catalog.
 */
public class AREncryptionException extends Exception {

    private static final long serialVersionUID = 2301687915304417113L;

    private final int m_errorNum;
    private final String m_appendedText;

    public AREncryptionException(int errorNum) {
        this(errorNum, null);
    }

    public AREncryptionException(int errorNum, String appendedText) {
        m_errorNum = errorNum;
        m_appendedText = appendedText;
    }

    public AREncryptionException(Throwable cause, int errorNum) {
        super(cause);
        m_errorNum = errorNum;
        m_appendedText = cause.toString();
    }

    public int getErrorNum() {
        return m_errorNum;
    }

    /** The catalog text of the error number, followed by the appended text if any. */
    @Override
    public String getMessage() {
        String text = CatalogReader.getInstance().getMessage(m_errorNum);
        return m_appendedText == null ? text : text + " : " + m_appendedText;
    }
}
