// Stand-in replacement of the ONC RPC library org.acplt.oncrpc (only what this project calls).
package org.acplt.oncrpc;

import java.io.IOException;

/**
 * Writes XDR data items (RFC 4506): big-endian 4-byte units, opaque data padded to 4 bytes.
 */
public abstract class XdrEncodingStream {
    /** Charset of strings; null means UTF-8. */
    private String characterEncoding;

    public abstract void beginEncoding() throws OncRpcException, IOException;

    public abstract void endEncoding() throws OncRpcException, IOException;

    public abstract void xdrEncodeInt(int value) throws OncRpcException, IOException;

    /** Writes length bytes of value from offset, followed by zero padding to a multiple of 4. */
    public abstract void xdrEncodeOpaque(byte[] value, int offset, int length) throws OncRpcException, IOException;

    public void xdrEncodeOpaque(byte[] value) throws OncRpcException, IOException {
        xdrEncodeOpaque(value, 0, value.length);
    }

    public void xdrEncodeDynamicOpaque(byte[] value) throws OncRpcException, IOException {
        xdrEncodeInt(value.length);
        xdrEncodeOpaque(value, 0, value.length);
    }

    public void xdrEncodeBoolean(boolean value) throws OncRpcException, IOException {
        xdrEncodeInt(value ? 1 : 0);
    }

    public void xdrEncodeLong(long value) throws OncRpcException, IOException {
        xdrEncodeInt((int) (value >>> 32));
        xdrEncodeInt((int) value);
    }

    public void xdrEncodeFloat(float value) throws OncRpcException, IOException {
        xdrEncodeInt(Float.floatToIntBits(value));
    }

    public void xdrEncodeDouble(double value) throws OncRpcException, IOException {
        xdrEncodeLong(Double.doubleToLongBits(value));
    }

    public void xdrEncodeString(String value) throws OncRpcException, IOException {
        xdrEncodeDynamicOpaque(value.getBytes(characterEncoding == null ? "UTF-8" : characterEncoding));
    }

    /** Writes the length, then the ints. */
    public void xdrEncodeIntVector(int[] value) throws OncRpcException, IOException {
        xdrEncodeInt(value.length);
        for (int v : value) {
            xdrEncodeInt(v);
        }
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }
}
