/*
 * Sends one entry's id and short description as two strings through ArVariantXdr, in the same
 * order both ways.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * One listed entry: its id and short description.
 */
public class ArEntryListStruct8 implements XdrAble {
    public String entryId;
    public String shortDesc;

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        ArVariantXdr.encodeString(xdr, entryId);
        ArVariantXdr.encodeString(xdr, shortDesc);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        // entryId must be read before shortDesc, matching the write order, or the two values would
        // be swapped with no error raised.
        entryId = ArVariantXdr.decodeString(xdr);
        shortDesc = ArVariantXdr.decodeString(xdr);
    }
}
