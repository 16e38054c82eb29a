/*
 * Runs the final doFinal step of an engine over a whole byte array, accepting only a Cipher or a
 * Mac, and turns every failure into an AREncryptionException.
 */
package com.zaldetra.arsys.arencrypt;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * It wraps up the final step of Cipher and Mac engines on byte arrays
 *
 */

 abstract class CryptoOperation
{
    protected byte[] applyCipherOrMac(Object engine, byte[] dataInBytes) throws AREncryptionException
    {
        byte[] digested = new byte[0];
        try
        {
            if (engine instanceof Cipher)
            {
                digested = ((Cipher) engine).doFinal(dataInBytes);
            }
            else if (engine instanceof Mac)
            {
                digested = ((Mac) engine).doFinal(dataInBytes); 
            }
            else
            {
                // Any other engine type, null included, is rejected with code 9007 before any
                // bytes are processed.
                throw new AREncryptionException(9007);
            }
        } catch (Exception e)
        {
            // The catch also sees the exception thrown just above; rethrowing it as is keeps its
            // own code instead of wrapping it with 9005.
            if (e instanceof AREncryptionException)
            {
                throw (AREncryptionException) e;
            } else
            {
                throw new AREncryptionException(e, 9005);
            }
        }
        return digested;
    }
}
