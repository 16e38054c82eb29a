package com.zaldetra.arsys.apitransport;

import com.zaldetra.arsys.api.StatusInfo;
import com.zaldetra.arsys.api.Timestamp;

import java.util.List;

/**
 * What the transport needs from a user context: where to connect, its proxies and its status.
 */
public interface ApiUserContextI {
    String getServer();

    int getPort();

    ApiConfigI getApiConfig();

    String getProxyClazzName();

    String getProxyJrpcClazzName();

    ApiProxyI getProxyI();

    void setProxyI(ApiProxyI proxyI);

    boolean isProxyInContext();

    ApiProxyI getCMDBProxyI();

    void setCMDBProxyI(ApiProxyI proxyI);

    boolean isCMDBProxyInContext();

    void setLastStatus(List<StatusInfo> status);

    String getServerInfoStr();

    String getContextInfoStr();

    String getUser();

    String getPassword();

    String getAuthentication();

    String getLocale();

    String getTimeZone();

    String getReservedParam1();

    /**
     * Seconds to wait for a reply: of most calls, of calls that receive chunks, of calls that send
     * them; read without recording.
     */
    int timeoutNormal();

    int timeoutLong();

    int timeoutXLong();

    String getTransactionHandle();

    String getUserSessionGuid();

    int getCacheId();

    void setCacheId(int cacheId);

    Timestamp getOperationTime();
}
