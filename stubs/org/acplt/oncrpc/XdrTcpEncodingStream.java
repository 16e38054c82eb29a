// Stand-in replacement of the ONC RPC library org.acplt.oncrpc (only what this project calls).
package org.acplt.oncrpc;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes XDR records to a TCP socket with record marking (RFC 5531, section 11): the buffer's
 * first 4 bytes are kept for the fragment header, a full buffer goes out as one fragment and
 * endEncoding() sends the rest as the last fragment. The high mark is the last index at which a
 * 4-byte unit still fits.
 */
public class XdrTcpEncodingStream extends XdrEncodingStream {
    private final OutputStream stream;
    private byte[] buffer;
    private int bufferIndex;
    private int bufferHighmark;

    public XdrTcpEncodingStream(Socket socket, int bufferSize) throws IOException {
        this(socket, new byte[bufferSize < 1024 ? 1024 : (bufferSize + 3) & ~3]);
    }

    public XdrTcpEncodingStream(Socket socket, byte[] buffer) throws IOException {
        this.stream = socket.getOutputStream();
        setBuffer(buffer);
        bufferIndex = 4;
    }

    @Override
    public void beginEncoding() throws OncRpcException, IOException {
        bufferIndex = 4;
    }

    @Override
    public void endEncoding() throws OncRpcException, IOException {
        flush(true);
    }

    /** Sends the buffer up to the index as one fragment and starts the next one. */
    protected void flush(boolean lastFragment) throws OncRpcException, IOException {
        int length = bufferIndex - 4;
        int header = lastFragment ? (length | 0x80000000) : length;
        buffer[0] = (byte) (header >>> 24);
        buffer[1] = (byte) (header >>> 16);
        buffer[2] = (byte) (header >>> 8);
        buffer[3] = (byte) header;
        stream.write(buffer, 0, bufferIndex);
        stream.flush();
        bufferIndex = 4;
    }

    @Override
    public void xdrEncodeInt(int value) throws OncRpcException, IOException {
        if (bufferIndex > bufferHighmark) {
            flush(false);
        }
        buffer[bufferIndex++] = (byte) (value >>> 24);
        buffer[bufferIndex++] = (byte) (value >>> 16);
        buffer[bufferIndex++] = (byte) (value >>> 8);
        buffer[bufferIndex++] = (byte) value;
    }

    @Override
    public void xdrEncodeOpaque(byte[] value, int offset, int length) throws OncRpcException, IOException {
        int padding = (4 - (length & 3)) & 3;
        while (length > 0) {
            if (bufferIndex >= bufferHighmark + 4) {
                flush(false);
            }
            int n = Math.min(bufferHighmark + 4 - bufferIndex, length);
            System.arraycopy(value, offset, buffer, bufferIndex, n);
            bufferIndex += n;
            offset += n;
            length -= n;
        }
        if (bufferHighmark + 4 - bufferIndex < padding) {
            flush(false);
        }
        for (int i = 0; i < padding; i++) {
            buffer[bufferIndex++] = 0;
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /** Replaces the buffer; the index stays, the high mark follows the new length. */
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
        this.bufferHighmark = buffer.length - 4;
    }

    public int getBufferIndex() {
        return bufferIndex;
    }

    public void setBufferIndex(int bufferIndex) {
        this.bufferIndex = bufferIndex;
    }

    public int getBufferHighmark() {
        return bufferHighmark;
    }

    public void setBufferHighmark(int bufferHighmark) {
        this.bufferHighmark = bufferHighmark;
    }
}
