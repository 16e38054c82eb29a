package com.zaldetra.arsys.api;

/** Data types of values and fields, with the int codes that cross the wire. */
public enum DataType {
    NULL(0), KEYWORD(1), INTEGER(2), REAL(3), CHAR(4), DIARY(5), ENUM(6), TIME(7), BITMASK(8), BYTES(9),
    DECIMAL(10), ATTACH(11), CURRENCY(12), DATE(13), TIME_OF_DAY(14),
    JOIN(30), TRIM(31), CONTROL(32), TABLE(33), COLUMN(34), PAGE(35), PAGE_HOLDER(36), ATTACH_POOL(37),
    ULONG(40), COORDS(41), VIEW(42), DISPLAY(43);

    private final int m_code;

    DataType(int code) {
        m_code = code;
    }

    public int toInt() {
        return m_code;
    }

    /** Returns the type with the given code, or null for an unknown code. */
    public static DataType toDataType(int code) {
        for (DataType type : values()) {
            if (type.m_code == code) {
                return type;
            }
        }
        return null;
    }
}
