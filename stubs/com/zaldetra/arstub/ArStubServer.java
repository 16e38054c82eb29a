// Stand-in for the application server: serves the client's RPC calls from memory over TCP.
package com.zaldetra.arstub;

import static com.zaldetra.arsys.arrpc.ArRpcProcedures.*;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.apitransport.session.AREncryptAPISessionNodeBase;
import com.zaldetra.arsys.apitransport.session.ApiRpcClientStubBase;
import com.zaldetra.arsys.apitransport.session.ArStubKeyExchange;
import com.zaldetra.arsys.arencrypt.AREncryptionException;
import com.zaldetra.arsys.arencrypt.KeyExchangeEncryption;
import com.zaldetra.arsys.arencrypt.NetworkDataEncryption;
import com.zaldetra.arsys.arencrypt.RsaPrivateKey;
import com.zaldetra.arsys.arrpc.ArByteList;
import com.zaldetra.arsys.arrpc.ArGetListEntry12Out;
import com.zaldetra.arsys.arrpc.ArGetMultipleEntries12Out;
import com.zaldetra.arsys.arrpc.ArGetMultipleImages15Out;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12In;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12Out;
import com.zaldetra.arsys.arrpc.ArGetSupportFile12Out;
import com.zaldetra.arsys.arrpc.ArImport15In;
import com.zaldetra.arsys.arrpc.ArKeyExchangeBegin12In;
import com.zaldetra.arsys.arrpc.ArKeyExchangeBegin12Out;
import com.zaldetra.arsys.arrpc.ArKeyExchangeFinal12In;
import com.zaldetra.arsys.arrpc.ArKeyExchangeFinal12Out;
import com.zaldetra.arsys.arrpc.ArRandomBytes;
import com.zaldetra.arsys.arrpc.ArServerInfoStruct;
import com.zaldetra.arsys.arrpc.ArSetCreateSupportFile12In;
import com.zaldetra.arsys.arrpc.ArStatusStruct;
import com.zaldetra.arsys.arrpc.ArValueStruct;
import com.zaldetra.arsys.arrpc.ArVariantCallIn;
import com.zaldetra.arsys.arrpc.ArVariantCallOut;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;
import org.acplt.oncrpc.XdrTcpDecodingStream;
import org.acplt.oncrpc.XdrTcpEncodingStream;
import org.acplt.oncrpc.server.OncRpcDispatchable;
import org.acplt.oncrpc.server.OncRpcTcpServer;

/**
 * The stand-in server. It serves every RPC program number the client can use (the default
 * queue's program and the admin, special and private queues) and refuses others as unavailable.
 * It answers get server info (97) and the key exchange (95, 96) itself, decrypts and encrypts the
 * calls of a connection once its keys are agreed, and hands every other call to VariantCalls.
 * <p>
 * Settings: --host (loopback by default), --port (0 for a free one), --user name:password:groups
 * (repeatable), --policy (encryption policy: 0 optional, 1 required, 2 none), --version,
 * --charset, --algorithm (data encryption algorithm), --dbqueues (queues served by database
 * threads, such as 390680,390681).
 */
public class ArStubServer {
    public static final int SERVER_INFO_PUBLIC_KEY = 129;
    public static final int SERVER_INFO_DATA_ALGORITHM = 132;
    public static final int SERVER_INFO_ENCRYPTION_POLICY = 133;
    public static final int SERVER_INFO_KEY_ALGORITHM = 168;

    private static final int ENCRYPTED_CALL = 32768;
    private static final int KEY_BITS = 2048;
    private static final int RSA_PADDING = 1;

    private final ArStubState state = new ArStubState();
    private final SecureRandom random = new SecureRandom();
    private final ArStubKeyExchange keyExchange;
    private final OncRpcTcpServer server;

    /**
     * Makes a stand-in with its server key; serving starts with start().
     *
     * @param users each "name:password:group1,group2"
     */
    public ArStubServer(String host, int port, int policy, String version, String charset, int dataAlgorithm,
            List<String> users) throws IOException, AREncryptionException {
        for (String user : users) {
            state.addUser(user);
        }
        RsaPrivateKey key = KeyExchangeEncryption.createServerKey(KEY_BITS, RSA_PADDING);
        keyExchange = new ArStubKeyExchange(key, dataAlgorithm);
        state.getServerInfo().put(ApiRpcClientStubBase.AR_SERVER_INFO_VERSION, version);
        state.getServerInfo().put(ApiRpcClientStubBase.AR_SERVER_INFO_CHARSET, charset);
        state.getServerInfo().put(SERVER_INFO_ENCRYPTION_POLICY, policy);
        state.getServerInfo().put(SERVER_INFO_PUBLIC_KEY, key.getKey());
        state.getServerInfo().put(SERVER_INFO_DATA_ALGORITHM, dataAlgorithm);
        state.getServerInfo().put(SERVER_INFO_KEY_ALGORITHM, RSA_PADDING);
        server = new OncRpcTcpServer(this::dispatch, InetAddress.getByName(host), port, 65536) {
            @Override
            protected XdrTcpDecodingStream newDecodingStream(Socket socket) throws IOException {
                return new ConnectionStream(socket);
            }
        };
    }

