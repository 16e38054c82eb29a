// Stand-in replacement of the ONC RPC library org.acplt.oncrpc (only what this project calls).
package org.acplt.oncrpc;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Reads XDR records from a TCP socket with record marking (RFC 5531, section 11). fill() reads the
 * next piece of the record, at most a buffer full, to the start of the buffer; the high mark is
 * then the piece length minus 4.
 */
public class XdrTcpDecodingStream extends XdrDecodingStream {
    private final InputStream stream;
    private byte[] buffer;
    private int bufferIndex;
    private int bufferHighmark = -4;
    /** Bytes of the current fragment still in the socket. */
    private int fragmentLength;
    private boolean lastFragment;

    public XdrTcpDecodingStream(Socket socket, int bufferSize) throws IOException {
        this(socket, new byte[bufferSize < 1024 ? 1024 : (bufferSize + 3) & ~3]);
    }

    public XdrTcpDecodingStream(Socket socket, byte[] buffer) throws IOException {
        this.stream = socket.getInputStream();
        this.buffer = buffer;
    }

    /** Waits for the next record and reads its first piece. */
    @Override
    public void beginDecoding() throws OncRpcException, IOException {
        lastFragment = false;
        fragmentLength = 0;
        fill();
    }

    /** Skips what is left of the record. */
    @Override
    public void endDecoding() throws OncRpcException, IOException {
        while (!lastFragment || fragmentLength > 0) {
            if (fragmentLength == 0) {
                readFragmentHeader();
            } else {
                int n = Math.min(fragmentLength, buffer.length);
                readFully(n);
                fragmentLength -= n;
            }
        }
        bufferIndex = 0;
        bufferHighmark = -4;
    }

    /** Reads the next piece of the record; throws RPC_BUFFERUNDERFLOW past the record's end. */
    protected void fill() throws OncRpcException, IOException {
        while (fragmentLength == 0) {
            if (lastFragment) {
                throw new OncRpcException(OncRpcException.RPC_BUFFERUNDERFLOW, "no more data in the record");
            }
            readFragmentHeader();
        }
        int n = Math.min(fragmentLength, buffer.length);
        readFully(n);
        fragmentLength -= n;
        bufferIndex = 0;
        bufferHighmark = n - 4;
    }

    private void readFragmentHeader() throws IOException {
        readFully(4);
        int header = ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
        lastFragment = header < 0;
        fragmentLength = header & 0x7fffffff;
    }

    private void readFully(int length) throws IOException {
        int done = 0;
        while (done < length) {
            int n = stream.read(buffer, done, length - done);
            if (n < 0) {
                throw new EOFException("connection closed");
            }
            done += n;
        }
    }

    @Override
    public int xdrDecodeInt() throws OncRpcException, IOException {
        if (bufferIndex > bufferHighmark) {
            fill();
        }
        int i = bufferIndex;
        bufferIndex += 4;
        return ((buffer[i] & 0xff) << 24) | ((buffer[i + 1] & 0xff) << 16) | ((buffer[i + 2] & 0xff) << 8) | (buffer[i + 3] & 0xff);
    }

    @Override
    public void xdrDecodeOpaque(byte[] value, int offset, int length) throws OncRpcException, IOException {
        int padding = (4 - (length & 3)) & 3;
        while (length > 0) {
            if (bufferIndex >= bufferHighmark + 4) {
                fill();
            }
            int n = Math.min(bufferHighmark + 4 - bufferIndex, length);
            System.arraycopy(buffer, bufferIndex, value, offset, n);
            bufferIndex += n;
            offset += n;
            length -= n;
        }
        if (padding > 0 && bufferIndex >= bufferHighmark + 4) {
            fill();
        }
        bufferIndex += padding;
    }

    /** True once the header of the record's last fragment has been read. */
    public boolean isLastFragment() {
        return lastFragment;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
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
