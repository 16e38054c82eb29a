package com.zaldetra.arsys.apitransport.connection;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARTimeUnit;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextI;

/**
 * abstract class which describe process of creation and return proxies
 */
public abstract class ApiProxyPool extends AbstractProxyManager
{
    /**
     * Protected, so only subclasses can create the no-argument form.
     */
    protected ApiProxyPool() {
        super();
    }

    /**
     * Package-private, so only classes in this package can set the pool limits; they are passed
     * straight to the superclass unchanged.
     */
    ApiProxyPool(int maxActivePerServer, int maxActiveAllServers, long minEvictableIdleTimeMillis,
                 long timeBetweenEvictionRunsMillis, ARTimeUnit timeUnit) {
        super(maxActivePerServer,maxActiveAllServers,minEvictableIdleTimeMillis,timeBetweenEvictionRunsMillis,timeUnit);
    }

    /**
     * Does nothing; this class keeps no pools.
     * @see AbstractProxyManager#clear()
     */
    @Override
    public void clear() {
    }

    /**
     * This class keeps no server pools.
     * @param userContext APIContext object which contain configuretion for pool.
     * @return always null.
     * @throws ARException if AR server exception occure.
     * @see AbstractProxyManager#getServerPool(ApiUserContextI)
     */
    @Override
	protected ApiProxyPoolI getServerPool(ApiUserContextI userContext) throws ARException {
    	return null;
    }
    
    /**
     * @param serverName - name of the server
     * @param serverPort - server port
     * @return always null; this class creates no pools.
     */	    
    @Override
    protected ApiProxyPoolI createNewPool(String serverName, int serverPort) {
    	return null;
    }

    /**
     * Every call builds a new proxy through the factory; since no pool is kept, nothing here is
     * reused or handed back.
     */
    @Override
    public ApiProxyI createProxy(ApiUserContextI userContext) throws ARException {
        return getProxyFactory().createProxy(userContext);
    }

}
