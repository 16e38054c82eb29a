/*
 * Writes and reads the reply to key exchange begin: control, the server's random bytes, the
 * session id as an int, then status.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Reply of key exchange begin (95): the server's random bytes and the session id it assigned.
 */
public class ArKeyExchangeBegin12Out extends ArRpcXdrOut {
    public ArRandomBytes serverRandBytes = new ArRandomBytes();
    /**
     * sessionId is read after serverRandBytes; the opaque block's length prefix tells the decoder
     * where the random bytes end and the id begins.
     */
    public int sessionId;

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        serverRandBytes.xdrEncode(xdr);
        xdr.xdrEncodeInt(sessionId);
        status.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        serverRandBytes.xdrDecode(xdr);
        sessionId = xdr.xdrDecodeInt();
        status.xdrDecode(xdr);
    }
}
