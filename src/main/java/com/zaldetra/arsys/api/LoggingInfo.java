package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;

/**
 * Server logging asked for by the client: a mask of the log types and the file the returned log
 * text (status 8914) is appended to.
 */
public class LoggingInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 1733018542970316227L;

    private int m_logTypeMask;
    private String m_fileName;

    public LoggingInfo() {
    }

    public LoggingInfo(int logTypeMask, String fileName) {
        m_logTypeMask = logTypeMask;
        m_fileName = fileName;
    }

    public int getLogTypeMask() {
        return m_logTypeMask;
    }

    public String getFileName() {
        return m_fileName;
    }

    /**
     * Appends the text as one line to the log file.
     * @return true when written; false without a file or when writing failed.
     */
    public boolean log(String text) {
        if (m_fileName == null) {
            return false;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(m_fileName, true), "UTF-8")) {
            w.write(text == null ? "" : text);
            w.write(System.getProperty("line.separator"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .append("logTypeMask", m_logTypeMask)
            .append("fileName", m_fileName)
            .toString();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_logTypeMask).append(m_fileName).toHashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LoggingInfo)) {
            return false;
        }
        LoggingInfo rhs = (LoggingInfo) obj;
        return new EqualsBuilder()
            .append(m_logTypeMask, rhs.m_logTypeMask)
            .append(m_fileName, rhs.m_fileName)
            .isEquals();
    }
}
