/*
 * Encrypts and decrypts text with a DES key derived from a built-in key name.
 * setPasswordKeyForEncryption must run before either call.
 */
package com.zaldetra.arsys.arencrypt;

/**
 * Encrypts text data with one of the built-in keys.
 */
public class CharDataEncryption extends NetworkDataEncryption {

    private ARDataKey m_key;

    public CharDataEncryption(boolean base64, boolean debug) {
        super(base64, debug);
    }

    /** Chooses built-in key number keyIndex and makes its bytes. */
    public void setPasswordKeyForEncryption(int keyIndex) throws AREncryptionException {
        ARDataKey key = new ARDataKey();
        key.setKeyAlgorithm("DES");
        key.setTransformation("DES/CBC/PKCS5Padding");
        key.setKeyLength(56);
        // Index 3 gives the name "M3".
        key.setKeyName(ARKeyMask.createMaskName(keyIndex, ARKeyMask.KeyMaskType.M, false));
        // The key type equals the index, so index 3 derives from "M3:3".
        key.setKeyType(keyIndex);
        // Makes and keeps the key bytes now, so a failure shows here, and m_key keeps the previous
        // key.
        key.getSecretKey();
        m_key = key;
    }

    public byte[] encryptCharData(byte[] data) throws AREncryptionException {
        return encryptData(m_key, data);
    }

    public byte[] decryptCharData(byte[] data) throws AREncryptionException {
        return decryptData(m_key, data);
    }
}
