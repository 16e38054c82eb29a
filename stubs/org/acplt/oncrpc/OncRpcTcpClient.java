// Stand-in replacement of the ONC RPC library org.acplt.oncrpc (only what this project calls).
package org.acplt.oncrpc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * ONC RPC client over one TCP connection (RFC 5531): each call sends a CALL record with AUTH_NONE
 * credentials and waits for the REPLY with the same xid. Subclasses pick the streams through
 * aNewXdrTcpDecodingStream/aNewXdrTcpEncodingStream and wrap the parameters and the result
 * through encodeParams/decodeResult.
 */
public class OncRpcTcpClient {
    private static final int DEFAULT_TIMEOUT = 30000;
    private static final int PMAP_PROGRAM = 100000;
    private static final int PMAP_PORT = 111;

    protected int program;
    protected int version;
    protected XdrTcpEncodingStream sendingXdr;
    protected XdrTcpDecodingStream receivingXdr;
    private final Socket socket;
    private int xid;

    public OncRpcTcpClient(InetAddress host, int program, int version) throws OncRpcException, IOException {
        this(host, program, version, 0);
    }

    /** A port of 0 is asked from the host's portmapper. */
    public OncRpcTcpClient(InetAddress host, int program, int version, int port) throws OncRpcException, IOException {
        this(host, program, version, port, 0);
    }

    public OncRpcTcpClient(InetAddress host, int program, int version, int port, int bufferSize)
            throws OncRpcException, IOException {
        this(host, program, version, port, bufferSize, DEFAULT_TIMEOUT);
    }

    /** The timeout (milliseconds, 0 for none) applies to connecting and to waiting for a reply. */
    public OncRpcTcpClient(InetAddress host, int program, int version, int port, int bufferSize, int timeout)
            throws OncRpcException, IOException {
        this.program = program;
        this.version = version;
        if (port == 0) {
            port = portmapperLookup(host, program, version, timeout);
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeout);
        socket.setSoTimeout(timeout);
        socket.setTcpNoDelay(true);
        xid = (int) System.currentTimeMillis();
        buildXdrStreams(null, bufferSize);
    }

    /** PMAPPROC_GETPORT (RFC 1833) for the program over TCP. */
    private static int portmapperLookup(InetAddress host, int program, int version, int timeout)
            throws OncRpcException, IOException {
        // The portmapper is asked over TCP here, where the library's client asks it over UDP; a
        // host whose portmapper answers only UDP fails at this step with the stub.
        OncRpcTcpClient portmapper = new OncRpcTcpClient(host, PMAP_PROGRAM, 2, PMAP_PORT, 0, timeout);
        IntList port = new IntList(new int[1]);
        try {
            portmapper.call(3, new IntList(new int[] {program, version, 6, 0}), port);
        } finally {
            portmapper.close();
        }
        if (port.values[0] == 0) {
            // The library throws OncRpcProgramNotRegisteredException here, a subclass with this
            // same reason; the stub throws a plain OncRpcException, so a catch of that subclass
            // never matches.
            throw new OncRpcException(OncRpcException.RPC_PROGNOTREGISTERED, "program " + program + " is not registered");
        }
        return port.values[0];
    }

    /** Creates both streams on the connection through the hooks. */
    protected void buildXdrStreams(Object callContext, int bufferSize) throws IOException {
        receivingXdr = aNewXdrTcpDecodingStream(callContext, socket, bufferSize);
        sendingXdr = aNewXdrTcpEncodingStream(callContext, socket, bufferSize);
    }

    protected XdrTcpDecodingStream aNewXdrTcpDecodingStream(Object callContext, Socket newsock, int bufSize)
            throws IOException {
        return new XdrTcpDecodingStream(newsock, bufSize);
    }

    protected XdrTcpEncodingStream aNewXdrTcpEncodingStream(Object callContext, Socket sink, int bufSize)
            throws IOException {
        return new XdrTcpEncodingStream(sink, bufSize);
    }

