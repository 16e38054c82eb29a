/*
 * Appends the control struct's own fields after whatever the parent ArRpcControlStruct writes, in
 * one fixed order both ways: nine strings through ArVariantXdr, operationTime as an 8-byte XDR
 * hyper, two ints, a boolean and a final int.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcControlStruct;
import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Control struct of a request: who calls, in which locale and time zone, with which session and
 * session settings.
 */
public class ArControlStruct12 extends ArRpcControlStruct {
    public String user;
    public String password;
    public String authString;
    public String locale;
    public String timeZone;
    public String server;
    public String userSessionGuid;
    public String reservedParam1;
    public String transactionHandle;
    public long operationTime;
    public int clientType;
    public int vuiType;
    public boolean overridePrevIP;
    public int chunkResponseSize;

    @Override
    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        // The parent's fields come first on the wire, and xdrDecode calls super at the same point,
        // so both sides stay aligned.
        super.xdrEncode(xdr);
        // The array literal fixes the string order, which xdrDecode repeats one field at a time; a
        // new string has to go in the same position in both places.
        for (String s : new String[] { user, password, authString, locale, timeZone, server, userSessionGuid,
                reservedParam1, transactionHandle }) {
            ArVariantXdr.encodeString(xdr, s);
        }
        // operationTime is a Java long written as 8 bytes; reading it as an int would shift every
        // later field by 4 bytes.
        xdr.xdrEncodeLong(operationTime);
        xdr.xdrEncodeInt(clientType);
        xdr.xdrEncodeInt(vuiType);
        // XDR writes a boolean as a 4-byte int, 1 or 0.
        xdr.xdrEncodeBoolean(overridePrevIP);
        xdr.xdrEncodeInt(chunkResponseSize);
    }

    @Override
    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        super.xdrDecode(xdr);
        user = ArVariantXdr.decodeString(xdr);
        password = ArVariantXdr.decodeString(xdr);
        authString = ArVariantXdr.decodeString(xdr);
        locale = ArVariantXdr.decodeString(xdr);
        timeZone = ArVariantXdr.decodeString(xdr);
        server = ArVariantXdr.decodeString(xdr);
        userSessionGuid = ArVariantXdr.decodeString(xdr);
        reservedParam1 = ArVariantXdr.decodeString(xdr);
        transactionHandle = ArVariantXdr.decodeString(xdr);
        operationTime = xdr.xdrDecodeLong();
        clientType = xdr.xdrDecodeInt();
        vuiType = xdr.xdrDecodeInt();
        overridePrevIP = xdr.xdrDecodeBoolean();
        chunkResponseSize = xdr.xdrDecodeInt();
    }
}
