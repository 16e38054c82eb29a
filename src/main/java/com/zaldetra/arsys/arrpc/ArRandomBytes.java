/*
 * Wraps a byte array sent as XDR dynamic opaque data; the key exchange begin request and reply use
 * it for the client and server random bytes.
 */
package com.zaldetra.arsys.arrpc;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Random bytes exchanged when the connection's keys are agreed.
 */
public class ArRandomBytes implements XdrAble {
    public byte[] value;

    public ArRandomBytes() {
    }

    public ArRandomBytes(byte[] value) {
        this.value = value;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        // Sixteen bytes encode to 20: a 4-byte length, the data, and no padding.
        xdr.xdrEncodeDynamicOpaque(value);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        value = xdr.xdrDecodeDynamicOpaque();
    }
}
