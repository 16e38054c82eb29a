package com.zaldetra.arsys.apitransport.session;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ProxyManager;
import com.zaldetra.arsys.api.internal.Constants;
import com.zaldetra.arsys.arencrypt.AREncryptionException;
import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12In;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12Out;
import com.zaldetra.arsys.arrpc.ArRpcProcedures;
import com.zaldetra.arsys.arrpc.ArServerInfoStruct;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.apache.log4j.Logger;

/**
 * One RPC connection to a server. The RPC program number is the RPC queue, the default queue 0
 * standing for AR_RPC_DEFAULT_PROGRAM. Connecting runs the key exchange when the server's policy
 * allows encryption, then records the server's version and charset in its ARServerContext.
 */
public class ApiRpcClientStubBase {
    /** Program number of the default RPC queue 0. */
    public static final int AR_RPC_DEFAULT_PROGRAM = 390610;
    public static final int AR_RPC_VERSION = Constants.AR_SERVER_RPC_VERSION_18;
    /** Server info numbers of the values the connection records. */
    public static final int AR_SERVER_INFO_VERSION = 4;
    public static final int AR_SERVER_INFO_CHARSET = 300;
    /** The queues served by database threads, as text: numbers separated by commas. */
    public static final int AR_SERVER_INFO_DB_QUEUES = 301;

    private static final int BUFFER_SIZE = 65536;
    private static Logger logger = Logger.getLogger(ApiRpcClientStubBase.class);

    private final String server;
    private final int port;
    private final int rpcQueue;
    private final ArRpcCallContext callContext;
    private final ArRpcEncTcpClient client;

    /**
     * Connects to server:port on the given RPC queue.
     *
     * @param timeout milliseconds to wait for the connection and for each reply, 0 for ever
     * @throws ARException 90 when no connection can be made, or the error of the first calls
     */
    public ApiRpcClientStubBase(String server, int port, int rpcQueue, int timeout) throws ARException {
        this.server = server;
        this.port = port;
        this.rpcQueue = rpcQueue;
        this.callContext = new ArRpcCallContext(getServerContext(server, port));
        try {
            client = new ArRpcEncTcpClient(callContext, InetAddress.getByName(server),
                    rpcQueue == 0 ? AR_RPC_DEFAULT_PROGRAM : rpcQueue, AR_RPC_VERSION, port, BUFFER_SIZE, timeout);
        } catch (IOException | OncRpcException e) {
            throw new ARException(2, 90, server + ":" + port + " " + e.getMessage());
        }
        try {
            new ARKeyExchanger(this).keyExchangeHandler();
            recordServerContext();
        } catch (OncRpcException | IOException e) {
            close();
            throw toARException(e);
        } catch (AREncryptionException e) {
            close();
            throw new ARException(2, e.getErrorNum(), e.getMessage());
        } catch (ARException e) {
            close();
            throw e;
        }
    }

    /** The context shared by the connections to one host and port, made on first use. */
    private static ARServerContext getServerContext(String server, int port) {
        Map<String, ARServerContext> contexts = ProxyManager.getServerContextMap();
        synchronized (contexts) {
            ARServerContext context = ProxyManager.getARServerContext(server, port);
            if (context == null) {
                context = new ARServerContext();
                context.setServer(server);
                context.setPort(port);
                contexts.put(server + ":" + port, context);
            }
            return context;
        }
    }

    private void recordServerContext() throws ARException {
        ArGetServerInfo12In in = new ArGetServerInfo12In();
        in.setControl(new ArControlStruct12());
        in.requestList.value = new int[] { AR_SERVER_INFO_VERSION, AR_SERVER_INFO_CHARSET, AR_SERVER_INFO_DB_QUEUES };
        ArGetServerInfo12Out out = new ArGetServerInfo12Out();
        arCall(ArRpcProcedures.AR_GET_SERVER_INFO, in, out);
        verifyStatus(out);
        ARServerContext context = callContext.getServerContext();
        for (ArServerInfoStruct info : out.serverInfoList.value) {
            String text = info.value.charVal;
            if (text == null) {
                continue;
            }
            if (info.operation == AR_SERVER_INFO_VERSION) {
                context.recordServerProductVersion(text);
            } else if (info.operation == AR_SERVER_INFO_CHARSET) {
                context.setServerCharSetName(text);
            } else if (info.operation == AR_SERVER_INFO_DB_QUEUES) {
                context.setDbQueues(toQueueList(text));
            }
        }
    }

    /** The queue numbers of a text such as "390680,390681", ended by a 0 as the context keeps them. */
    static int[] toQueueList(String text) {
        String[] numbers = text.trim().length() == 0 ? new String[0] : text.trim().split("\\s*,\\s*");
        int[] queues = new int[numbers.length + 1];
        for (int i = 0; i < numbers.length; i++) {
            queues[i] = Integer.parseInt(numbers[i]);
        }
        return queues;
    }

    /**
     * Sends one call and reads its reply into out.
     *
     * @throws ARException 8201 when the server does not serve this RPC queue, 8203 when it does not
     *             serve this RPC version, 91 when the call fails on the way
     */
    public void arCall(int procedure, XdrAble in, XdrAble out) throws ARException {
        arCall(procedure, in, out, 0);
    }

    /** Sends one call, waiting timeout milliseconds for its reply (0: as when connected). */
    public void arCall(int procedure, XdrAble in, XdrAble out, int timeout) throws ARException {
        try {
            if (timeout > 0) {
                client.setTimeout(timeout);
            }
            client.call(procedure, in, out);
        } catch (OncRpcException e) {
            throw toARException(e);
        }
    }

    private ARException toARException(Exception e) {
        logger.debug("RPC to " + server + ":" + port + " queue " + rpcQueue + " failed", e);
        int reason = e instanceof OncRpcException ? ((OncRpcException) e).getReason() : 0;
        if (reason == OncRpcException.RPC_PROGUNAVAIL) {
            return new ARException(2, 8201, "" + rpcQueue);
        }
        if (reason == OncRpcException.RPC_PROGVERSMISMATCH) {
            return new ARException(2, 8203, server + ":" + port);
        }
        return new ARException(2, 91, e.getMessage());
    }

    /** Throws the reply's status list when it holds an error. */
    public static void verifyStatus(ArRpcXdrOut out) throws ARException {
        if (out.status.hasError()) {
            throw new ARException(out.status.toStatusInfo());
        }
    }

    public ArRpcCallContext getArRpcCallContext() {
        return callContext;
    }

    public void close() {
        try {
            client.close();
        } catch (OncRpcException e) {
            logger.debug("closing the connection to " + server + ":" + port + " failed", e);
        }
    }
}
