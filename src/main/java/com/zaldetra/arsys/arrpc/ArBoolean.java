/*
 * Carries one boolean as a byte, written and read as a 4-byte XDR int.
 */
package com.zaldetra.arsys.arrpc;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * A boolean on the wire: 1 for true, 0 for false.
 */
public class ArBoolean implements XdrAble {
    public byte value;

    public ArBoolean() {
    }

    public ArBoolean(byte value) {
        this.value = value;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        xdr.xdrEncodeInt(value);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        // Only the low 8 bits of the decoded int are kept, so a value of 257 would read back as 1.
        value = (byte) xdr.xdrDecodeInt();
    }
}
