package com.zaldetra.arsys.api;

import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import com.zaldetra.arsys.apitransport.ApiUserContextI;
import com.zaldetra.arsys.apitransport.connection.ApiProxyPoolI;

/**
 * Proxy manager without pooling: each context keeps the proxy it was given, and a context without
 * one gets a new proxy that stays bound to it.
 */
public class DefaultProxyManager extends ProxyManager {

    DefaultProxyManager() {
    }

    @Override
    public ApiProxyI getProxy(ApiUserContextI userContext) throws ARException {
        // The context lock is taken before the proxy is created, so two threads sharing a context
        // do not both create one. The base class takes it once more; this hold is dropped here and
        // releaseProxy drops the other.
        boolean locked = userContext instanceof ApiUserContextBase
                && !((ApiUserContextBase) userContext).isProxyInMultiThreadTransaction();
        if (locked) {
            ((ApiUserContextBase) userContext).proxyILock.lock();
        }
        try {
            boolean cmdb = isCMDBCall(userContext);
            if (cmdb && !userContext.isCMDBProxyInContext()) {
                userContext.setCMDBProxyI(createProxy(userContext));
            } else if (!cmdb && !userContext.isProxyInContext()) {
                userContext.setProxyI(createProxy(userContext));
            }
            return super.getProxy(userContext);
        } finally {
            if (locked) {
                ((ApiUserContextBase) userContext).proxyILock.unlock();
            }
        }
    }

    @Override
    protected ApiProxyPoolI createNewPool(String poolName, int maxConnections) {
        return new ProxyPool(poolName, maxConnections);
    }
}
