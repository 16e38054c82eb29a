/*
 * Control header at the front of each request and reply: a done flag and a cache id, encoded in
 * that order.
 */
package com.zaldetra.arsys.arrpc.xdr;

import com.zaldetra.arsys.arrpc.ArBoolean;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Control part every request and reply carries: whether the chunked transfer is done, and the
 * server's cache id.
 */
public class ArRpcControlStruct implements XdrAble {
    /**
     * Starts at byte 1 for requests built without setDone().
     */
    public ArBoolean done = new ArBoolean((byte) 1);
    public int cacheId;

    public ArBoolean getDone() {
        return done;
    }

    public void setDone(ArBoolean done) {
        this.done = done;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        done.xdrEncode(xdr);
        xdr.xdrEncodeInt(cacheId);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        // A new ArBoolean is made on each decode, so a flag object shared through setDone() is not
        // changed by reading a reply.
        done = new ArBoolean();
        done.xdrDecode(xdr);
        cacheId = xdr.xdrDecodeInt();
    }
}
