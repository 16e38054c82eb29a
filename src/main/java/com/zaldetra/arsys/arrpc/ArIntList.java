/*
 * Sends an int array as an XDR int vector: a 4-byte count, then 4 bytes per value.
 */
package com.zaldetra.arsys.arrpc;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * A list of ints.
 */
public class ArIntList implements XdrAble {
    /**
     * Empty by default; encoding that gives 4 bytes, while [7, 9] gives 12.
     */
    public int[] value = new int[0];

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        xdr.xdrEncodeIntVector(value);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        value = xdr.xdrDecodeIntVector();
    }
}
