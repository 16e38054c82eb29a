/*
 * Writes and reads the final key-exchange request: inherited control, the session id as an int and
 * the encrypted pre-master key as XDR dynamic opaque data, with no status after it.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Request of key exchange final (96): the session id and the pre-master key encrypted with the
 * server's public key.
 */
public class ArKeyExchangeFinal12In extends ArRpcXdrIn {
    public int sessionId;
    /**
     * Starts empty; encoding the default sends only a 4-byte zero length after the id.
     */
    private byte[] encPreMasterKey = new byte[0];

    public byte[] getEncPreMasterKey() {
        return encPreMasterKey;
    }

    public void setEncPreMasterKey(byte[] encPreMasterKey) {
        this.encPreMasterKey = encPreMasterKey;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        xdr.xdrEncodeInt(sessionId);
        xdr.xdrEncodeDynamicOpaque(encPreMasterKey);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        sessionId = xdr.xdrDecodeInt();
        // Decoding replaces the array, so one obtained earlier through getEncPreMasterKey keeps
        // its contents.
        encPreMasterKey = xdr.xdrDecodeDynamicOpaque();
    }
}
