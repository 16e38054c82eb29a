package com.zaldetra.arsys.arencrypt;

import com.zaldetra.arsys.utils.StringByteUtil;

import java.nio.charset.StandardCharsets;

/**
 * Names of the built-in keys and the derivation of key bytes from a name or from exchanged
 * secrets.
 */
public final class ARKeyMask {

    /** Kinds of built-in keys. */
    public enum KeyMaskType {
        M
    }

    private ARKeyMask() {
    }

    /** Name of built-in key number index of a type; a key deleted after use gets its own name. */
    public static String createMaskName(int index, KeyMaskType type, boolean deleteWhenUnused) {
        return type.name() + index + (deleteWhenUnused ? "-t" : "");
    }

    /** Bytes of the built-in key of this name and key type. */
    static byte[] getMaskedKey(String maskName, int keyType, int length) throws AREncryptionException {
        return deriveBytes(length, (maskName + ":" + keyType).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * length bytes from SHA-256 over a counter and the parts, one digest per 32 bytes.
     */
    static byte[] deriveBytes(int length, byte[]... parts) throws AREncryptionException {
        DigestHasher hasher = new DigestHasher();
        byte[] result = new byte[length];
        for (int done = 0, counter = 1; done < length; counter++) {
            byte[] input = {(byte) counter};
            for (byte[] part : parts) {
                input = StringByteUtil.concatenateByteArrays(input, part);
            }
            byte[] block = hasher.digestWithProvider(input, "SHA-256");
            int n = Math.min(block.length, length - done);
            System.arraycopy(block, 0, result, done, n);
            done += n;
        }
        return result;
    }
}
