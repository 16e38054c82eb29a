package com.zaldetra.arsys.arencrypt;

/**
 * Provider names, FIPS 140 settings and the algorithm tables of the encryption classes.
 */
final class ARCryptoConstants {

    static final int NON_FIPS140_MODE = 0;
    static final int FIPS140_MODE = 1;
    /** The mode JsafeFipsMode last set. */
    static int currentFipsMode = NON_FIPS140_MODE;

    /** FIPS 140 mode needs a FIPS provider, which this library does not ship. */
    static final boolean FIPS_ENABLED = false;

    /** The default JCE provider and the FIPS 140 provider. */
    static final String[] PROVIDER_NAMES = {"SunJCE", "JsafeJCE"};
    static final int FIPS_PROVIDER_INDEX = 1;

    /** Data encryption algorithm ids that FIPS 140 mode allows. */
    static final int[] FIPS_ALGORITHM_IDS = {8, 9};

    /** Data encryption algorithms by id: cipher and key length in bits. All run in CBC mode. */
    static final int[] DATA_ALGORITHM_IDS = {1, 2, 3, 6, 7, 8, 9};
    static final String[] DATA_ALGORITHMS = {"DES", "DESede", "AES", "AES", "AES", "AES", "AES"};
    static final int[] DATA_KEY_LENGTHS = {56, 168, 128, 192, 256, 128, 256};

    /** Public key ciphers by algorithm parameter 1, 2, ... */
    static final String[] RSA_TRANSFORMATIONS = {"RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"};

    private ARCryptoConstants() {
    }
}
