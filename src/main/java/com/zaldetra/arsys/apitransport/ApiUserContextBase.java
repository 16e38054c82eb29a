package com.zaldetra.arsys.apitransport;

import com.zaldetra.arsys.api.IARServerLogInterface;
import com.zaldetra.arsys.api.LoggingInfo;
import com.zaldetra.arsys.api.Timestamp;

import java.util.concurrent.locks.ReentrantLock;

/**
 * State a user context shares with the transport: its proxies, cache id, operation time, the group
 * flags the last verify reported and the lock that binds its proxy to one thread.
 */
public abstract class ApiUserContextBase implements ApiUserContextI {
    private static final String PROXY_CLAZZ_NAME = "com.zaldetra.arsys.api.Proxy";
    private static final String PROXY_JRPC_CLAZZ_NAME = "com.zaldetra.arsys.api.ProxyJRpc";

    /** Held from getProxy to releaseProxy unless the context is in a multi-thread transaction. */
    public final ReentrantLock proxyILock = new ReentrantLock();

    protected ApiProxyI m_proxyI;
    protected ApiProxyI m_cmdbProxyI;
    protected int m_cacheId;
    protected Timestamp m_operationTime;
    protected IARServerLogInterface m_logInterface;
    protected boolean m_adminFlag;
    protected boolean m_subAdminFlag;
    protected boolean m_customFlag;
    protected boolean m_stadminFlag;
    protected boolean m_stsubAdminFlag;
    protected boolean m_overlayFlag;
    protected boolean m_boverlayFlag;
    private String m_userSessionGuid;

    public abstract LoggingInfo getLogging();

    public abstract void setOperationTime(Timestamp operationTime);

    protected abstract boolean isBulkEntryTxnActive();

    public Timestamp getOperationTime() {
        return m_operationTime;
    }

    public int getCacheId() {
        return m_cacheId;
    }

    public void setCacheId(int cacheId) {
        m_cacheId = cacheId;
    }

    public String getUserSessionGuid() {
        return m_userSessionGuid;
    }

    public void setUserSessionGuid(String userSessionGuid) {
        m_userSessionGuid = userSessionGuid;
    }

    /**
     * Records the group memberships a verify call reported, in the order admin, sub-admin,
     * customize, struct admin, struct sub-admin, overlay, base overlay.
     */
    public void setGroupFlags(boolean admin, boolean subAdmin, boolean custom, boolean stAdmin,
            boolean stSubAdmin, boolean overlay, boolean baseOverlay) {
        m_adminFlag = admin;
        m_subAdminFlag = subAdmin;
        m_customFlag = custom;
        m_stadminFlag = stAdmin;
        m_stsubAdminFlag = stSubAdmin;
        m_overlayFlag = overlay;
        m_boverlayFlag = baseOverlay;
    }

    public String getProxyClazzName() {
        return PROXY_CLAZZ_NAME;
    }

    public String getProxyJrpcClazzName() {
        return PROXY_JRPC_CLAZZ_NAME;
    }

    public ApiProxyI getProxyI() {
        return m_proxyI;
    }

    public void setProxyI(ApiProxyI proxyI) {
        m_proxyI = proxyI;
    }

    public boolean isProxyInContext() {
        return m_proxyI != null;
    }

    public ApiProxyI getCMDBProxyI() {
        return m_cmdbProxyI;
    }

    public void setCMDBProxyI(ApiProxyI proxyI) {
        m_cmdbProxyI = proxyI;
    }

    public boolean isCMDBProxyInContext() {
        return m_cmdbProxyI != null;
    }

    /**
     * A client-managed transaction can be shared by contexts on several threads, so its proxy is
     * not bound to the calling thread.
     */
    public boolean isProxyInMultiThreadTransaction() {
        return getTransactionHandle() != null;
    }

    public String getServerInfoStr() {
        return "server " + getServer() + " port " + getPort();
    }

    public String getContextInfoStr() {
        return "user " + getUser() + " on " + getServerInfoStr();
    }
}
