/*
 * Passes its per-server limits, timeouts and time unit unchanged to ProxyManager and overrides
 * only createNewPool. Each pool the base class asks for is therefore a ProxyPool with the given
 * name and connection limit.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.apitransport.connection.ApiProxyPoolI;

/**
 * Proxy manager that keeps one pool of reusable proxies per server.
 */
public class PoolingProxyManager extends ProxyManager {

    PoolingProxyManager(int maxProxiesPerServer, int idleConnectionsPerServer, long connectionTimeout,
            long connectionLifespan, ARTimeUnit unit) {
        super(maxProxiesPerServer, idleConnectionsPerServer, connectionTimeout, connectionLifespan, unit);
    }

    @Override
    protected ApiProxyPoolI createNewPool(String poolName, int maxConnections) {
        return new ProxyPool(poolName, maxConnections);
    }
}