    public synchronized void call(int procedure, XdrAble params, XdrAble result) throws OncRpcException {
        int callXid = ++xid;
        try {
            sendingXdr.beginEncoding();
            sendingXdr.xdrEncodeInt(callXid);
            sendingXdr.xdrEncodeInt(0); // CALL
            sendingXdr.xdrEncodeInt(2); // RPC version
            sendingXdr.xdrEncodeInt(program);
            sendingXdr.xdrEncodeInt(version);
            sendingXdr.xdrEncodeInt(procedure);
            for (int i = 0; i < 4; i++) {
                sendingXdr.xdrEncodeInt(0); // AUTH_NONE credentials and verifier, empty bodies
            }
            encodeParams(params);
            sendingXdr.endEncoding();
        } catch (IOException e) {
            throw new OncRpcException(OncRpcException.RPC_CANTSEND, e.toString());
        }
        try {
            receivingXdr.beginDecoding();
            while (receivingXdr.xdrDecodeInt() != callXid) {
                // the reply to an earlier call that timed out
                receivingXdr.endDecoding();
                receivingXdr.beginDecoding();
            }
            try {
                decodeReplyHeader();
                decodeResult(result);
            } finally {
                receivingXdr.endDecoding();
            }
        } catch (SocketTimeoutException e) {
            // The library reports a timeout as OncRpcTimeoutException; here it is a plain
            // OncRpcException with reason RPC_TIMEDOUT, so callers must test getReason().
            throw new OncRpcException(OncRpcException.RPC_TIMEDOUT, e.toString());
        } catch (IOException e) {
            throw new OncRpcException(OncRpcException.RPC_CANTRECV, e.toString());
        }
    }

    /** Reads the reply header behind the xid; anything but MSG_ACCEPTED with SUCCESS throws. */
    private void decodeReplyHeader() throws OncRpcException, IOException {
        if (receivingXdr.xdrDecodeInt() != 1) {
            throw new OncRpcException(OncRpcException.RPC_WRONGMESSAGE, "not an RPC reply");
        }
        if (receivingXdr.xdrDecodeInt() != 0) { // MSG_DENIED
            if (receivingXdr.xdrDecodeInt() == 0) {
                throw new OncRpcException(OncRpcException.RPC_VERSMISMATCH, "RPC version mismatch");
            }
            throw new OncRpcException(OncRpcException.RPC_AUTHERROR, "authentication error " + receivingXdr.xdrDecodeInt());
        }
        receivingXdr.xdrDecodeInt(); // verifier flavor
        receivingXdr.xdrDecodeDynamicOpaque();
        switch (receivingXdr.xdrDecodeInt()) {
        case 0:
            return;
        case 1:
            throw new OncRpcException(OncRpcException.RPC_PROGUNAVAIL, "program " + program + " unavailable");
        case 2:
            throw new OncRpcException(OncRpcException.RPC_PROGVERSMISMATCH, "program version " + version
                    + " not served, only " + receivingXdr.xdrDecodeInt() + " to " + receivingXdr.xdrDecodeInt());
        case 3:
            throw new OncRpcException(OncRpcException.RPC_PROCUNAVAIL, "procedure unavailable");
        case 4:
            throw new OncRpcException(OncRpcException.RPC_CANTDECODEARGS, "server cannot decode the arguments");
        default:
            throw new OncRpcException(OncRpcException.RPC_SYSTEMERROR, "server system error");
        }
    }

    protected void encodeParams(XdrAble params) throws OncRpcException, IOException {
        params.xdrEncode(sendingXdr);
    }

    protected void decodeResult(XdrAble result) throws OncRpcException, IOException {
        result.xdrDecode(receivingXdr);
    }

    /** Milliseconds to wait for each later reply, 0 for ever. */
    public void setTimeout(int milliseconds) {
        try {
            socket.setSoTimeout(milliseconds);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() throws OncRpcException {
        try {
            socket.close();
        } catch (IOException e) {
            throw new OncRpcException(OncRpcException.RPC_FAILED, e.toString());
        }
    }

    /** A fixed number of ints, as the portmapper's GETPORT arguments and result. */
    private static final class IntList implements XdrAble {
        private final int[] values;

        IntList(int[] values) {
            this.values = values;
        }

        public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
            for (int v : values) {
                xdr.xdrEncodeInt(v);
            }
        }

        public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            for (int i = 0; i < values.length; i++) {
                values[i] = xdr.xdrDecodeInt();
            }
        }
    }
}
