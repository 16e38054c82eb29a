package com.zaldetra.arsys.arencrypt;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A secret key or a digest selector. A secret key gets its bytes either from the key exchange
 * (NetWorkDataKeyInfo) or, for a built-in key, from its mask name and key type.
 */
public class ARDataKey extends AREncKeyBase {

    private String m_algorithmId;
    private String m_keyAlgorithm;
    private int m_keyLength;
    private int m_keyType;
    private String m_keyName;
    private boolean m_deleteWhenUnused;
    /** Data encryption algorithm id, 0 while none is chosen. */
    private int m_algorithmParam;
    private byte[] m_keyBytes;

    public ARDataKey() {
    }

    /**
     * @param keyCategory "Enc" or "MD"
     * @param algorithmId the digest or cipher algorithm
     */
    public ARDataKey(String keyCategory, String algorithmId) {
        m_keyCategory = keyCategory;
        m_algorithmId = algorithmId;
    }

    public void setAlgorithmId(String algorithmId) {
        m_algorithmId = algorithmId;
    }

    public void setKeyAlgorithm(String keyAlgorithm) {
        m_keyAlgorithm = keyAlgorithm;
    }

    public void setKeyLength(int keyLength) {
        m_keyLength = keyLength;
    }

    public void setKeyType(int keyType) {
        m_keyType = keyType;
    }

    public void setKeyName(String keyName) {
        m_keyName = keyName;
    }

    /** When true the bytes of a built-in key are made again for each use instead of being kept. */
    public void setDeleteWhenUnused(boolean deleteWhenUnused) {
        m_deleteWhenUnused = deleteWhenUnused;
    }

    /** The cipher transformation, or for a digest selector its algorithm. */
    @Override
    public String getTransformation() {
        return m_transformation != null ? m_transformation : m_algorithmId;
    }

    public int getAlgorithmParam() {
        return m_algorithmParam;
    }

    /** Chooses data encryption algorithm id alg: cipher, key length and CBC transformation. */
    public void setAlgorithmParam(int alg) throws AREncryptionException {
        int i = indexOfAlgorithm(alg);
        if (i < 0) {
            throw new AREncryptionException(9011, "algorithm " + alg);
        }
        m_algorithmParam = alg;
        m_keyAlgorithm = ARCryptoConstants.DATA_ALGORITHMS[i];
        m_keyLength = ARCryptoConstants.DATA_KEY_LENGTHS[i];
        m_transformation = m_keyAlgorithm + "/CBC/PKCS5Padding";
        m_keyBytes = null;
    }

    /**
     * Checks the data encryption algorithm a server names: under a policy other than 2 (no
     * encryption) it must be known and allowed in the current FIPS mode.
     *
     * @return the algorithm id to use
     */
    public int validateAlgAndPolicyForFipsModeCheck(int alg, int policy, String serverName) throws AREncryptionException {
        if (policy != 2 && (indexOfAlgorithm(alg) < 0
                || !new JsafeFipsMode().isAlgorithmAllowed(alg, JsafeFipsMode.isInFipsList(alg)))) {
            throw new AREncryptionException(9011, "algorithm " + alg + " of server " + serverName);
        }
        return alg;
    }

    private static int indexOfAlgorithm(int alg) {
        for (int i = 0; i < ARCryptoConstants.DATA_ALGORITHM_IDS.length; i++) {
            if (ARCryptoConstants.DATA_ALGORITHM_IDS[i] == alg) {
                return i;
            }
        }
        return -1;
    }

    /** Key length in bytes: DES keys carry 8 bytes for 56 bits, triple DES 24. */
    int getKeyByteLength() {
        if ("DES".equals(m_keyAlgorithm)) {
            return 8;
        }
        return "DESede".equals(m_keyAlgorithm) ? 24 : m_keyLength / 8;
    }

    void setKeyBytes(byte[] keyBytes) {
        m_keyBytes = keyBytes;
    }

    SecretKey getSecretKey() throws AREncryptionException {
        byte[] bytes = m_keyBytes;
        if (bytes == null) {
            if (m_keyName == null) {
                throw new AREncryptionException(9006, "no key bytes for " + getTransformation());
            }
            bytes = ARKeyMask.getMaskedKey(m_keyName, m_keyType, getKeyByteLength());
            if (!m_deleteWhenUnused) {
                m_keyBytes = bytes;
            }
        }
        return new SecretKeySpec(bytes, m_keyAlgorithm);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(m_keyCategory).append(' ').append(getTransformation()).toString();
    }
}
