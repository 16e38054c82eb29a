/*
 * Carries the entries of a list reply as an array of ArEntryListStruct8, using ArVariantXdr's
 * generic array helpers in both directions.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Listed entries.
 */
public class ArEntryListList implements XdrAble {
    public ArEntryListStruct8[] value;

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        ArVariantXdr.encodeArray(xdr, value);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        // The constructor references let the helper create the typed array and its elements.
        value = ArVariantXdr.decodeArray(xdr, ArEntryListStruct8[]::new, ArEntryListStruct8::new);
    }
}
