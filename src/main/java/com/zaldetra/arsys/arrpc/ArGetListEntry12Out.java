/*
 * Reads and writes one chunk of a list-entry reply: the inherited control, the entry list, the
 * match count, then the inherited status last, in the same order both ways.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Reply of get list entry (5), one chunk: the entries and the number of matches.
 */
public class ArGetListEntry12Out extends ArRpcXdrOut {
    public ArEntryListList entryList = new ArEntryListList();
    /**
     * numMatches is sent separately from the entries and nothing here ties it to the length of
     * entryList in this chunk.
     */
    public int numMatches;

    public ArEntryListList getEntryList() {
        return entryList;
    }

    public int getNumMatches() {
        return numMatches;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        entryList.xdrEncode(xdr);
        xdr.xdrEncodeInt(numMatches);
        status.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        entryList.xdrDecode(xdr);
        numMatches = xdr.xdrDecodeInt();
        status.xdrDecode(xdr);
    }
}
