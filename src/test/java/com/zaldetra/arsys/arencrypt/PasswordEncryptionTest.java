/*
 * Covers three password paths. A one-way hash from PasswordFieldEncryption can be validated but
 * not decrypted. PasswordReserveFieldEncryption encrypts reversibly, and its own default key works
 * explicitly or implicitly. Ciphertext made under an unrelated data key is refused with error
 * 9005.
 */
package com.zaldetra.arsys.arencrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PasswordEncryptionTest {

    @Test
    public void formPasswordHashValidatesOnlyTheRightPassword() throws AREncryptionException {
        PasswordFieldEncryption enc = new PasswordFieldEncryption(false);
        byte[] hash = enc.hashPassword("s3cret".getBytes());
        assertTrue(enc.isEncryptedPasswordBytes(hash));
        assertTrue(enc.validatePassword("s3cret".getBytes(), hash));
        // A prefix of the right password must fail, so validation compares the whole input against
        // the hash.
        assertFalse(enc.validatePassword("s3cre".getBytes(), hash));
    }

    @Test
    public void reservePasswordRoundTripsAndFallsBackToTheDefaultKey() throws AREncryptionException {
        PasswordReserveFieldEncryption enc = new PasswordReserveFieldEncryption(false);
        byte[] encrypted = enc.encryptPasswordEx("s3cret".getBytes());
        // For this six-byte password the encrypted form is 120 bytes long.
        assertEquals(120, encrypted.length);
        assertTrue(enc.isEncryptedPasswordBytes(encrypted));
        assertEquals("s3cret", new String(enc.decryptPasswordEx(encrypted)));

        // Data encrypted with the default key passed in explicitly must decrypt through the
        // overload that takes no key.
        byte[] withDefaultKey = enc.encryptPasswordEx(enc.getDefaultKey(), "other".getBytes());
        assertArrayEquals("other".getBytes(), enc.decryptPasswordEx(withDefaultKey));
    }

    @Test
    public void reservePasswordOfAnotherKeyIsRefused() throws AREncryptionException {
        PasswordEncryption other = new PasswordEncryption(false);
        // A separate PasswordEncryption with its own newly created data key makes ciphertext that
        // the reserve encryptor holds no key for.
        other.createArDataKey(9);
        byte[] encrypted = other.encryptPasswordEx("s3cret".getBytes());
        try {
            new PasswordReserveFieldEncryption(false).decryptPasswordEx(encrypted);
            fail("decrypted with none of its keys");
        } catch (AREncryptionException e) {
            assertEquals(9005, e.getErrorNum());
        }
    }
}
