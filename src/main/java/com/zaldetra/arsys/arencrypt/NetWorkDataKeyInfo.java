package com.zaldetra.arsys.arencrypt;

import com.zaldetra.arsys.utils.StringByteUtil;

/**
 * The data keys of one encrypted connection: the client encrypts with the client key, the server
 * with the server key. Both sides derive the same pair from the exchanged secrets.
 */
public class NetWorkDataKeyInfo {

    private final ARDataKey m_cntDataKey = new ARDataKey();
    private final ARDataKey m_svrDataKey = new ARDataKey();
    private int m_sessionId;

    public ARDataKey getCntDataKey() {
        return m_cntDataKey;
    }

    public ARDataKey getSvrDataKey() {
        return m_svrDataKey;
    }

    public int getSessionId() {
        return m_sessionId;
    }

    public void setSessionId(int sessionId) {
        m_sessionId = sessionId;
    }

    /**
     * Sets both keys to the exchange's algorithm and derives their bytes from the pre-master key
     * and both sides' random bytes.
     */
    public void genDataEncKeys(NetWorkDateEncTransferObject exchange) throws AREncryptionException {
        m_cntDataKey.setAlgorithmParam(exchange.getAlg());
        m_svrDataKey.setAlgorithmParam(exchange.getAlg());
        int len = m_cntDataKey.getKeyByteLength();
        byte[] block = ARKeyMask.deriveBytes(2 * len, exchange.getPreMasterKey(), exchange.getClntRandBytes(),
                exchange.getServerRandBytes());
        m_cntDataKey.setKeyBytes(StringByteUtil.getByteArrays(block, 0, len));
        m_svrDataKey.setKeyBytes(StringByteUtil.getByteArrays(block, len, len));
    }
}
