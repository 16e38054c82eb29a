/*
 * Carries one server setting as an XDR struct: an int that selects the setting, followed by its
 * typed value, which ArValueStruct encodes.
 */
package com.zaldetra.arsys.arrpc;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * One server setting: its number and value.
 */
public class ArServerInfoStruct implements XdrAble {
    public int operation;
    public ArValueStruct value = new ArValueStruct();

    public ArServerInfoStruct() {
    }

    public ArServerInfoStruct(int operation, ArValueStruct value) {
        this.operation = operation;
        this.value = value;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        xdr.xdrEncodeInt(operation);
        value.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        operation = xdr.xdrDecodeInt();
        // A new value object is made on each decode, so a value passed to the constructor or
        // shared with another struct is not overwritten.
        value = new ArValueStruct();
        value.xdrDecode(xdr);
    }
}
