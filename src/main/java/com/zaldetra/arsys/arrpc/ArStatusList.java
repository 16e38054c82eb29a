package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.api.StatusInfo;
import com.zaldetra.arsys.apitransport.session.ArStatusInfo;
import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Status list of a reply.
 */
public class ArStatusList implements XdrAble {
    public ArStatusStruct[] value = new ArStatusStruct[0];

    /** True when an entry has message type 2 or above. */
    public boolean hasError() {
        for (ArStatusStruct status : value) {
            if (status.messageType >= 2) {
                return true;
            }
        }
        return false;
    }

    /** The entries as the API's status list. */
    public ArStatusInfo toStatusInfo() {
        ArStatusInfo list = new ArStatusInfo();
        for (ArStatusStruct status : value) {
            // Without a text from the server, the catalog's text for the number is used.
            list.add(status.messageText != null
                    ? new StatusInfo(status.messageType, status.messageNum, status.messageText, status.appendedText)
                    : new StatusInfo(status.messageType, status.messageNum, status.appendedText));
        }
        return list;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        ArVariantXdr.encodeArray(xdr, value);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        value = ArVariantXdr.decodeArray(xdr, ArStatusStruct[]::new, ArStatusStruct::new);
    }
}
