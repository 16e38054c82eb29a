package com.zaldetra.arsys.api;

/** Time units of the connection settings. */
public enum ARTimeUnit {
    MILLISECONDS(1L), SECONDS(1000L), MINUTES(60000L), HOURS(3600000L);

    private final long m_millis;

    ARTimeUnit(long millis) {
        m_millis = millis;
    }

    /** Converts a duration in this unit to milliseconds. */
    public long toMillis(long duration) {
        return duration * m_millis;
    }

    /** Converts a duration in the given unit to this unit. */
    public long convert(long duration, ARTimeUnit unit) {
        return unit.toMillis(duration) / m_millis;
    }
}
