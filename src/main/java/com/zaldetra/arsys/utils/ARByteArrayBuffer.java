package com.zaldetra.arsys.utils;

/**
 * Holder through which a method hands back a byte array it creates.
 */
public class ARByteArrayBuffer {

    private byte[] m_buffer;

    public byte[] getBuffer() {
        return m_buffer;
    }

    public void setBuffer(byte[] buffer) {
        m_buffer = buffer;
    }
}
