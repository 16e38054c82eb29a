/*
 * A mutable int holder: the callee writes a result with setValue and the caller reads it back with
 * intValue after the call. It holds 0 when built with no argument.
 */
package com.zaldetra.arsys.api;

import java.io.Serializable;

/** An int that a call fills in for its caller. */
public class OutputInteger implements Serializable {
    private static final long serialVersionUID = 4410187012286327317L;
    private int m_value;

    public OutputInteger() {
    }

    public OutputInteger(int value) {
        m_value = value;
    }

    public int intValue() {
        return m_value;
    }

    public void setValue(int value) {
        m_value = value;
    }

    public String toString() {
        return Integer.toString(m_value);
    }
}
