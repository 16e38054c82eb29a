/*
 * Wraps an array of ArBoolean for XDR and hands both directions to ArVariantXdr's array helpers,
 * giving them the array and element constructors for decoding.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * A list of booleans, such as which requested entries exist.
 */
public class ArBooleanList implements XdrAble {
    public ArBoolean[] value;

    public ArBoolean[] getValue() {
        return value;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        ArVariantXdr.encodeArray(xdr, value);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        // Decoding assigns the helper's result to value, so any earlier array is dropped, not
        // filled.
        value = ArVariantXdr.decodeArray(xdr, ArBoolean[]::new, ArBoolean::new);
    }
}
