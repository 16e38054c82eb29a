/*
 * Holds an RSA key of the key exchange, parsed from its text form "modulusHex:exponentHex". A
 * subclass names itself in setKeyID, which the constructor calls, and turns modulus and exponent
 * into a JCE key in getRsaKey, caching it in encKey. setKey keeps the text and clears that cache,
 * and setAlgorithmParam picks the padding transformation. Equality and hash use the key id, the
 * text and the transformation.
 */
package com.zaldetra.arsys.arencrypt;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;

import org.apache.log4j.Logger;

/**
 * An RSA key of the key exchange. Its text form, as a server publishes it, is the modulus and the
 * public exponent in hex, separated by a colon.
 */
public abstract class ARPPKey extends AREncKeyBase {

    private static Logger logger = Logger.getLogger(ARPPKey.class);

    protected Key encKey;
    protected String keyID;
    protected boolean debug = logger.isDebugEnabled();

    private String m_keyText;
    private BigInteger m_bigModulus;
    private BigInteger m_bigExponent;

    protected ARPPKey() {
        m_transformation = ARCryptoConstants.RSA_TRANSFORMATIONS[0];
        setKeyID();
    }

    /** Sets the key from its text form. */
    public void setKey(byte[] key) throws AREncryptionException {
        // Surrounding whitespace is trimmed, so the kept text and the equality check ignore it.
        String arKey = new String(key, StandardCharsets.US_ASCII).trim();
        try {
            // Text without a colon or with non-hex digits throws a RuntimeException here, which
            // becomes error 9006; the stored text is only replaced once both parts parse.
            setBigModulus(arKey);
            setBigExponent(arKey);
        } catch (RuntimeException e) {
            throw new AREncryptionException(e, 9006);
        }
        m_keyText = arKey;
        // Drops the JCE key built from the previous values, so getRsaKey builds a new one.
        encKey = null;
    }

    /** The text form this key was set from. */
    public byte[] getKey() {
        return m_keyText == null ? null : m_keyText.getBytes(StandardCharsets.US_ASCII);
    }

    /** Chooses the padding: parameter 1 PKCS#1, 2 OAEP. */
    public void setAlgorithmParam(int param) throws AREncryptionException {
        // Parameter 2 picks entry 1 (OAEP); 0 or 3 gives error 9011.
        if (param < 1 || param > ARCryptoConstants.RSA_TRANSFORMATIONS.length) {
            throw new AREncryptionException(9011, "public key algorithm " + param);
        }
        m_transformation = ARCryptoConstants.RSA_TRANSFORMATIONS[param - 1];
    }

    protected void setBigModulus(String arKey) {
        // For "a1:10001" the modulus is 0xa1 = 161 and the exponent is 0x10001 = 65537.
        m_bigModulus = new BigInteger(arKey.substring(0, arKey.indexOf(':')), 16);
    }

    protected void setBigExponent(String arKey) {
        m_bigExponent = new BigInteger(arKey.substring(arKey.indexOf(':') + 1), 16);
    }

    protected BigInteger getBigModulus() {
        return m_bigModulus;
    }

    protected BigInteger getBigExponent() {
        return m_bigExponent;
    }

    protected String getKeyFactoryAlgorithm() {
        return "RSA";
    }

    /** The JCE key, made from modulus and exponent. */
    protected abstract Key getRsaKey() throws AREncryptionException;

    protected abstract void setKeyID();

    @Override
    public String toString() {
        return new StringBuilder().append(keyID).append(' ').append(m_transformation).toString();
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal keys hash alike; the cached encKey takes
        // no part.
        return new HashCodeBuilder(17, 37).append(keyID).append(m_keyText).append(m_transformation).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ARPPKey)) {
            return false;
        }
        ARPPKey rhs = (ARPPKey) obj;
        return new EqualsBuilder().append(keyID, rhs.keyID).append(m_keyText, rhs.m_keyText)
                .append(m_transformation, rhs.m_transformation).isEquals();
    }
}
