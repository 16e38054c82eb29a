// Stand-in for the application server's half of the key exchange (used by com.zaldetra.arstub).
package com.zaldetra.arsys.apitransport.session;

import com.zaldetra.arsys.arencrypt.AREncryptionException;
import com.zaldetra.arsys.arencrypt.RsaPrivateKey;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;

/**
 * Server side of the key exchange: decrypts the client's pre-master key with the server's private
 * key, derives the connection's data keys and encrypts the session id for the reply.
 */
public class ArStubKeyExchange extends ARRpcKeyExchangeBase {
    private final RsaPrivateKey privateKey;
    private final int dataAlgorithm;

    public ArStubKeyExchange(RsaPrivateKey privateKey, int dataAlgorithm) {
        this.privateKey = privateKey;
        this.dataAlgorithm = dataAlgorithm;
    }

    /** The connection's encryption context with both data keys derived. */
    public AREncryptAPISessionNodeBase deriveKeys(byte[] clientRandBytes, byte[] serverRandBytes,
            byte[] encPreMasterKey, int sessionId) throws IOException, OncRpcException, AREncryptionException {
        AREncryptAPISessionNodeBase encCtx = new AREncryptAPISessionNodeBase(dataAlgorithm, serverRandBytes,
                clientRandBytes);
        encCtx.setPreMasterKey(unxdrAndDecryptPreMasterKey(encCtx, privateKey, encPreMasterKey));
        encCtx.getClintKeyInfo().genDataEncKeys(encCtx.getDataEncRandomBytesObj());
        encCtx.resetDataEncRandomBytesObj();
        encCtx.getClintKeyInfo().setSessionId(sessionId);
        encCtx.setSessionId(sessionId);
        return encCtx;
    }

    /** The session id encrypted with the server data key. */
    public byte[] encryptSessionId(AREncryptAPISessionNodeBase encCtx)
            throws IOException, OncRpcException, AREncryptionException {
        return xdrAndEncryptSessionId(encCtx.getClintKeyInfo().getSvrDataKey(), encCtx.getSessionId());
    }
}
