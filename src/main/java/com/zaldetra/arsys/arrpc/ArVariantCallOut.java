package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;
import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Reply of every call without struct classes of its own: the result as a variant and the
 * status list.
 */
public class ArVariantCallOut extends ArRpcXdrOut {
    public Object result;

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        ArVariantXdr.encode(xdr, result);
        status.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        result = ArVariantXdr.decode(xdr);
        status.xdrDecode(xdr);
    }
}
