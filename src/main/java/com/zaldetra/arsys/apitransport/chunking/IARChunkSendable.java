package com.zaldetra.arsys.apitransport.chunking;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;

/**
 * A processor that sends a request in chunks.
 */
public interface IARChunkSendable extends IARChunkable {
    /** Puts the next chunk, of at most chunkSize bytes, into the request. */
    void loadOneChunkToParamIn(int chunkSize, ArRpcXdrIn in) throws ARException;
}
