/*
 * Carries one chunk of a support file as a request. The control struct comes first, then the file
 * type, name, two ids and the chunk's bytes, written and read in the same order so both sides
 * agree on the layout.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;
import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Request of set and create support file (69, 70), one chunk of the file's bytes.
 */
public class ArSetCreateSupportFile12In extends ArRpcXdrIn {
    public int fileType;
    public String name;
    public int id;
    public int fileId;
    /**
     * Starts empty rather than null, so a request encoded without setImportBuf() writes a
     * zero-length opaque instead of passing null to the stream.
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
        xdr.xdrEncodeInt(fileType);
        ArVariantXdr.encodeString(xdr, name);
        xdr.xdrEncodeInt(id);
        xdr.xdrEncodeInt(fileId);
        xdr.xdrEncodeDynamicOpaque(importBuf);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        fileType = xdr.xdrDecodeInt();
        // The name may be null; decodeString reads its presence flag first.
        name = ArVariantXdr.decodeString(xdr);
        id = xdr.xdrDecodeInt();
        fileId = xdr.xdrDecodeInt();
        importBuf = xdr.xdrDecodeDynamicOpaque();
    }
}
