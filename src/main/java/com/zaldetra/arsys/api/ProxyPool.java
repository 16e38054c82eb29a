/*
 * A per-server proxy pool on top of AbstractApiProxyPool that can report its state as a
 * ProxyManager.PoolInfo. ProxyManager.getInfo asks each pool for that snapshot with its server
 * key, and new proxies are obtained through the process-wide proxy manager.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextI;
import com.zaldetra.arsys.apitransport.connection.AbstractApiProxyPool;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

class ProxyPool extends AbstractApiProxyPool implements Serializable {
    private static final long serialVersionUID = 341311148943072838L;

    protected final ReentrantLock lock = new ReentrantLock();

    ProxyPool(int maxTotal) {
        // This pool has no server key.
        super(null, maxTotal);
    }

    ProxyPool(String serverkey, int maxTotal) {
        super(serverkey, maxTotal);
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    protected ProxyManager.PoolInfo getInfo(String serverKey) {
        // Derived counts, for example maximum 10, current size 6 and 2 idle: 6 - 2 = 4 in use and
        // 10 - 6 = 4 not yet created. The limits come from the global settings, and the timeout
        // and lifespan are read in milliseconds, which is why the unit passed is MILLISECONDS.
        int free = getIdlePoolSize();
        int poolSize = getPoolSize();
        int max = getMaximumPoolSize();

        int poolInUse = (poolSize - free);
        int poolNotCreated = (max - poolSize);
        long poolEstablished = getEstablishTime();
        long poolLastUsed = getLastUsed();

        int largestReachedPoolSize = getLargestPoolSize();
        return new ProxyManager.PoolInfo(serverKey, poolInUse, free, poolNotCreated, poolEstablished, poolLastUsed, largestReachedPoolSize, getMaxProxiesPerServer(), getIdleConnectionsPerServer(), ProxyManager.getConnectionTimeoutMilliSec(),ProxyManager.getConnectionLifespanMilliSec(),ARTimeUnit.MILLISECONDS);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString()).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).toHashCode();
    }

    @Override
    public boolean equals(Object aObject) {
        // The type test comes first, so a null argument also returns false.
        if (!(aObject instanceof ProxyPool)) {
            return false;
        }
        if (this == aObject) {
            return true;
        }
        return new EqualsBuilder().appendSuper(super.equals(aObject)).isEquals();
    }

    @Override
    protected ApiProxyI createProxy(ApiUserContextI userContextI) throws ARException {
        // Goes through the current manager each time, so a manager rebuilt after a pooling switch
        // is the one used.
        return ProxyManager.getProxyManager().createProxy(userContextI);
    }
}
