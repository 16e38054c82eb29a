/*
 * Writes and reads one chunk of an import request: inherited control, structItems through the
 * generic ArVariantXdr encoder, the overlay option as an int, two strings and then the chunk
 * bytes. Nothing follows importBuf, in either direction.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;
import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Request of import (35), one chunk of the deflated definition buffer.
 */
public class ArImport15In extends ArRpcXdrIn {
    public Object structItems;
    public int overlayOption;
    public String serverObjectList;
    /**
     * Sent as a string, not a number, in the same ArVariantXdr string form as serverObjectList.
     */
    public String importFileStartPos;
    /**
     * Starts empty, so a request with no chunk set sends a zero-length opaque block.
     */
    private byte[] importBuf = new byte[0];

    public byte[] getImportBuf() {
        return importBuf;
    }

    public void setImportBuf(byte[] importBuf) {
        this.importBuf = importBuf;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        ArVariantXdr.encode(xdr, structItems);
        xdr.xdrEncodeInt(overlayOption);
        ArVariantXdr.encodeString(xdr, serverObjectList);
        ArVariantXdr.encodeString(xdr, importFileStartPos);
        xdr.xdrEncodeDynamicOpaque(importBuf);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        structItems = ArVariantXdr.decode(xdr);
        overlayOption = xdr.xdrDecodeInt();
        serverObjectList = ArVariantXdr.decodeString(xdr);
        importFileStartPos = ArVariantXdr.decodeString(xdr);
        // Decoding replaces importBuf, so an array taken earlier through getImportBuf is left
        // unchanged.
        importBuf = xdr.xdrDecodeDynamicOpaque();
    }
}
