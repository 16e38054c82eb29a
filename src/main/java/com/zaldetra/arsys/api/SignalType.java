package com.zaldetra.arsys.api;

/**
 * The signals signalServer sends, each with the number the server knows it by.
 */
public enum SignalType {
    RECACHE(1), LICENSE_CHANGE(2), ALERT_USER_CHANGE(3), DSO_SIGNAL(4), ARCHIVE_CHANGE(5),
    COMPUTED_GROUP_CHANGE(6), APPLICATION_SIGNAL(7);

    private final int m_value;

    SignalType(int value) {
        m_value = value;
    }

    public int toInt() {
        return m_value;
    }

    /** The signal with the given number, or null if none has it. */
    public static SignalType fromInt(int value) {
        for (SignalType t : values()) {
            if (t.m_value == value) {
                return t;
            }
        }
        return null;
    }
}
