package com.zaldetra.arsys.arencrypt;

import java.security.MessageDigest;

/**
 * This class is used for a framework for the digest algs in ARSystem.
 */

class DigestHasher
{
    /**
     * the sha 1 algorithm selector
     */
    private ARDataKey sha1Key;

    /**
     * the md5 algorithm selector that can not be changed.
     */

    private final ARDataKey md5Key;

    /**
     * Default constructor
     */
    protected DigestHasher()
    {
        this.sha1Key = new ARDataKey("MD", "SHA1");
        this.md5Key = new ARDataKey("MD", "MD5");
    }

    /**
     * This is main place the digest performing. Everything else is just pre-process or post processing.
     *
     * @param key    key selecting the digest algorithm
     * @param data   data to be digested (hashed)
     * @param start  start position of byte array supposed to participate into digesting
     * @param length length of byte array supposed to participate into digesting
     * @return digested data
     * @throws com.zaldetra.arsys.arencrypt.AREncryptionException
     */
    protected byte[] digest(ARDataKey key, byte[] data, int start, int length) throws AREncryptionException
    {
        byte[] digestedData = new byte[0];
        MessageDigest message = null;

        try
        {
            // get the message digest instance given up key specification
            message = (MessageDigest) CryptoProviderRegistry.getInstance().
                    borrowEngine("MD", key);

            CryptoProviderRegistry.getInstance().initEngine(message, "MD", key);

            message.update(data, start, length);

            // digest the data
            digestedData = message.digest();

        }
        catch (Throwable e)
        {
            if (e instanceof AREncryptionException)
            {
                throw (AREncryptionException) e;
            } else
            {
                throw new AREncryptionException(e, 9007);
            }
        }
        finally
        {
            CryptoProviderRegistry.getInstance().releaseEngine(key, message);
        }

        return digestedData;
    }

    /**
     * <p/>
     * Digests with the SHA1 key, optionally switching its algorithm first.
     *
     * @param data        data to be digested
     * @param algorithmID -id of algorithm that performed digestion
     * @return digested data
     * @throws com.zaldetra.arsys.arencrypt.AREncryptionException
     */
    protected byte[] digestWithProvider(byte[] data, String algorithmID) throws AREncryptionException
    {
        if (algorithmID != null)
        {
            sha1Key.setAlgorithmId(algorithmID);
        }
        return digest(sha1Key, data, 0, data.length);
    }

    /**
     * <p/>
     * Wrapper method - will use the MD5 algorithm
     *
     * @param data data to be digested
     * @return digested data
     * @throws com.zaldetra.arsys.arencrypt.AREncryptionException
     */
    protected byte[] hashBytes(byte[] data) throws AREncryptionException
    {

        return hashRange(data, 0, data.length);
    }

    /**
     * <p/>
     * Wrapper method - will use the MD5 algorithm
     *
     * @param data   data to be digested
     * @param start  start position of byte array supposed to participate into digesting
     * @param length length of byte array supposed to participate into digesting
     * @return digested data
     * @throws com.zaldetra.arsys.arencrypt.AREncryptionException
     */
    protected byte[] hashRange(byte[] data, int start, int length) throws AREncryptionException
    {

        return digest(md5Key, data, start, length);
    }
}
