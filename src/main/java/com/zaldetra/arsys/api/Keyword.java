package com.zaldetra.arsys.api;

/**
 * Keywords a qualification, an assignment or an SQL command may name as $NAME$; a keyword value
 * carries the keyword's int code.
 */
public enum Keyword {
    DEFAULT(0), USER(1), TIMESTAMP(2), TIME_ONLY(3), DATE_ONLY(4), SCHEMA(5), SERVER(6), WEEKDAY(7),
    GROUPS(8), OPERATION(9), HARDWARE(10), OS(11), DATABASE(12), LASTID(13), LASTCOUNT(14), VERSION(15),
    VUI(16), APPLICATION(17), LOCALE(18), CLIENT_TYPE(19), SERVER_TIMESTAMP(20), INSTANCEID(21), NULL(22);

    private final int m_code;

    Keyword(int code) {
        m_code = code;
    }

    public int toInt() {
        return m_code;
    }

    /** The keyword with the given code, or null. */
    public static Keyword toKeyword(int code) {
        for (Keyword k : values()) {
            if (k.m_code == code) {
                return k;
            }
        }
        return null;
    }

    /**
     * The keyword named by text, with or without the surrounding '$', in any case, or null when
     * text names none (e.g. "$-3$" or "$7$").
     */
    public static Keyword toKeyword(String text) {
        if (text == null) {
            return null;
        }
        String name = text;
        if (name.length() >= 2 && name.startsWith("$") && name.endsWith("$")) {
            name = name.substring(1, name.length() - 1);
        }
        for (Keyword k : values()) {
            if (k.name().equalsIgnoreCase(name)) {
                return k;
            }
        }
        return null;
    }

    /** The keyword as written in a qualification: $NAME$. */
    public String toString() {
        return "$" + name() + "$";
    }
}
