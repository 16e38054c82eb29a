package com.zaldetra.arsys.apitransport.chunking;

import com.zaldetra.arsys.arrpc.ArVariantCallOut;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

/**
 * Gathers a reply whose result is a byte buffer sent in chunks; the buffer travels as the
 * result of the shared variant reply.
 */
public class ARChunkStatusBuffer extends ARChunkArrayBuffer {

    @Override
    protected byte[] getOutPutByteBuffer(ArRpcXdrOut out) {
        return (byte[]) ((ArVariantCallOut) out).result;
    }

    @Override
    protected void setBackOutPutByteBuffer(ArRpcXdrOut out) {
        ((ArVariantCallOut) out).result = bytesBuffer;
    }
}
