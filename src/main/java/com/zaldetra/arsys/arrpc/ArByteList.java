/*
 * Pairs an int type code with bytes, sent as an XDR int and then dynamic opaque data, which is a
 * length, the bytes and padding to a multiple of 4.
 */
package com.zaldetra.arsys.arrpc;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Bytes with their type.
 */
public class ArByteList implements XdrAble {
    public int type;
    public byte[] bytes;

    public ArByteList() {
    }

    public ArByteList(int type, byte[] bytes) {
        this.type = type;
        this.bytes = bytes;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        xdr.xdrEncodeInt(type);
        xdr.xdrEncodeDynamicOpaque(bytes);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        // Reading must follow the write order, type first, or the opaque length would be taken
        // from the wrong word.
        type = xdr.xdrDecodeInt();
        bytes = xdr.xdrDecodeDynamicOpaque();
    }
}
