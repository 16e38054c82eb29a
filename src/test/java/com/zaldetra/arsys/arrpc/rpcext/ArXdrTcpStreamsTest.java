/*
 * Exercises the XDR TCP streams and the RPC client over loopback sockets. The first test joins an
 * encoding stream, whose arEncAfterXdrEncoding hook masks bytes and adds a 4-byte trailer, to a
 * decoding stream, whose arEncBeforeUnXdrDecoding hook undoes that. It checks that values written
 * after the parameter marker survive when they exceed the 1024-byte buffer. The second test calls
 * an OncRpcTcpServer dispatcher through ArOncRpcTcpClient and expects an unknown procedure to be
 * refused.
 */
package com.zaldetra.arsys.arrpc.rpcext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;
import org.acplt.oncrpc.server.OncRpcTcpServer;
import org.junit.Test;

public class ArXdrTcpStreamsTest {

    /** One string in both directions. */
    static class Text implements XdrAble {
        String value;

        public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
            xdr.xdrEncodeString(value);
        }

        public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            value = xdr.xdrDecodeString();
        }
    }

    /**
     * Parameters larger than the 1024-byte buffer reach the processing hooks whole on both sides
     * (here a byte mask plus a 4-byte trailer), with the flex buffer switch off and on.
     */
    @Test
    public void processedRecordLargerThanBufferRoundTrips() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // 3001 bytes exceeds the 1024-byte buffer and is not a multiple of 4, so opaque padding is
        // exercised too; byte values wrap every 256.
        byte[] blob = new byte[3001];
        for (int i = 0; i < blob.length; i++) {
            blob[i] = (byte) i;
        }
        // Each flex setting runs on a fresh socket pair from the try-with-resources block, so no
        // leftover bytes carry over.
        for (boolean flex : new boolean[] {false, true}) {
            // The listener's backlog of 1 holds the sender's connection until accept returns the
            // receiving end.
            try (ServerSocket listener = new ServerSocket(0, 1, loopback);
                    Socket sender = new Socket(loopback, listener.getLocalPort());
                    Socket receiver = listener.accept()) {
                ArFlexXdrTcpEncodingStream out = new ArFlexXdrTcpEncodingStream(sender, 1024) {
                    @Override
                    protected byte[] arEncAfterXdrEncoding(byte[] buf) {
                        // The mask is XOR with 0x5a, and the 4 extra bytes stay zero, so the hook
                        // changes the record length, which the decoder must reverse.
                        byte[] masked = new byte[buf.length + 4];
                        for (int i = 0; i < buf.length; i++) {
                            masked[i] = (byte) (buf[i] ^ 0x5a);
                        }
                        return masked;
                    }
                };
                out.setUseFlexXdrStreamBuffer(flex);
                out.beginEncoding();
                out.xdrEncodeInt(77);
                // The int written before this marker is read on the other side before
                // arExcBeforeUnXdrDecodeParams, so the split point must match on both sides.
                out.arExcBeforeXdrEncodeParams();
                // A non-ASCII string checks that string encoding and decoding agree beyond plain
                // ASCII.
                out.xdrEncodeString("grüße");
                out.xdrEncodeDynamicOpaque(blob);
                // A negative value past the 32-bit range checks that both halves of the long are
                // kept.
                out.xdrEncodeLong(-5000000000L);
                out.xdrEncodeBoolean(true);
                out.endEncoding();

                ArXdrTcpDecodingStream in = new ArXdrTcpDecodingStream(receiver, 1024) {
                    @Override
                    protected byte[] arEncBeforeUnXdrDecoding(byte[] recBuf) {
                        // Dropping the last 4 bytes and XOR-ing with the same 0x5a restores the
                        // plain record, since XOR with one key undoes itself.
                        byte[] plain = new byte[recBuf.length - 4];
                        for (int i = 0; i < plain.length; i++) {
                            plain[i] = (byte) (recBuf[i] ^ 0x5a);
                        }
                        return plain;
                    }
                };
                in.beginDecoding();
                assertEquals(77, in.xdrDecodeInt());
                // Flags are reset before the parameter marker, in the same order a caller would
                // use.
                in.resetArFlags();
                in.arExcBeforeUnXdrDecodeParams(null);
                assertEquals("grüße", in.xdrDecodeString());
                assertArrayEquals(blob, in.xdrDecodeDynamicOpaque());
                assertEquals(-5000000000L, in.xdrDecodeLong());
                assertEquals(true, in.xdrDecodeBoolean());
                in.endDecoding();
            }
        }
    }

    /** A call through the client reaches the dispatcher; an unknown procedure is refused. */
    @Test
    public void callGetsResultAndRefusal() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Any procedure other than 4 throws RPC_PROCUNAVAIL; procedure 4 echoes the program and
        // version it received with the reversed input, so the result shows what the client sent.
        OncRpcTcpServer server = new OncRpcTcpServer((program, version, procedure, in, out) -> {
            if (procedure != 4) {
                throw new OncRpcException(OncRpcException.RPC_PROCUNAVAIL);
            }
            Text t = new Text();
            t.xdrDecode(in);
            t.value = program + "/" + version + ":" + new StringBuilder(t.value).reverse();
            return t;
        }, loopback, 0, 1024);
        server.start();
        // The client addresses program 390620, version 18, on the server's bound port.
        ArOncRpcTcpClient client = new ArOncRpcTcpClient(5, null, loopback, 390620, 18, server.getPort(), 1024);
        try {
            Text param = new Text();
            param.value = "abc";
            Text result = new Text();
            client.call(4, param, result);
            // "abc" comes back reversed as "cba", after "390620/18:" from the program and version.
            assertEquals("390620/18:cba", result.value);
            try {
                client.call(9, param, result);
                fail("procedure 9 is not served");
            } catch (OncRpcException e) {
                // The server-side refusal reaches the client as an OncRpcException with the same
                // reason code.
                assertEquals(OncRpcException.RPC_PROCUNAVAIL, e.getReason());
            }
        } finally {
            // The client is closed before the server.
            client.close();
            server.close();
        }
    }
}
