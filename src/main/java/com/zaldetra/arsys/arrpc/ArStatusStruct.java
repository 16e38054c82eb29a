/*
 * Holds one status message as an XDR struct; ArStatusList encodes these as its entries. Fields go
 * out in declaration order: two ints, then the two texts, each preceded by a flag so either may be
 * null.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * One status entry on the wire: message type (2 and above are errors), number, text and appended
 * text.
 */
public class ArStatusStruct implements XdrAble {
    /**
     * Values of 2 and above count as errors in ArStatusList.hasError().
     */
    public int messageType;
    public int messageNum;
    public String messageText;
    public String appendedText;

    public ArStatusStruct() {
    }

    public ArStatusStruct(int messageType, int messageNum, String messageText, String appendedText) {
        this.messageType = messageType;
        this.messageNum = messageNum;
        this.messageText = messageText;
        this.appendedText = appendedText;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        xdr.xdrEncodeInt(messageType);
        xdr.xdrEncodeInt(messageNum);
        ArVariantXdr.encodeString(xdr, messageText);
        ArVariantXdr.encodeString(xdr, appendedText);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        messageType = xdr.xdrDecodeInt();
        messageNum = xdr.xdrDecodeInt();
        // A null message text makes ArStatusList fall back to the catalog text for messageNum.
        messageText = ArVariantXdr.decodeString(xdr);
        appendedText = ArVariantXdr.decodeString(xdr);
    }
}
