/*
 * Gives tagged XDR encoding for loosely typed values: encode() writes a tag int picked by the
 * value's Java class and then the value, and decode() reads the tag to pick the reader, recursing
 * for Object[]. The remaining helpers write nullable strings and arrays with a presence flag or a
 * -1 length, and the struct classes use them for their String and struct-array fields. Both sides
 * share the tag numbers, so changing one breaks every stored or sent variant.
 */
package com.zaldetra.arsys.arrpc.xdr;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * XDR codec of the variants the API classes build: one tag int, then the value. An Object[] holds
 * its length and then each element as a variant. Also writes strings that may be null.
 */
public final class ArVariantXdr {
    /**
     * Tag values; each must stay distinct and in step between encode() and decode().
     */
    private static final int NULL = 0;
    private static final int INTEGER = 1;
    private static final int LONG = 2;
    private static final int DOUBLE = 3;
    private static final int STRING = 4;
    private static final int BYTES = 5;
    private static final int ARRAY = 6;
    private static final int DECIMAL = 7;
    private static final int BOOLEAN = 8;
    private static final int INTS = 9;

    private ArVariantXdr() {
    }

    public static void encode(XdrEncodingStream xdr, Object value) throws OncRpcException, IOException {
        if (value == null) {
            xdr.xdrEncodeInt(NULL);
        } else if (value instanceof Integer) {
            xdr.xdrEncodeInt(INTEGER);
            xdr.xdrEncodeInt(((Integer) value).intValue());
        } else if (value instanceof Long) {
            xdr.xdrEncodeInt(LONG);
            xdr.xdrEncodeLong(((Long) value).longValue());
        } else if (value instanceof Double) {
            xdr.xdrEncodeInt(DOUBLE);
            xdr.xdrEncodeDouble(((Double) value).doubleValue());
        } else if (value instanceof String) {
            // Strings are sent as UTF-8 bytes, so the opaque length counts bytes, not chars: "é"
            // counts as 2.
            xdr.xdrEncodeInt(STRING);
            xdr.xdrEncodeDynamicOpaque(((String) value).getBytes("UTF-8"));
        } else if (value instanceof byte[]) {
            xdr.xdrEncodeInt(BYTES);
            xdr.xdrEncodeDynamicOpaque((byte[]) value);
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            xdr.xdrEncodeInt(ARRAY);
            // The count precedes the elements, and each element carries its own tag, so an array
            // can mix types and nest; e.g. {1, null} is ARRAY, 2, INTEGER, 1, NULL.
            xdr.xdrEncodeInt(array.length);
            for (Object element : array) {
                encode(xdr, element);
            }
        } else if (value instanceof BigDecimal) {
            xdr.xdrEncodeInt(DECIMAL);
            // A BigDecimal travels as its toString() text, which may use exponent form such as
            // 1E+3; decode parses that back with new BigDecimal.
            xdr.xdrEncodeDynamicOpaque(value.toString().getBytes("UTF-8"));
        } else if (value instanceof Boolean) {
            xdr.xdrEncodeInt(BOOLEAN);
            xdr.xdrEncodeBoolean(((Boolean) value).booleanValue());
        } else if (value instanceof int[]) {
            xdr.xdrEncodeInt(INTS);
            xdr.xdrEncodeIntVector((int[]) value);
        } else {
            // Any other class, such as a List or a Character, cannot be encoded and fails the
            // call.
            throw new OncRpcException(OncRpcException.RPC_CANTENCODEARGS,
                    "no variant encoding for " + value.getClass().getName());
        }
    }

    public static Object decode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        int tag = xdr.xdrDecodeInt();
        switch (tag) {
        case NULL:
            return null;
        case INTEGER:
            return Integer.valueOf(xdr.xdrDecodeInt());
        case LONG:
            return Long.valueOf(xdr.xdrDecodeLong());
        case DOUBLE:
            return Double.valueOf(xdr.xdrDecodeDouble());
        case STRING:
            return new String(xdr.xdrDecodeDynamicOpaque(), "UTF-8");
        case BYTES:
            return xdr.xdrDecodeDynamicOpaque();
        case ARRAY:
            // The length is read before any element; a negative count throws
            // NegativeArraySizeException.
            Object[] array = new Object[xdr.xdrDecodeInt()];
            for (int i = 0; i < array.length; i++) {
                array[i] = decode(xdr);
            }
            return array;
        case DECIMAL:
            return new BigDecimal(new String(xdr.xdrDecodeDynamicOpaque(), "UTF-8"));
        case BOOLEAN:
            return Boolean.valueOf(xdr.xdrDecodeBoolean());
        case INTS:
            return xdr.xdrDecodeIntVector();
        default:
            // An unknown tag stops decoding, since the length of what follows cannot be known.
            throw new OncRpcException(OncRpcException.RPC_CANTDECODERES, "unknown variant tag " + tag);
        }
    }

    /** Writes a string that may be null: a presence flag, then the UTF-8 bytes. */
    public static void encodeString(XdrEncodingStream xdr, String value) throws OncRpcException, IOException {
        xdr.xdrEncodeBoolean(value != null);
        if (value != null) {
            xdr.xdrEncodeDynamicOpaque(value.getBytes("UTF-8"));
        }
    }

    public static String decodeString(XdrDecodingStream xdr) throws OncRpcException, IOException {
        return xdr.xdrDecodeBoolean() ? new String(xdr.xdrDecodeDynamicOpaque(), "UTF-8") : null;
    }

    /** Writes an array that may be null: -1 for null, else the length and the elements. */
    public static void encodeArray(XdrEncodingStream xdr, XdrAble[] value) throws OncRpcException, IOException {
        // -1 marks null so it differs from an empty array, which writes 0 and no elements.
        xdr.xdrEncodeInt(value == null ? -1 : value.length);
        if (value != null) {
            for (XdrAble element : value) {
                element.xdrEncode(xdr);
            }
        }
    }

    /**
     * The two factories let the caller fix the array's element type and create each element before
     * it decodes itself, as ArStatusList does with ArStatusStruct.
     */
    public static <T extends XdrAble> T[] decodeArray(XdrDecodingStream xdr, IntFunction<T[]> array,
            Supplier<T> element) throws OncRpcException, IOException {
        int length = xdr.xdrDecodeInt();
        // Any negative length is read as null, not just -1.
        if (length < 0) {
            return null;
        }
        T[] value = array.apply(length);
        for (int i = 0; i < length; i++) {
            value[i] = element.get();
            value[i].xdrDecode(xdr);
        }
        return value;
    }

    /**
     * Uses the same -1 rule as encodeArray, with each element a flagged string so null entries
     * survive too.
     */
    public static void encodeStrings(XdrEncodingStream xdr, String[] value) throws OncRpcException, IOException {
        xdr.xdrEncodeInt(value == null ? -1 : value.length);
        if (value != null) {
            for (String element : value) {
                encodeString(xdr, element);
            }
        }
    }

    public static String[] decodeStrings(XdrDecodingStream xdr) throws OncRpcException, IOException {
        int length = xdr.xdrDecodeInt();
        if (length < 0) {
            return null;
        }
        String[] value = new String[length];
        for (int i = 0; i < length; i++) {
            value[i] = decodeString(xdr);
        }
        return value;
    }
}
