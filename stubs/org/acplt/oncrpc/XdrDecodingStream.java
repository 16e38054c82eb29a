// Stand-in replacement of the ONC RPC library org.acplt.oncrpc (only what this project calls).
package org.acplt.oncrpc;

import java.io.IOException;

/**
 * Reads XDR data items (RFC 4506), the counterpart of {@link XdrEncodingStream}.
 */
public abstract class XdrDecodingStream {
    /** Charset of strings; null means UTF-8. */
    private String characterEncoding;

    public abstract void beginDecoding() throws OncRpcException, IOException;

    public abstract void endDecoding() throws OncRpcException, IOException;

    public abstract int xdrDecodeInt() throws OncRpcException, IOException;

    /** Reads length bytes into value at offset and skips the padding behind them. */
    public abstract void xdrDecodeOpaque(byte[] value, int offset, int length) throws OncRpcException, IOException;

    public byte[] xdrDecodeOpaque(int length) throws OncRpcException, IOException {
        byte[] value = new byte[length];
        xdrDecodeOpaque(value, 0, length);
        return value;
    }

    public byte[] xdrDecodeDynamicOpaque() throws OncRpcException, IOException {
        return xdrDecodeOpaque(xdrDecodeInt());
    }

    public boolean xdrDecodeBoolean() throws OncRpcException, IOException {
        return xdrDecodeInt() != 0;
    }

    public long xdrDecodeLong() throws OncRpcException, IOException {
        long high = xdrDecodeInt();
        return (high << 32) | (xdrDecodeInt() & 0xffffffffL);
    }

    public float xdrDecodeFloat() throws OncRpcException, IOException {
        return Float.intBitsToFloat(xdrDecodeInt());
    }

    public double xdrDecodeDouble() throws OncRpcException, IOException {
        return Double.longBitsToDouble(xdrDecodeLong());
    }

    public String xdrDecodeString() throws OncRpcException, IOException {
        // With no encoding set, the library decodes with the platform's default charset, while
        // this stub always uses UTF-8; the two give different strings for non-ASCII bytes on a
        // platform whose default is not UTF-8.
        return new String(xdrDecodeDynamicOpaque(), characterEncoding == null ? "UTF-8" : characterEncoding);
    }

    public int[] xdrDecodeIntVector() throws OncRpcException, IOException {
        int length = xdrDecodeInt();
        int[] value = new int[length];
        for (int i = 0; i < length; i++) {
            value[i] = xdrDecodeInt();
        }
        return value;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }
}
