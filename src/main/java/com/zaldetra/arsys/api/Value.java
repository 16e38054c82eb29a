package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A typed value. The Java object behind each type: NULL null, KEYWORD {@link Keyword}, INTEGER,
 * ENUM, BITMASK and DATE Integer, REAL Double, CHAR String, DIARY {@link DiaryListValue}, TIME
 * {@link Timestamp}, BYTES byte[], DECIMAL BigDecimal, ATTACH {@link AttachmentValue}, CURRENCY
 * {@link CurrencyValue}, TIME_OF_DAY and ULONG Long.
 * <p>
 * Variant: {Integer type code, value}, the value as the same leaf, except KEYWORD (its code),
 * DIARY (encoded text), TIME (Long seconds), DECIMAL (plain text) and ATTACH/CURRENCY (their
 * variants).
 */
public class Value implements Cloneable, Serializable {
    private static final long serialVersionUID = -2516408217399946352L;
    private DataType m_dataType;
    private Object m_value;

    /** A NULL value. */
    public Value() {
        m_dataType = DataType.NULL;
    }

    public Value(int value) {
        this(DataType.INTEGER, Integer.valueOf(value));
    }

    public Value(String value) {
        this(DataType.CHAR, value);
    }

    public Value(DataType dataType, Object value) {
        m_dataType = dataType;
        m_value = value;
    }

    public DataType getDataType() {
        return m_dataType;
    }

    public Object getValue() {
        return m_value;
    }

    /** The keyword code of a KEYWORD value. */
    public int getKeywordValue() {
        return ((Keyword) m_value).toInt();
    }

    /** The seconds of a TIME value. */
    public long getTimestampValue() {
        return ((Timestamp) m_value).getValue();
    }

    /** The day number of a DATE value. */
    public int getDateValue() {
        return ((Integer) m_value).intValue();
    }

    /** The seconds after midnight of a TIME_OF_DAY value. */
    public long getTimeValue() {
        return ((Long) m_value).longValue();
    }

    /** The value as text: empty for NULL, the encoded list for DIARY, the plain text otherwise. */
    public String valueToString() {
        if (m_value == null) {
            return "";
        }
        switch (m_dataType) {
        case DIARY:
            return ((DiaryListValue) m_value).encode();
        case DECIMAL:
            return ((BigDecimal) m_value).toPlainString();
        case BYTES:
            return new String((byte[]) m_value, java.nio.charset.StandardCharsets.ISO_8859_1);
        case ATTACH:
            return ((AttachmentValue) m_value).getName();
        default:
            return m_value.toString();
        }
    }

    /** Same as {@link #valueToString()}. */
    public String toString() {
        return valueToString();
    }

    /**
     * Turns a plain Java object (or a Value) into a value variant: Integer, Double, String,
     * BigDecimal, Long (ULONG), Timestamp, Keyword, byte[], AttachmentValue, CurrencyValue,
     * DiaryListValue; null gives NULL, anything else its text as CHAR.
     */
    public static Object ConvertToARValue(Object javaValue) {
        Value v;
        if (javaValue instanceof Value) {
            v = (Value) javaValue;
        } else if (javaValue == null) {
            v = new Value();
        } else if (javaValue instanceof Integer) {
            v = new Value(DataType.INTEGER, javaValue);
        } else if (javaValue instanceof Double || javaValue instanceof Float) {
            v = new Value(DataType.REAL, Double.valueOf(((Number) javaValue).doubleValue()));
        } else if (javaValue instanceof Long) {
            v = new Value(DataType.ULONG, javaValue);
        } else if (javaValue instanceof BigDecimal) {
            v = new Value(DataType.DECIMAL, javaValue);
        } else if (javaValue instanceof Timestamp) {
            v = new Value(DataType.TIME, javaValue);
        } else if (javaValue instanceof Keyword) {
            v = new Value(DataType.KEYWORD, javaValue);
        } else if (javaValue instanceof byte[]) {
            v = new Value(DataType.BYTES, javaValue);
        } else if (javaValue instanceof AttachmentValue) {
            v = new Value(DataType.ATTACH, javaValue);
        } else if (javaValue instanceof CurrencyValue) {
            v = new Value(DataType.CURRENCY, javaValue);
        } else if (javaValue instanceof DiaryListValue) {
            v = new Value(DataType.DIARY, javaValue);
        } else {
            v = new Value(DataType.CHAR, javaValue.toString());
        }
        return v.toVariant(null);
    }

    Object toVariant(ARServerUser context) {
        Object leaf = m_value;
        if (m_value != null) {
            switch (m_dataType) {
            case KEYWORD:
                leaf = Integer.valueOf(((Keyword) m_value).toInt());
                break;
            case DIARY:
                leaf = ((DiaryListValue) m_value).encode();
                break;
            case TIME:
                leaf = Long.valueOf(((Timestamp) m_value).getValue());
                break;
            case DECIMAL:
                leaf = ((BigDecimal) m_value).toPlainString();
                break;
            case ATTACH:
                leaf = ((AttachmentValue) m_value).toVariant(context);
                break;
            case CURRENCY:
                leaf = ((CurrencyValue) m_value).toVariant(context);
                break;
            default:
                break;
            }
        }
        return new Object[] { Integer.valueOf(m_dataType.toInt()), leaf };
    }

    private Value init(DataType dataType, Object value) {
        m_dataType = dataType;
        m_value = value;
        return this;
    }

    static Value createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        DataType type = DataType.toDataType(((Number) v[0]).intValue());
        Object leaf = v[1];
        Value value = ARTypeMgr.getInstance().NewObject(Value.class, context);
        if (leaf == null) {
            return value.init(type, null);
        }
        try {
            switch (type) {
            case KEYWORD:
                return value.init(type, Keyword.toKeyword(((Number) leaf).intValue()));
            case DIARY:
                return value.init(type, DiaryListValue.decode((String) leaf));
            case TIME:
                return value.init(type, new Timestamp(((Number) leaf).longValue()));
            case DECIMAL:
                return value.init(type, new BigDecimal((String) leaf));
            case ATTACH:
                return value.init(type, AttachmentValue.createInstance((Object[]) leaf, context));
            case CURRENCY:
                return value.init(type, CurrencyValue.createInstance((Object[]) leaf, context));
            default:
                return value.init(type, leaf);
            }
        } catch (ARException e) {
            throw new IllegalArgumentException("Malformed diary value", e);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Value)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        Value rhs = (Value) obj;
        return new EqualsBuilder().append(m_dataType, rhs.m_dataType).append(m_value, rhs.m_value).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_dataType).append(m_value).toHashCode();
    }
}
