/*
 * Builds the generic request: the control struct, then all arguments written as one Object[]
 * variant, that is the array tag, the count and each argument tagged by its own type.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;
import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Request of every call without struct classes of its own: the control struct and the
 * arguments as variants.
 */
public class ArVariantCallIn extends ArRpcXdrIn {
    public Object[] args = new Object[0];

    public ArVariantCallIn() {
    }

    public ArVariantCallIn(ArControlStruct12 control, Object[] args) {
        this.control = control;
        this.args = args;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        ArVariantXdr.encode(xdr, args);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        // The cast holds only when the sender wrote an array; a null from a NULL tag also passes
        // the cast.
        args = (Object[]) ArVariantXdr.decode(xdr);
    }
}
