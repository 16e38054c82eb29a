/*
 * Writes and reads the first key-exchange request: inherited control, then the client's random
 * bytes as XDR dynamic opaque data.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Request of key exchange begin (95): the client's random bytes.
 */
public class ArKeyExchangeBegin12In extends ArRpcXdrIn {
    /**
     * The wrapper exists from construction, but its byte array stays null until a caller sets it
     * or decoding fills it.
     */
    public ArRandomBytes clientRandBytes = new ArRandomBytes();

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        clientRandBytes.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        clientRandBytes.xdrDecode(xdr);
    }
}
