package com.zaldetra.arsys.apitransport.arxdrenc;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * XDR encoding of an int or an opaque byte array into a byte array of its own, and back.
 */
public class ArXdrUnXdrBufferStream {

    private ArXdrUnXdrBufferStream() {
    }

    /** The int as 4 big-endian bytes. */
    public static byte[] xdrInt(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /** Variable-length opaque data: the length, the bytes, then zeros up to a multiple of 4. */
    public static byte[] xdrBytes(byte[] bytes) {
        int len = bytes == null ? 0 : bytes.length;
        ByteBuffer buf = ByteBuffer.allocate(4 + (len + 3) / 4 * 4);
        buf.putInt(len);
        if (len > 0) {
            buf.put(bytes);
        }
        return buf.array();
    }

    public static int unXdrInt(byte[] xdr) throws IOException {
        try {
            return ByteBuffer.wrap(xdr).getInt();
        } catch (BufferUnderflowException e) {
            throw new IOException("XDR int needs 4 bytes, got " + xdr.length);
        }
    }

    public static byte[] unXdrBytes(byte[] xdr) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(xdr);
        try {
            int len = buf.getInt();
            if (len < 0 || len > buf.remaining()) {
                throw new IOException("XDR opaque length " + len + " exceeds the " + buf.remaining() + " bytes left");
            }
            byte[] bytes = new byte[len];
            buf.get(bytes);
            return bytes;
        } catch (BufferUnderflowException e) {
            throw new IOException("XDR opaque data needs a 4 byte length, got " + xdr.length);
        }
    }
}
