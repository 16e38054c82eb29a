package com.zaldetra.arsys.arencrypt;

/**
 * What the two sides of a key exchange derive their data keys from: the data encryption algorithm,
 * both sides' random bytes and the pre-master key.
 */
public class NetWorkDateEncTransferObject {

    private int m_alg;
    private byte[] m_clntRandBytes;
    private byte[] m_serverRandBytes;
    private byte[] m_preMasterKey;

    public int getAlg() {
        return m_alg;
    }

    public void setAlg(int alg) {
        m_alg = alg;
    }

    public byte[] getClntRandBytes() {
        return m_clntRandBytes;
    }

    public void setClntRandBytes(byte[] clntRandBytes) {
        m_clntRandBytes = clntRandBytes;
    }

    public byte[] getServerRandBytes() {
        return m_serverRandBytes;
    }

    public void setServerRandBytes(byte[] serverRandBytes) {
        m_serverRandBytes = serverRandBytes;
    }

    public byte[] getPreMasterKey() {
        return m_preMasterKey;
    }

    public void setPreMasterKey(byte[] preMasterKey) {
        m_preMasterKey = preMasterKey;
    }
}
