package com.zaldetra.arsys.api.internal;

/** Reads the leaves of a variant. */
public final class ConversionUtil {
    private ConversionUtil() {
    }

    /** A Number's int value, a Boolean as 1/0, a String parsed; null or anything else gives 0. */
    public static int getIntValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        if (value instanceof String) {
            return getIntValue((String) value);
        }
        return 0;
    }

    /** The int written in value (surrounding blanks allowed); 0 when it holds none. */
    public static int getIntValue(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A String as is, null as null, anything else its text. */
    public static String getStringValue(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8);
        }
        return value.toString();
    }
}
