/*
 * Encodes a tagged value: the data type int goes first and selects which single member follows on
 * the wire, so encoder and decoder must use the same switch. Members the type does not pick are
 * neither written nor read, and they keep whatever they held before.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * A typed value on the wire. The data type picks the member that holds it; types without a
 * member of their own travel in otherVal as a variant.
 */
public class ArValueStruct implements XdrAble {
    public static final int TYPE_NULL = 0;
    public static final int TYPE_KEYWORD = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_REAL = 3;
    public static final int TYPE_CHAR = 4;
    public static final int TYPE_DIARY = 5;
    public static final int TYPE_ENUM = 6;
    public static final int TYPE_TIME = 7;
    public static final int TYPE_BITMASK = 8;
    public static final int TYPE_BYTES = 9;

    /**
     * Picks the member used; any value outside 0 to 9 sends otherVal as a variant.
     */
    public int dataType;
    public int intVal;
    public double realVal;
    public long timeVal;
    public String charVal;
    public String diaryVal;
    public ArByteList byteListVal;
    public Object otherVal;

    public ArValueStruct() {
    }

    public ArValueStruct(int dataType) {
        this.dataType = dataType;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        xdr.xdrEncodeInt(dataType);
        switch (dataType) {
        case TYPE_NULL:
            break;
        // Keyword, integer, enum and bitmask all share intVal and take four bytes.
        case TYPE_KEYWORD:
        case TYPE_INTEGER:
        case TYPE_ENUM:
        case TYPE_BITMASK:
            xdr.xdrEncodeInt(intVal);
            break;
        case TYPE_REAL:
            xdr.xdrEncodeDouble(realVal);
            break;
        case TYPE_TIME:
            // Time is written as an XDR hyper, eight bytes, from the long timeVal.
            xdr.xdrEncodeLong(timeVal);
            break;
        case TYPE_CHAR:
            ArVariantXdr.encodeString(xdr, charVal);
            break;
        case TYPE_DIARY:
            ArVariantXdr.encodeString(xdr, diaryVal);
            break;
        case TYPE_BYTES:
            // byteListVal has no default, so it must be set before a value of this type is
            // encoded.
            byteListVal.xdrEncode(xdr);
            break;
        // For an unknown type, e.g. 12, the tag 12 is written and then otherVal in ArVariantXdr's
        // tagged form, which fails for Java types it has no tag for.
        default:
            ArVariantXdr.encode(xdr, otherVal);
        }
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        dataType = xdr.xdrDecodeInt();
        switch (dataType) {
        case TYPE_NULL:
            break;
        case TYPE_KEYWORD:
        case TYPE_INTEGER:
        case TYPE_ENUM:
        case TYPE_BITMASK:
            intVal = xdr.xdrDecodeInt();
            break;
        case TYPE_REAL:
            realVal = xdr.xdrDecodeDouble();
            break;
        case TYPE_TIME:
            timeVal = xdr.xdrDecodeLong();
            break;
        case TYPE_CHAR:
            charVal = ArVariantXdr.decodeString(xdr);
            break;
        case TYPE_DIARY:
            diaryVal = ArVariantXdr.decodeString(xdr);
            break;
        case TYPE_BYTES:
            // A new list is made for each decode rather than reusing one from an earlier value.
            byteListVal = new ArByteList();
            byteListVal.xdrDecode(xdr);
            break;
        default:
            otherVal = ArVariantXdr.decode(xdr);
        }
    }
}
