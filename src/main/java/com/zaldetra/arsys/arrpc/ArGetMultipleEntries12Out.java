/*
 * Reads and writes one chunk of a multiple-entries reply in a fixed order: inherited control,
 * existList, fieldList, fieldPerEntry, totalSent, and the inherited status last.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Reply of get multiple entries (67), one chunk: which entries exist, and a flat run of field
 * values grouped fieldPerEntry at a time, totalSent of them in this chunk.
 */
public class ArGetMultipleEntries12Out extends ArRpcXdrOut {
    public ArBooleanList existList = new ArBooleanList();
    public ArFieldValueListList fieldList = new ArFieldValueListList();
    public int fieldPerEntry;
    /**
     * fieldPerEntry and totalSent are plain ints carried next to the lists; nothing in this class
     * checks them against the list lengths.
     */
    public int totalSent;

    public ArBooleanList getExistList() {
        return existList;
    }

    public ArFieldValueListList getFieldList() {
        return fieldList;
    }

    public int getFieldPerEntry() {
        return fieldPerEntry;
    }

    public int getTotalSent() {
        return totalSent;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        existList.xdrEncode(xdr);
        fieldList.xdrEncode(xdr);
        xdr.xdrEncodeInt(fieldPerEntry);
        xdr.xdrEncodeInt(totalSent);
        status.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        // Decoding fills the existing existList and fieldList objects in place, so list objects
        // obtained earlier from getExistList or getFieldList see the new arrays.
        control.xdrDecode(xdr);
        existList.xdrDecode(xdr);
        fieldList.xdrDecode(xdr);
        fieldPerEntry = xdr.xdrDecodeInt();
        totalSent = xdr.xdrDecodeInt();
        status.xdrDecode(xdr);
    }
}
