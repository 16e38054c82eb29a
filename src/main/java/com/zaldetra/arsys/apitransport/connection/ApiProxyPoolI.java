/*
 * A proxy pool for one server key: get gives a proxy for a context, put takes one back, clear
 * empties the pool.
 */
package com.zaldetra.arsys.apitransport.connection;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextI;

/**
 * Pool of proxies kept for one server key.
 */
public interface ApiProxyPoolI {
    ApiProxyI get(ApiUserContextI userContext) throws ARException;

    void put(ApiProxyI proxy);

    void clear();

    String getPoolName();

    long getLastUsed();

    void setLastUsed(long lastUsed);
}
