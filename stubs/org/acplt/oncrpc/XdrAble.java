// Stand-in replacement of the ONC RPC library org.acplt.oncrpc (only what this project calls).
package org.acplt.oncrpc;

import java.io.IOException;

/**
 * An object that writes itself to and reads itself from an XDR stream.
 */
public interface XdrAble {
    void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException;

    void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException;
}
