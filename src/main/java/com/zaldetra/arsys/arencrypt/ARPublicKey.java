/*
 * Builds the server's RSA public key from the parsed modulus and exponent on first use and keeps
 * it until setKey clears the cache.
 */
package com.zaldetra.arsys.arencrypt;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

/**
 * The server's public key, with which the client encrypts the pre-master key.
 */
public class ARPublicKey extends ARPPKey {

    @Override
    protected Key getRsaKey() throws AREncryptionException {
        if (encKey == null) {
            try {
                // A named provider while FIPS 140 mode is on, otherwise the JCE's default.
                String provider = getJceProvider();
                KeyFactory factory = provider == null ? KeyFactory.getInstance(getKeyFactoryAlgorithm())
                        : KeyFactory.getInstance(getKeyFactoryAlgorithm(), provider);
                encKey = factory.generatePublic(new RSAPublicKeySpec(getBigModulus(), getBigExponent()));
            } catch (Exception e) {
                throw new AREncryptionException(e, 9006);
            }
        }
        return encKey;
    }

    @Override
    protected void setKeyID() {
        keyID = "PubKey";
    }
}
