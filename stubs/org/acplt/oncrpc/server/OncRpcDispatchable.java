// Stand-in replacement of the ONC RPC library org.acplt.oncrpc (only what this project calls).
package org.acplt.oncrpc.server;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrTcpDecodingStream;
import org.acplt.oncrpc.XdrTcpEncodingStream;

/**
 * Serves the calls that {@link OncRpcTcpServer} receives.
 */
public interface OncRpcDispatchable {
    /**
     * Reads the parameters from in, which stands behind the call header, and returns the result
     * to send after the accepted reply header (null for none). out is the connection's reply
     * stream, given for its settings only. An OncRpcException with reason RPC_PROGUNAVAIL,
     * RPC_PROCUNAVAIL or RPC_CANTDECODEARGS is answered with that status, any other with
     * SYSTEM_ERR.
     */
    XdrAble dispatchOncRpcCall(int program, int version, int procedure, XdrTcpDecodingStream in,
            XdrTcpEncodingStream out) throws OncRpcException, IOException;
}
