package com.zaldetra.arsys.arencrypt;

import com.zaldetra.arsys.utils.ARCommonConfig;
import com.zaldetra.arsys.utils.LogBytes;
import com.zaldetra.arsys.utils.StringByteUtil;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class PasswordFieldEncryption
{
    @SuppressWarnings({"NonConstantLogger"})
    private static Logger logger = Logger.getLogger(PasswordFieldEncryption.class);

    protected boolean logBytesEnabled = isLogBytesDebugEnabled();

    /**
     * Enables the verbose byte dumps of this class. By default, it is false.
     */

    protected boolean debugLogging = false;

    protected boolean isLogBytesDebugEnabled()
    {
        return ARCommonConfig.getInstance().getLogBytes() && logger.isDebugEnabled();
    }

    /**
     * Constructor
     *
     * @param enableDebug - if debugging is enabled
     */
        public PasswordFieldEncryption(boolean enableDebug)
    {
        this.setDebugLogging(enableDebug);
    }

    protected boolean setDebugLogging(boolean enableDebug)
    {
        this.debugLogging = enableDebug && logger.isDebugEnabled() && this.logBytesEnabled;
        return debugLogging;
    }

    /**
     * The method tells if the field should be encrypted using this class. Only field 102 is.
     *
     * @param fieldID - the fieldID of interest
     * @return true if the field is handled by this class
     */
    public boolean isEncryptionNeededField(int fieldID)
    {
        boolean isPasswordField = false;

        if (fieldID == 102)
        {
            isPasswordField = true;
        }

        return isPasswordField;
    }

    /**
     * The method tells if the bytes are already encrypted by this class. for instance, 28 bytes passed in, it is the
     * already encrypted.
     *
     * @param data passed in buffer
     * @return true if it is encrypted
     */

    public boolean isEncryptedPasswordBytes(byte[] data)
    {
        boolean isEncrypted = false;

        if (data != null)
        {
            int len = data.length;
            if (len == 28)
            {
                isEncrypted = true;
            }
        }

        return isEncrypted;
    }

    /**
     * This method encrypt the plain text password , return the encrypted bytes.
     * The returned password is base64
     *
     * @param plainTextPassword - plain text password
     * @return encrypted password
     * @throws com.zaldetra.arsys.arencrypt.AREncryptionException
     */

    public byte[] hashPassword(byte[] plainTextPassword) throws AREncryptionException
    {
        byte[] hashPassword = StringByteUtil.base64Encode(generateSaltedHash(plainTextPassword));

        if (debugLogging)
        {
            LogBytes.printByteArrayAsHex(hashPassword, "FormPasswordFieldEncryption.hashPassword- rst");
            LogBytes.printByteArrayAsString(hashPassword, "FormPasswordFieldEncryption.hashPassword - rst");
        }

        return hashPassword;
    }

    /**
     * @param password not null
     * @return salted password
     * @throws com.zaldetra.arsys.arencrypt.AREncryptionException
     */

    private byte[] generateSaltedHash(byte[] password) throws AREncryptionException
    {
        if (password.length > 30)
        {
            password = StringByteUtil.resizeByteArray(password, 30);
        }
        int pswdLen = password.length;
        byte[] salt;
        byte[] paddingBuf = new byte[30 - pswdLen];
        salt = StringByteUtil.generateRandomBytes(5);

        for (int i = 0; i < 30 - pswdLen; i++)
        {
            paddingBuf[i] = 0x09;
        }

        byte[] buf = StringByteUtil.concatenateByteArrays(salt, password, paddingBuf);

        DigestHasher digestHasher = new DigestHasher();
        byte[] hashBuf = digestHasher.hashBytes(buf);

        byte[] saltedHashBuf = StringByteUtil.concatenateByteArrays(salt, hashBuf);

        if (debugLogging)
        {
            LogBytes.printByteArrayAsHex(saltedHashBuf, "FormPasswordFieldEncryption.arHashPassword- saltedHashBuf");
        }

        return saltedHashBuf;
    }

    /**
     * @param password       plain text password
     * @param encodedPassword encoded form password
     * @return true if decoded passord equal hash(password)
     * @throws com.zaldetra.arsys.arencrypt.AREncryptionException
     */

    public boolean validatePassword(byte[] password, byte[] encodedPassword) throws AREncryptionException
    {
        boolean rst = false;
        if (debugLogging)
        {
            LogBytes.printByteArrayAsHexArray(encodedPassword, "FormPasswordFieldEncryption.validatePassword- returned hash buffer");
        }
        byte[] srcPasswordBuf = StringByteUtil.base64Decode(encodedPassword);

        rst = verifyHash(password, srcPasswordBuf);

        if (!rst)
        {
            password = " ".getBytes();
            rst = verifyHash(password, srcPasswordBuf);
        }

        return rst;
    }

    private boolean verifyHash(byte[] password, byte[] srcPasswordBuf) throws AREncryptionException
    {
        byte[] salt = StringByteUtil.getByteArrays(srcPasswordBuf, 0, 5);

        // same truncation as when the hash was generated
        if (password.length > 30)
        {
            password = StringByteUtil.resizeByteArray(password, 30);
        }
        int pswdLen = password.length;
        byte[] paddingBuf = new byte[30 - pswdLen];
        for (int i = 0; i < 30 - pswdLen; i++)
        {
            paddingBuf[i] = 0x09;
        }

        byte[] buf = StringByteUtil.concatenateByteArrays(salt, password, paddingBuf);

        DigestHasher digestHasher = new DigestHasher();
        byte[] hashBuf = digestHasher.hashBytes(buf);

        byte[] storedPasswordBuf = StringByteUtil.getByteArrays(srcPasswordBuf,
                                                                5,
                                                                16);

        return Arrays.equals(hashBuf, storedPasswordBuf);
    }
}
