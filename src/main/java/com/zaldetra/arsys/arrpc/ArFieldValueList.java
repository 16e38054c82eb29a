/*
 * Holds one entry's field values as an array of ArFieldValueStruct for ArVariantXdr's array
 * helpers; ArFieldValueListList nests these for several entries.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The field values of one entry.
 */
public class ArFieldValueList implements XdrAble {
    public ArFieldValueStruct[] value;

    public ArFieldValueList() {
    }

    /**
     * The array reference is stored as given, so later changes the caller makes to it show up in
     * what gets encoded.
     */
    public ArFieldValueList(ArFieldValueStruct[] value) {
        this.value = value;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        ArVariantXdr.encodeArray(xdr, value);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        value = ArVariantXdr.decodeArray(xdr, ArFieldValueStruct[]::new, ArFieldValueStruct::new);
    }
}
