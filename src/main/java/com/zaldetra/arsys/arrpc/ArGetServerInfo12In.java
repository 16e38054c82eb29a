/*
 * Writes and reads a server-info request as the inherited control followed by the list of
 * requested setting codes.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Request of get server info (97): the settings wanted.
 */
public class ArGetServerInfo12In extends ArRpcXdrIn {
    /**
     * Starts as an ArIntList with an empty array, so a fresh request encodes a count of zero.
     */
    public ArIntList requestList = new ArIntList();

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        requestList.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        requestList.xdrDecode(xdr);
    }
}
