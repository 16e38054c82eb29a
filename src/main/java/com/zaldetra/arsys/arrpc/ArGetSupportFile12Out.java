/*
 * Moves one chunk of a support file as XDR dynamic opaque data between the inherited control and
 * status, in that order both ways.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Reply of get support file (68), one chunk of the file's bytes.
 */
public class ArGetSupportFile12Out extends ArRpcXdrOut {
    /**
     * Defaults to an empty array, which is written as a 4-byte zero length with no data bytes.
     */
    private byte[] outputBuf = new byte[0];

    public byte[] getOutputBuf() {
        return outputBuf;
    }

    public void setOutputBuf(byte[] outputBuf) {
        this.outputBuf = outputBuf;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        xdr.xdrEncodeDynamicOpaque(outputBuf);
        status.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        // Decoding replaces the array, so one taken earlier from getOutputBuf keeps the previous
        // chunk.
        outputBuf = xdr.xdrDecodeDynamicOpaque();
        status.xdrDecode(xdr);
    }
}
