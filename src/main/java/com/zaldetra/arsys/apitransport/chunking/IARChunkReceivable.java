package com.zaldetra.arsys.apitransport.chunking;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

/**
 * A processor that gathers a reply received in chunks.
 */
public interface IARChunkReceivable extends IARChunkable {
    /** Takes in one round's reply. */
    void retrieveChunkingData(ArRpcXdrOut out) throws ARException;

    /** Writes the gathered data back into the last reply. */
    void postProcess(ArRpcXdrOut out) throws ARException;
}
