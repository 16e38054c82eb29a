package com.zaldetra.arsys.apitransport;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.apitransport.session.ApiRpcClientStubBase;
import com.zaldetra.arsys.apitransport.session.ArStatusInfo;
import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.arrpc.ArRpcProcedures;
import com.zaldetra.arsys.arrpc.ArVariantCallIn;
import com.zaldetra.arsys.arrpc.ArVariantCallOut;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

/**
 * Base of the Java RPC proxy: one connection to the context's server, opened when the proxy is
 * made. Calls without struct classes of their own go through callVariant.
 */
public abstract class ApiProxyJRpcBase implements ApiProxyI {
    private ApiRpcClientStubBase m_stub;
    private ApiUserContextI m_context;
    private final long m_establishTime;
    private volatile long m_lastUsed;

    /**
     * Connects to the context's server and port on the default RPC queue.
     */
    protected ApiProxyJRpcBase(ApiUserContextI context) throws ARException {
        m_context = context;
        m_stub = new ApiRpcClientStubBase(context.getServer(), context.getPort(), 0, 1000 * context.timeoutNormal());
        m_establishTime = System.currentTimeMillis();
        m_lastUsed = m_establishTime;
    }

    /**
     * Sends a call through the shared variant pair and returns the reply's result, as arCall does.
     *
     * @param context the calling context; null for the one this proxy last served
     */
    protected Object callVariant(ApiUserContextI context, int procedure, Object... args) throws ARException {
        ApiUserContextI c = context != null ? context : m_context;
        ArVariantCallOut out = new ArVariantCallOut();
        arCall(c, procedure, new ArVariantCallIn(createControl(c), args), out);
        return out.result;
    }

    /** Sends one call, waiting for its reply as long as the context's normal timeout says. */
    protected void arCall(ApiUserContextI c, int procedure, ArRpcXdrIn in, ArRpcXdrOut out) throws ARException {
        arCall(c, procedure, in, out, c.timeoutNormal());
    }

    /**
     * Sends one call, waiting timeout seconds for its reply. The reply's status becomes the
     * context's last status, and an error in it is thrown; a cache id in the reply becomes the
     * context's.
     */
    protected void arCall(ApiUserContextI c, int procedure, ArRpcXdrIn in, ArRpcXdrOut out, int timeout)
            throws ARException {
        c.setLastStatus(null);
        try {
            getStub().arCall(procedure, in, out, 1000 * timeout);
        } catch (ARException e) {
            c.setLastStatus(e.getLastStatus());
            throw e;
        }
        if (out.control.cacheId != 0) {
            c.setCacheId(out.control.cacheId);
        }
        ArStatusInfo status = out.status.toStatusInfo();
        if (!status.isEmpty()) {
            c.setLastStatus(status);
        }
        if (status.hasError()) {
            throw new ARException(status);
        }
    }

    /** The control struct of a request made for the given context. */
    protected ArControlStruct12 createControl(ApiUserContextI c) {
        ArControlStruct12 control = new ArControlStruct12();
        control.cacheId = c.getCacheId();
        control.user = c.getUser();
        control.password = c.getPassword();
        control.authString = c.getAuthentication();
        control.locale = c.getLocale();
        control.timeZone = c.getTimeZone();
        control.server = c.getServer();
        control.userSessionGuid = c.getUserSessionGuid();
        control.reservedParam1 = c.getReservedParam1();
        control.transactionHandle = c.getTransactionHandle();
        Timestamp operationTime = c.getOperationTime();
        control.operationTime = operationTime == null ? 0L : operationTime.getValue();
        return control;
    }

    /** The connection calls go through; taking it counts as a use of the proxy. */
    protected synchronized ApiRpcClientStubBase getStub() throws ARException {
        if (m_stub == null) {
            throw new ARException(2, 91, "connection closed");
        }
        m_lastUsed = System.currentTimeMillis();
        return m_stub;
    }

    /**
     * Reconnects to the given port and RPC queue. The current connection is kept when the new one
     * fails, for example with 8201 for a queue the server does not serve.
     */
    public void ARSetServerPort(ARServerUser context, int port, int rpcQueue) throws ARException {
        ApiRpcClientStubBase stub = new ApiRpcClientStubBase(context.getServer(), port, rpcQueue,
            1000 * context.timeoutNormal());
        ApiRpcClientStubBase old;
        synchronized (this) {
            old = m_stub;
            m_stub = stub;
        }
        if (old != null) {
            old.close();
        }
    }

    /** Ends the server session and closes the connection. */
    public void ARTermination(ARServerUser context) throws ARException {
        ApiRpcClientStubBase stub;
        synchronized (this) {
            stub = m_stub;
        }
        if (stub == null) {
            return;
        }
        try {
            callVariant(context, ArRpcProcedures.AR_TERMINATION);
        } finally {
            synchronized (this) {
                m_stub = null;
            }
            stub.close();
        }
    }

    public void setProxyProperties(ApiUserContextI context) {
        m_context = context;
    }

    public long getEstablishTime() {
        return m_establishTime;
    }

    public long getLastUsed() {
        return m_lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        m_lastUsed = lastUsed;
    }
}
