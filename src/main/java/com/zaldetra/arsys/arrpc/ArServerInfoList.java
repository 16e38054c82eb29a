/*
 * Carries server settings as an array of ArServerInfoStruct, handed to ArVariantXdr's array
 * helpers in both directions; ArGetServerInfo12Out holds one.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Server settings, in the order they were requested.
 */
public class ArServerInfoList implements XdrAble {
    /**
     * Starts as an empty array, so a list that is neither decoded nor set has no null array to
     * encode.
     */
    public ArServerInfoStruct[] value = new ArServerInfoStruct[0];

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        ArVariantXdr.encodeArray(xdr, value);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        value = ArVariantXdr.decodeArray(xdr, ArServerInfoStruct[]::new, ArServerInfoStruct::new);
    }
}
