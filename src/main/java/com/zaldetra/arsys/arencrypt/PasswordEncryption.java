package com.zaldetra.arsys.arencrypt;

import com.zaldetra.arsys.utils.ARCommonConfig;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Encrypts passwords with a built-in key. The plain text is the password's length (4 bytes), the
 * password and zero bytes up to 72 bytes, so a password of up to 68 bytes encrypts to 120 bytes of
 * base64 text (8 bytes IV, 80 cipher text). Decrypting with another key fails on that layout.
 */
public class PasswordEncryption extends NetworkDataEncryption {

    private static Logger logger = Logger.getLogger(PasswordEncryption.class);

    private static final int PADDED_LENGTH = 72;

    private ARDataKey m_arDataKey;

    public PasswordEncryption(boolean enableDebug) {
        super(true, false);
        m_debug = enableDebug && isLogBytesDebugEnabled();
    }

    protected boolean isLogBytesDebugEnabled() {
        return ARCommonConfig.getInstance().getLogBytes() && logger.isDebugEnabled();
    }

    /** Makes the DES key of built-in key type keyType that this object encrypts with. */
    protected void createArDataKey(int keyType) {
        m_arDataKey = new ARDataKey();
        m_arDataKey.setKeyAlgorithm("DES");
        m_arDataKey.setKeyCategory("Enc");
        m_arDataKey.setTransformation("DES/CBC/PKCS5Padding");
        m_arDataKey.setKeyLength(56);
        m_arDataKey.setKeyName(ARKeyMask.createMaskName(0, ARKeyMask.KeyMaskType.M, true));
        m_arDataKey.setDeleteWhenUnused(true);
        m_arDataKey.setKeyType(keyType);
    }

    protected ARDataKey getArDataKey() {
        return m_arDataKey;
    }

    public byte[] encryptPasswordEx(byte[] password) throws AREncryptionException {
        return encryptPasswordEx(m_arDataKey, password);
    }

    protected byte[] encryptPasswordEx(ARDataKey key, byte[] password) throws AREncryptionException {
        ByteBuffer plain = ByteBuffer.allocate(Math.max(password.length + 4, PADDED_LENGTH));
        plain.putInt(password.length).put(password);
        return encryptData(key, plain.array());
    }

    public byte[] decryptPasswordEx(byte[] passwordBytes) throws AREncryptionException {
        return decryptPasswordEx(m_arDataKey, passwordBytes);
    }

    /** Decrypts with key and checks the layout: a fitting length followed by zero bytes only. */
    protected byte[] decryptPasswordEx(ARDataKey key, byte[] passwordBytes) throws AREncryptionException {
        byte[] plain = decryptData(key, passwordBytes);
        int len = plain.length < 4 ? -1 : ByteBuffer.wrap(plain).getInt();
        boolean valid = len >= 0 && len <= plain.length - 4;
        for (int i = 4 + Math.max(len, 0); valid && i < plain.length; i++) {
            valid = plain[i] == 0;
        }
        if (!valid) {
            throw new AREncryptionException(9005, "not a password encrypted with this key");
        }
        return Arrays.copyOfRange(plain, 4, 4 + len);
    }
}
