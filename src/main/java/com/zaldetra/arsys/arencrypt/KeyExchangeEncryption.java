package com.zaldetra.arsys.arencrypt;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.KeyPair;

import javax.crypto.Cipher;

/**
 * Public key encryption of the key exchange: the client encrypts with the server's public key,
 * the server decrypts with its private key.
 */
public class KeyExchangeEncryption extends CryptoOperation {

    private final ARPPKey m_key;

    public KeyExchangeEncryption(ARPPKey key) {
        m_key = key;
    }

    public byte[] encrypt(byte[] data) throws AREncryptionException {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) throws AREncryptionException {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) throws AREncryptionException {
        CryptoProviderRegistry registry = CryptoProviderRegistry.getInstance();
        Object engine = null;
        try {
            engine = registry.borrowEngine("Enc", m_key);
            ((Cipher) engine).init(mode, m_key.getRsaKey());
            return applyCipherOrMac(engine, data);
        } catch (GeneralSecurityException e) {
            throw new AREncryptionException(e, 9005);
        } finally {
            registry.releaseEngine(m_key, engine);
        }
    }

    /**
     * Makes a new key pair for a server's half of the exchange. The private key's getKey() is the
     * text form of the public key that the server publishes.
     *
     * @param keyBits        modulus length
     * @param algorithmParam padding, as for ARPPKey.setAlgorithmParam
     */
    public static RsaPrivateKey createServerKey(int keyBits, int algorithmParam) throws AREncryptionException {
        KeyPair pair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keyBits);
            pair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new AREncryptionException(e, 9006);
        }
        BigInteger modulus = ((RSAPublicKey) pair.getPublic()).getModulus();
        RsaPrivateKey key = new RsaPrivateKey();
        key.setKey((modulus.toString(16) + ":" + ((RSAPublicKey) pair.getPublic()).getPublicExponent().toString(16)).getBytes());
        key.setModulus(modulus);
        key.setPrivateExponent(((RSAPrivateKey) pair.getPrivate()).getPrivateExponent());
        key.setAlgorithmParam(algorithmParam);
        return key;
    }
}
