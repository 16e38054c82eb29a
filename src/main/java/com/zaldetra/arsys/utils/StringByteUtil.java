package com.zaldetra.arsys.utils;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Byte array helpers: joining, cutting, resizing, base64 and random bytes.
 */
public class StringByteUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private StringByteUtil() {
    }

    public static byte[] base64Encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encode(data);
    }

    public static byte[] base64Decode(byte[] data) {
        return data == null ? null : Base64.getDecoder().decode(data);
    }

    public static byte[] generateRandomBytes(int len) {
        byte[] bytes = new byte[len];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** Returns len bytes of src starting at offset. */
    public static byte[] getByteArrays(byte[] src, int offset, int len) {
        byte[] dest = new byte[len];
        System.arraycopy(src, offset, dest, 0, len);
        return dest;
    }

    /** Returns a copy of src cut or zero padded to newLen bytes. */
    public static byte[] resizeByteArray(byte[] src, int newLen) {
        byte[] dest = new byte[newLen];
        System.arraycopy(src, 0, dest, 0, Math.min(src.length, newLen));
        return dest;
    }

    public static byte[] concatenateByteArrays(byte[] a, byte[] b) {
        return concatenateByteArrays(a, b, new byte[0]);
    }

    public static byte[] concatenateByteArrays(byte[] a, byte[] b, byte[] c) {
        byte[] dest = new byte[a.length + b.length + c.length];
        System.arraycopy(a, 0, dest, 0, a.length);
        System.arraycopy(b, 0, dest, a.length, b.length);
        System.arraycopy(c, 0, dest, a.length + b.length, c.length);
        return dest;
    }

    /**
     * Capacity for a buffer that must hold at least required bytes: current, doubled until large
     * enough.
     */
    public static int getNewBufferCapacityForExpanding(int current, int required) {
        long cap = Math.max(current, 1);
        while (cap < required) {
            cap *= 2;
        }
        return (int) Math.min(cap, Integer.MAX_VALUE - 8);
    }

    /**
     * Returns buf, or a larger copy of it (same content and position) when fewer than len bytes
     * remain.
     */
    public static ByteBuffer checkAndExpandByteBufferCapacity(ByteBuffer buf, int len) {
        if (buf.remaining() >= len) {
            return buf;
        }
        int cap = getNewBufferCapacityForExpanding(buf.capacity(), buf.position() + len);
        ByteBuffer bigger = ByteBuffer.allocate(cap);
        buf.flip();
        bigger.put(buf);
        return bigger;
    }
}
