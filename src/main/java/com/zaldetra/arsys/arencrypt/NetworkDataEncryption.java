package com.zaldetra.arsys.arencrypt;

import com.zaldetra.arsys.utils.LogBytes;
import com.zaldetra.arsys.utils.StringByteUtil;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts data with a secret key: a fresh random IV, then the CBC cipher text. The result is the
 * IV followed by the cipher text, base64 encoded when asked for.
 */
public class NetworkDataEncryption extends CryptoOperation {

    protected final boolean m_base64;
    protected boolean m_debug;

    /**
     * @param base64 whether encrypted data is base64 text (and decrypted data is read as such)
     * @param debug  whether to dump the bytes to the debug log
     */
    public NetworkDataEncryption(boolean base64, boolean debug) {
        m_base64 = base64;
        m_debug = debug;
    }

    public byte[] encryptData(ARDataKey key, byte[] data) throws AREncryptionException {
        CryptoProviderRegistry registry = CryptoProviderRegistry.getInstance();
        Object engine = null;
        try {
            engine = registry.borrowEngine("Enc", key);
            Cipher cipher = (Cipher) engine;
            cipher.init(Cipher.ENCRYPT_MODE, key.getSecretKey());
            byte[] result = StringByteUtil.concatenateByteArrays(cipher.getIV(), applyCipherOrMac(cipher, data));
            if (m_debug) {
                LogBytes.printByteArrayAsHex(result, "NetworkDataEncryption.encryptData - iv and cipher text");
            }
            return m_base64 ? StringByteUtil.base64Encode(result) : result;
        } catch (GeneralSecurityException e) {
            throw new AREncryptionException(e, 9005);
        } finally {
            registry.releaseEngine(key, engine);
        }
    }

    public byte[] decryptData(ARDataKey key, byte[] data) throws AREncryptionException {
        CryptoProviderRegistry registry = CryptoProviderRegistry.getInstance();
        Object engine = null;
        try {
            byte[] raw = m_base64 ? StringByteUtil.base64Decode(data) : data;
            if (m_debug) {
                LogBytes.printByteArrayAsHex(raw, "NetworkDataEncryption.decryptData - iv and cipher text");
            }
            engine = registry.borrowEngine("Enc", key);
            Cipher cipher = (Cipher) engine;
            int ivLen = cipher.getBlockSize();
            if (raw.length < ivLen) {
                throw new AREncryptionException(9005, raw.length + " bytes are too few to decrypt");
            }
            cipher.init(Cipher.DECRYPT_MODE, key.getSecretKey(), new IvParameterSpec(raw, 0, ivLen));
            return applyCipherOrMac(cipher, Arrays.copyOfRange(raw, ivLen, raw.length));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new AREncryptionException(e, 9005);
        } finally {
            registry.releaseEngine(key, engine);
        }
    }
}
