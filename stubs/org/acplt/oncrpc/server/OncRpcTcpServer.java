// Stand-in replacement of the ONC RPC library org.acplt.oncrpc (only what this project calls).
package org.acplt.oncrpc.server;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrTcpDecodingStream;
import org.acplt.oncrpc.XdrTcpEncodingStream;
import org.apache.log4j.Logger;

/**
 * ONC RPC over TCP, server side (RFC 5531): one thread per connection reads each CALL header,
 * hands the call to the dispatcher and answers with an accepted REPLY (AUTH_NONE verifier)
 * followed by the result.
 */
public class OncRpcTcpServer {
    private static Logger log = Logger.getLogger(OncRpcTcpServer.class);
    private final ServerSocket serverSocket;
    private final OncRpcDispatchable dispatcher;
    private final int bufferSize;

    /** A port of 0 takes a free one, see getPort(). */
    public OncRpcTcpServer(OncRpcDispatchable dispatcher, InetAddress bindAddress, int port, int bufferSize)
            throws IOException {
        this.dispatcher = dispatcher;
        this.bufferSize = bufferSize;
        this.serverSocket = new ServerSocket(port, 50, bindAddress);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts connections on a daemon thread until close(). */
    public void start() {
        Thread acceptor = new Thread(this::acceptConnections, "oncrpc-tcp-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptConnections() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread connection = new Thread(() -> serve(socket), "oncrpc-tcp-" + socket.getPort());
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log.warn("accept failed", e);
                }
            }
        }
    }

    protected XdrTcpDecodingStream newDecodingStream(Socket socket) throws IOException {
        return new XdrTcpDecodingStream(socket, bufferSize);
    }

    protected XdrTcpEncodingStream newEncodingStream(Socket socket) throws IOException {
        return new XdrTcpEncodingStream(socket, bufferSize);
    }

    /** Writes the result behind the reply header. */
    protected void encodeResult(XdrTcpEncodingStream out, XdrAble result) throws OncRpcException, IOException {
        result.xdrEncode(out);
    }

    /** Serves the calls of one connection until the client closes it. */
    protected void serve(Socket socket) {
        try (Socket s = socket) {
            XdrTcpDecodingStream in = newDecodingStream(s);
            XdrTcpEncodingStream out = newEncodingStream(s);
            while (true) {
                in.beginDecoding();
                int xid = in.xdrDecodeInt();
                // A message that is not a version 2 call drops the whole connection without any
                // reply in this stub, unlike RFC 5531, which answers a wrong RPC version with a
                // MSG_DENIED reply giving RPC_MISMATCH.
                if (in.xdrDecodeInt() != 0 || in.xdrDecodeInt() != 2) {
                    throw new OncRpcException(OncRpcException.RPC_WRONGMESSAGE, "not an RPC version 2 call");
                }
                int program = in.xdrDecodeInt();
                int version = in.xdrDecodeInt();
                int procedure = in.xdrDecodeInt();
                for (int i = 0; i < 2; i++) { // credentials and verifier are not checked
                    in.xdrDecodeInt();
                    in.xdrDecodeDynamicOpaque();
                }
                XdrAble result = null;
                int acceptStat = 0;
                try {
                    result = dispatcher.dispatchOncRpcCall(program, version, procedure, in, out);
                } catch (OncRpcException e) {
                    acceptStat = toAcceptStat(e.getReason());
                    log.debug("call " + program + "/" + version + "/" + procedure + " refused: " + e.getMessage());
                }
                in.endDecoding();
                out.beginEncoding();
                out.xdrEncodeInt(xid);
                out.xdrEncodeInt(1); // REPLY
                out.xdrEncodeInt(0); // MSG_ACCEPTED
                out.xdrEncodeInt(0); // AUTH_NONE verifier
                out.xdrEncodeInt(0);
                out.xdrEncodeInt(acceptStat);
                if (acceptStat == 0 && result != null) {
                    encodeResult(out, result);
                }
                out.endEncoding();
            }
        } catch (EOFException e) {
            log.debug("connection closed by the client");
        } catch (IOException | OncRpcException e) {
            log.warn("connection dropped", e);
        }
    }

    private static int toAcceptStat(int reason) {
        switch (reason) {
        case OncRpcException.RPC_PROGUNAVAIL:
            return 1;
        case OncRpcException.RPC_PROCUNAVAIL:
            return 3;
        case OncRpcException.RPC_CANTDECODEARGS:
            return 4;
        default:
            return 5;
        }
    }
}
