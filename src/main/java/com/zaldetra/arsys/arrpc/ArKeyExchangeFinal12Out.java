/*
 * Writes and reads the final key-exchange reply, where the encrypted session id is optional: a
 * presence flag, then the bytes only when present, between the inherited control and status.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Reply of key exchange final (96): the session id encrypted with the server data key, or null.
 */
public class ArKeyExchangeFinal12Out extends ArRpcXdrOut {
    private byte[] encSessionId;

    public byte[] getEncSessionId() {
        return encSessionId;
    }

    public void setEncSessionId(byte[] encSessionId) {
        this.encSessionId = encSessionId;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        // The flag comes first so the decoder knows whether an opaque block follows; a null field
        // writes just a 4-byte false.
        xdr.xdrEncodeBoolean(encSessionId != null);
        if (encSessionId != null) {
            xdr.xdrEncodeDynamicOpaque(encSessionId);
        }
        status.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        // A false flag yields null and reads nothing more before status.
        encSessionId = xdr.xdrDecodeBoolean() ? xdr.xdrDecodeDynamicOpaque() : null;
        status.xdrDecode(xdr);
    }
}
