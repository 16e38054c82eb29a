/*
 * Writes and reads a server-info reply in the order control, serverInfoList, status, with control
 * and status inherited from ArRpcXdrOut.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Reply of get server info (97).
 */
public class ArGetServerInfo12Out extends ArRpcXdrOut {
    /**
     * Starts as a list with an empty array, so an unfilled reply has no null array to encode.
     */
    public ArServerInfoList serverInfoList = new ArServerInfoList();

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        serverInfoList.xdrEncode(xdr);
        status.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        serverInfoList.xdrDecode(xdr);
        status.xdrDecode(xdr);
    }
}
