package com.zaldetra.arsys.arencrypt;

import com.zaldetra.arsys.utils.ARCommonConfig;

import org.apache.log4j.Logger;

public class PasswordReserveFieldEncryption extends PasswordEncryption
{

    /**
     * Key tried when decryption with the data key fails
     */
    private ARDataKey defaultKey;

    private ARDataKey fallbackKey;

    @SuppressWarnings({"NonConstantLogger"})
    private static Logger logger = Logger.getLogger(PasswordReserveFieldEncryption.class);

    @Override
    protected boolean isLogBytesDebugEnabled()
    {
        return ARCommonConfig.getInstance().getLogBytes() && logger.isDebugEnabled();
    }

    /**
     * Constructor
     *
     * @param enableDebug - if debugging is enabled
     */
    public PasswordReserveFieldEncryption(boolean enableDebug)
    {
        super(enableDebug);
        //data key of this field, then the default key; the fallback key is created on demand
        createArDataKey(4);
        createDefaultKey(0);
    }

    protected void createDefaultKey(int keyType)
    {
        defaultKey = new ARDataKey();
        defaultKey.setKeyAlgorithm("DES");
        defaultKey.setKeyCategory("Enc");
        defaultKey.setTransformation("DES/CBC/PKCS5Padding");
        defaultKey.setKeyLength(56);
        boolean deleteWhenUnused = true;
        defaultKey.setKeyName(ARKeyMask.createMaskName(0, ARKeyMask.KeyMaskType.M, deleteWhenUnused));
        defaultKey.setDeleteWhenUnused(deleteWhenUnused);
        defaultKey.setKeyType(keyType);
    }
    
    protected void createFallbackKey(int keyType)
    {
        fallbackKey = new ARDataKey();
        fallbackKey.setKeyAlgorithm("DES");
        fallbackKey.setKeyCategory("Enc");
        fallbackKey.setTransformation("DES/CBC/PKCS5Padding");
        fallbackKey.setKeyLength(56);
        boolean deleteWhenUnused = true;
        fallbackKey.setKeyName(ARKeyMask.createMaskName(0, ARKeyMask.KeyMaskType.M, deleteWhenUnused));
        fallbackKey.setDeleteWhenUnused(deleteWhenUnused);
        fallbackKey.setKeyType(keyType);
    }

    @Override
    public byte[] decryptPasswordEx(byte[] passwordBytes) throws AREncryptionException
    {
        byte[] decryptedBytes = null;
        // Try with the data key first
        try
        {
            decryptedBytes = decryptPasswordEx(getArDataKey(), passwordBytes);
        } catch (AREncryptionException e)
        {
            try
            {
                // Then the default key
                decryptedBytes = decryptPasswordEx(getDefaultKey(), passwordBytes);
            } catch (AREncryptionException e2)
            {
                // Finally the fallback key
                decryptedBytes = decryptPasswordEx(getLazyFallbackKey(), passwordBytes);
            }
        }
        return decryptedBytes;
    }

    public boolean isEncryptionNeededField(int fieldID)
    {
        boolean isReservePasswordField = false;

        if (fieldID == 123)
        {
            isReservePasswordField = true;
        }

        return isReservePasswordField;
    }

    /**
     * The method tells if the bytes are already encrypted, that is if the buffer is 120 bytes long.
     *
     * @param data passed in buffer
     * @return true if it is already encrypted
     */

    public boolean isEncryptedPasswordBytes(byte[] data)
    {
        boolean isEncrypted = false;

        if (data != null)
        {
            int len = data.length;
            if (len == 120)
            {
                isEncrypted = true;
            }
        }

        return isEncrypted;
    }

    protected ARDataKey getDefaultKey()
    {
        return defaultKey;
    }

    private ARDataKey getLazyFallbackKey()
    {
        if (fallbackKey == null)
        {
            createFallbackKey(3);
        }
        return this.fallbackKey;
    }

}
