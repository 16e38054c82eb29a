/*
 * Pairs a field id with its value, writing the id first as an int through ArInternalId, then the
 * ArValueStruct.
 */
package com.zaldetra.arsys.arrpc;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * A field id with its value.
 */
public class ArFieldValueStruct implements XdrAble {
    /**
     * Both parts start non-null, so xdrEncode on a fresh struct has objects to call.
     */
    public ArInternalId fieldId = new ArInternalId();
    public ArValueStruct value = new ArValueStruct();

    public ArInternalId getFieldId() {
        return fieldId;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        fieldId.xdrEncode(xdr);
        value.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        // New objects are made before decoding, so an id handed out earlier through getFieldId
        // keeps its old value.
        fieldId = new ArInternalId();
        fieldId.xdrDecode(xdr);
        value = new ArValueStruct();
        value.xdrDecode(xdr);
    }
}
