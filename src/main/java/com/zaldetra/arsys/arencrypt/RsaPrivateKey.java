/*
 * Holds the modulus and private exponent of an RSA private key and turns them into a JCE private
 * Key through a KeyFactory, using the provider named by getJceProvider when it is not null.
 * getBigExponent and getBigModulus return these two fields, so the key spec built in getRsaKey
 * comes from them.
 */
package com.zaldetra.arsys.arencrypt;

import com.zaldetra.arsys.utils.LogBytes;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;

public class RsaPrivateKey extends ARPPKey
{
    BigInteger privateExponent; //Private Exponent part 
    BigInteger modulus; //Modulus part

    @Override
    protected void setBigExponent(String arKey)
    {
        // Only delegates to the parent; it does not assign privateExponent, which
        // setPrivateExponent sets.
        super.setBigExponent(arKey);
    }

    /**
     * Sets private exponent
     * @param privateExponent
     */
    protected void setPrivateExponent(BigInteger privateExponent)
    {
        this.privateExponent = privateExponent;
    }

    @Override
    protected BigInteger getBigExponent()
    {
        return this.privateExponent;
    }

    @Override
    protected Key getRsaKey() throws AREncryptionException
    {
        // The spec is built from the current fields, so the modulus and private exponent must be
        // set before this call.
        RSAPrivateKeySpec privKeySpec = new RSAPrivateKeySpec(getBigModulus(), this.getBigExponent());

        try
        {
            String JCEProvider = getJceProvider();

            KeyFactory rsakeyFactory;
            if (JCEProvider != null)
            {
                rsakeyFactory = KeyFactory.getInstance(getKeyFactoryAlgorithm(), JCEProvider);
            } else
            {
                rsakeyFactory = KeyFactory.getInstance(getKeyFactoryAlgorithm());
            }
            // The generated key is stored in the inherited encKey field as well as returned, so
            // encKey holds the most recently built key.
            encKey = rsakeyFactory.generatePrivate(privKeySpec);
            
            if (debug)
            {
                LogBytes.printByteArrayAsHex(((RSAPrivateKey) encKey).getModulus().toByteArray(), "RSA private Modulus: \n");
                LogBytes.printByteArrayAsHex(((RSAPrivateKey) encKey).getPrivateExponent().toByteArray(), "RSA private Exponent: \n");
            }
        } catch (Exception e1)
        {
            // Any failure here, such as an unknown algorithm or provider name or a rejected key
            // spec, is wrapped with code 9006.
            throw new AREncryptionException(e1, 9006);
        }

        return this.encKey;
    }

    @Override
    protected BigInteger getBigModulus()
    {
        return modulus;
    }

    protected void setModulus(BigInteger modulus)
    {
        this.modulus = modulus;
    }

    @Override
    protected void setKeyID()
    {
        this.keyID = "PriKey";
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    @Override
    public int hashCode()
    {
        // Hash and equality both combine the parent's state with the exponent, modulus and keyID,
        // so the two stay consistent and keys match only when all of these agree.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()). //this appends info from parent class
                append(privateExponent).
                append(modulus).
                append(keyID).
                toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof RsaPrivateKey))
        {
            return false;
        }
        if (this == obj)
        {
            return true;
        }
        RsaPrivateKey rhs = (RsaPrivateKey) obj;
        return new EqualsBuilder().
                appendSuper(super.equals(obj)).
                append(privateExponent, rhs.privateExponent).
                append(modulus, rhs.modulus).
                append(keyID, rhs.keyID).
                isEquals();
    }
}