    /** Starts a stand-in with the usual version and charset, for tests. */
    public static ArStubServer start(String host, int port, int policy, String... users)
            throws IOException, AREncryptionException {
        // The version "9.1.00", the UTF-8 charset and data algorithm 3 are fixed values that this
        // helper passes in and get server info reports back as given; a real server would report
        // the version and charset it actually runs with.
        ArStubServer stub = new ArStubServer(host, port, policy, "9.1.00", "UTF-8", 3, Arrays.asList(users));
        stub.start();
        return stub;
    }

    public void start() {
        server.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    public int getPort() {
        return server.getPort();
    }

    public ArStubState getState() {
        return state;
    }

    static boolean isServedProgram(int program) {
        return program == ApiRpcClientStubBase.AR_RPC_DEFAULT_PROGRAM || program == ARServerUser.AR_RPC_ADMIN_QUEUE
                || (program >= ARServerUser.AR_RPC_SPEC_QUEUE_MIN && program <= ARServerUser.AR_RPC_SPEC_QUEUE_MAX)
                || (program >= ARServerUser.AR_RPC_PRIVATE_QUEUE_MIN && program <= ARServerUser.AR_RPC_PRIVATE_QUEUE_MAX);
    }

    private XdrAble dispatch(int program, int version, int procedure, XdrTcpDecodingStream in, XdrTcpEncodingStream out)
            throws OncRpcException, IOException {
        if (!isServedProgram(program)) {
            throw new OncRpcException(OncRpcException.RPC_PROGUNAVAIL, "program " + program);
        }
        ArStubConnection conn = ((ConnectionStream) in).connection;
        if ((procedure & ENCRYPTED_CALL) == 0) {
            return serve(conn, procedure, in);
        }
        AREncryptAPISessionNodeBase encCtx = conn.encCtx;
        if (encCtx == null) {
            throw new OncRpcException(OncRpcException.RPC_CANTDECODEARGS, "no keys agreed on this connection");
        }
        byte[] plain;
        try {
            plain = new NetworkDataEncryption(false, false).decryptData(encCtx.getClintKeyInfo().getCntDataKey(),
                    in.xdrDecodeDynamicOpaque());
        } catch (AREncryptionException e) {
            throw new OncRpcException(OncRpcException.RPC_CANTDECODEARGS, e.getMessage());
        }
        return new EncryptedReply(encCtx, serve(conn, procedure & ~ENCRYPTED_CALL, new BufferIn(plain)));
    }

    private XdrAble serve(ArStubConnection conn, int procedure, XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        ArRpcXdrOut out;
        switch (procedure) {
        case AR_GET_SERVER_INFO:
            ArGetServerInfo12In infoIn = new ArGetServerInfo12In();
            infoIn.xdrDecode(xdr);
            out = getServerInfo(infoIn);
            break;
        case AR_KEY_EXCHANGE_BEGIN:
            ArKeyExchangeBegin12In beginIn = new ArKeyExchangeBegin12In();
            beginIn.xdrDecode(xdr);
            out = keyExchangeBegin(conn, beginIn);
            break;
        case AR_KEY_EXCHANGE_FINAL:
            ArKeyExchangeFinal12In finalIn = new ArKeyExchangeFinal12In();
            finalIn.xdrDecode(xdr);
            out = keyExchangeFinal(conn, finalIn);
            break;
        default:
            out = callVariantCalls(conn, procedure, xdr);
        }
        out.control.cacheId = conn.getCacheId();
        return out;
    }

    /**
     * Hands a call to VariantCalls. A call with a request struct of its own (35, 69, 70) passes
     * that struct as the only argument; a call with a reply struct of its own (5, 67, 68, 166)
     * needs that struct filled in as handle's result, any other result goes into the variant
     * reply.
     */
    private ArRpcXdrOut callVariantCalls(ArStubConnection conn, int procedure, XdrDecodingStream xdr)
            throws OncRpcException, IOException {
        ArRpcXdrIn in;
        if (procedure == AR_IMPORT) {
            in = new ArImport15In();
        } else if (procedure == AR_SET_SUPPORT_FILE || procedure == AR_CREATE_SUPPORT_FILE) {
            in = new ArSetCreateSupportFile12In();
        } else {
            in = new ArVariantCallIn();
        }
        in.xdrDecode(xdr);
        Object[] args = in instanceof ArVariantCallIn ? ((ArVariantCallIn) in).args : new Object[] { in };
        ArRpcXdrOut out = new ArVariantCallOut();
        try {
            Object result = VariantCalls.handle(state, conn, procedure, in.control, args);
            if (result instanceof ArRpcXdrOut) {
                out = (ArRpcXdrOut) result;
            } else if (procedure == AR_GET_LIST_ENTRY || procedure == AR_GET_MULTIPLE_ENTRIES || procedure == AR_GET_SUPPORT_FILE
                    || procedure == AR_GET_MULTIPLE_IMAGES) {
                throw new OncRpcException(OncRpcException.RPC_SYSTEMERROR, procedure + " gave no reply struct");
            } else {
                ((ArVariantCallOut) out).result = result;
            }
        } catch (ArStubError e) {
            out = procedure == AR_GET_LIST_ENTRY ? new ArGetListEntry12Out()
                    : procedure == AR_GET_MULTIPLE_ENTRIES ? new ArGetMultipleEntries12Out()
                    : procedure == AR_GET_SUPPORT_FILE ? new ArGetSupportFile12Out()
                    : procedure == AR_GET_MULTIPLE_IMAGES ? new ArGetMultipleImages15Out() : new ArVariantCallOut();
            out.status.value = e.getStatus().toArray(new ArStatusStruct[0]);
        } catch (RuntimeException e) {
            throw new OncRpcException(OncRpcException.RPC_SYSTEMERROR, procedure + ": " + e);
        }
        return out;
    }

    private ArGetServerInfo12Out getServerInfo(ArGetServerInfo12In in) {
        int[] codes = in.requestList.value;
        ArGetServerInfo12Out out = new ArGetServerInfo12Out();
        out.serverInfoList.value = new ArServerInfoStruct[codes.length];
        for (int i = 0; i < codes.length; i++) {
            out.serverInfoList.value[i] = new ArServerInfoStruct(codes[i], toValue(state.getServerInfo().get(codes[i])));
        }
        return out;
    }

    static ArValueStruct toValue(Object value) {
        ArValueStruct v = new ArValueStruct(ArValueStruct.TYPE_NULL);
        if (value instanceof Integer) {
            v.dataType = ArValueStruct.TYPE_INTEGER;
            v.intVal = (Integer) value;
        } else if (value instanceof String) {
            v.dataType = ArValueStruct.TYPE_CHAR;
            v.charVal = (String) value;
        } else if (value instanceof byte[]) {
            v.dataType = ArValueStruct.TYPE_BYTES;
            v.byteListVal = new ArByteList(0, (byte[]) value);
        } else if (value instanceof Double) {
            v.dataType = ArValueStruct.TYPE_REAL;
            v.realVal = (Double) value;
        } else if (value instanceof Long) {
            v.dataType = ArValueStruct.TYPE_TIME;
            v.timeVal = (Long) value;
        } else if (value != null) {
            v.dataType = -1;
            v.otherVal = value;
        }
        return v;
    }

    private ArKeyExchangeBegin12Out keyExchangeBegin(ArStubConnection conn, ArKeyExchangeBegin12In in) {
        ArKeyExchangeBegin12Out out = new ArKeyExchangeBegin12Out();
        conn.encCtx = null;
        conn.clientRandBytes = in.clientRandBytes.value;
        conn.serverRandBytes = new byte[20];
        random.nextBytes(conn.serverRandBytes);
        conn.sessionId = random.nextInt(Integer.MAX_VALUE - 1) + 1;
        out.serverRandBytes = new ArRandomBytes(conn.serverRandBytes);
        out.sessionId = conn.sessionId;
        return out;
    }

    private ArKeyExchangeFinal12Out keyExchangeFinal(ArStubConnection conn, ArKeyExchangeFinal12In in)
            throws OncRpcException, IOException {
        ArKeyExchangeFinal12Out out = new ArKeyExchangeFinal12Out();
        if (conn.serverRandBytes == null || in.sessionId != conn.sessionId) {
            out.status.value = new ArStatusStruct[] { new ArStatusStruct(2, 9002, null, "" + in.sessionId) };
            return out;
        }
        try {
            AREncryptAPISessionNodeBase encCtx = keyExchange.deriveKeys(conn.clientRandBytes, conn.serverRandBytes,
                    in.getEncPreMasterKey(), conn.sessionId);
            out.setEncSessionId(keyExchange.encryptSessionId(encCtx));
            conn.encCtx = encCtx;
        } catch (AREncryptionException e) {
            out.status.value = new ArStatusStruct[] { new ArStatusStruct(2, e.getErrorNum(), null, e.getMessage()) };
        }
        conn.serverRandBytes = null;
        return out;
    }

    /** A reply encrypted with the server data key, sent as an XDR opaque. */
    private static class EncryptedReply implements XdrAble {
        private final AREncryptAPISessionNodeBase encCtx;
        private final XdrAble reply;

        EncryptedReply(AREncryptAPISessionNodeBase encCtx, XdrAble reply) {
            this.encCtx = encCtx;
            this.reply = reply;
        }

        public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
            BufferOut buffer = new BufferOut();
            reply.xdrEncode(buffer);
            try {
                xdr.xdrEncodeDynamicOpaque(new NetworkDataEncryption(false, false).encryptData(
                        encCtx.getClintKeyInfo().getSvrDataKey(), buffer.toByteArray()));
            } catch (AREncryptionException e) {
                throw new OncRpcException(OncRpcException.RPC_SYSTEMERROR, e.getMessage());
            }
        }

        public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
            try {
                reply.xdrDecode(new BufferIn(new NetworkDataEncryption(false, false).decryptData(
                        encCtx.getClintKeyInfo().getSvrDataKey(), xdr.xdrDecodeDynamicOpaque())));
            } catch (AREncryptionException e) {
                throw new OncRpcException(OncRpcException.RPC_CANTDECODERES, e.getMessage());
            }
        }
    }

    /** Reads a connection's records and carries its values. */
    private static class ConnectionStream extends XdrTcpDecodingStream {
        final ArStubConnection connection = new ArStubConnection();

        ConnectionStream(Socket socket) throws IOException {
            super(socket, 65536);
        }
    }

    /** XDR reading from a byte array, for decrypted parameters. */
    private static class BufferIn extends XdrDecodingStream {
        private final byte[] data;
        private int index;

        BufferIn(byte[] data) {
            this.data = data;
        }

        @Override
        public void beginDecoding() {
            index = 0;
        }

        @Override
        public void endDecoding() {
            index = data.length;
        }

        @Override
        public int xdrDecodeInt() throws OncRpcException {
            if (index + 4 > data.length) {
                throw new OncRpcException(OncRpcException.RPC_BUFFERUNDERFLOW, "no more data");
            }
            int value = ((data[index] & 0xff) << 24) | ((data[index + 1] & 0xff) << 16) | ((data[index + 2] & 0xff) << 8)
                    | (data[index + 3] & 0xff);
            index += 4;
            return value;
        }

        @Override
        public void xdrDecodeOpaque(byte[] value, int offset, int length) throws OncRpcException {
            if (length < 0 || index + length > data.length) {
                throw new OncRpcException(OncRpcException.RPC_BUFFERUNDERFLOW, "no more data");
            }
            System.arraycopy(data, index, value, offset, length);
            index += (length + 3) & ~3;
        }
    }

    /** XDR writing to a byte array, for replies to be encrypted. */
    private static class BufferOut extends XdrEncodingStream {
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();

        @Override
        public void beginEncoding() {
            data.reset();
        }

        @Override
        public void endEncoding() {
        }

        @Override
        public void xdrEncodeInt(int value) {
            data.write(value >>> 24);
            data.write(value >>> 16);
            data.write(value >>> 8);
            data.write(value);
        }

        @Override
        public void xdrEncodeOpaque(byte[] value, int offset, int length) {
            data.write(value, offset, length);
            for (int i = length; (i & 3) != 0; i++) {
                data.write(0);
            }
        }

        byte[] toByteArray() {
            return data.toByteArray();
        }
    }

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        int port = 0;
        int policy = 2;
        String version = "9.1.00";
        String charset = "UTF-8";
        int algorithm = 3;
        String dbQueues = null;
        List<String> users = new ArrayList<String>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
            case "--host":
                host = value;
                break;
            case "--port":
                port = Integer.parseInt(value);
                break;
            case "--user":
                users.add(value);
                break;
            case "--policy":
                policy = Integer.parseInt(value);
                break;
            case "--version":
                version = value;
                break;
            case "--charset":
                charset = value;
                break;
            case "--algorithm":
                algorithm = Integer.parseInt(value);
                break;
            case "--dbqueues":
                dbQueues = value;
                break;
            default:
                throw new IllegalArgumentException("unknown setting " + args[i]);
            }
        }
        ArStubServer stub = new ArStubServer(host, port, policy, version, charset, algorithm, users);
        if (dbQueues != null) {
            stub.getState().getServerInfo().put(ApiRpcClientStubBase.AR_SERVER_INFO_DB_QUEUES, dbQueues);
        }
        stub.start();
        System.out.println("ArStubServer listening on " + host + ":" + stub.getPort());
        new CountDownLatch(1).await();
    }
}
