package com.zaldetra.arsys.apitransport.connection;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARTimeUnit;
import com.zaldetra.arsys.api.Config;
import com.zaldetra.arsys.api.ProxyManager;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import com.zaldetra.arsys.apitransport.ApiUserContextI;
import com.zaldetra.arsys.utils.ProcessUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Base class for proxy managers Manages proxy connections from the pool
 */
public abstract class AbstractProxyManager implements ApiProxyManagerI
{
    /**
     * Matched case-insensitively against proxy class names to tell CMDB proxies apart.
     */
    private static final String cmdbProxyNameFragment = "cmdbproxy";
    private static final String cmdbKeySuffix = "_CMDB";
    /**
     * Used by setConnectionLifespan to reschedule the cleanup timer; when null, nothing is
     * rescheduled.
     */
    protected static ApiProxyManagerI currentManager = null;
    /**
     * Factory for constructing new connections
     */
    private ApiProxyFactory proxyFactory = new ApiProxyFactory();
    private static Logger logger = Logger.getLogger(AbstractProxyManager.class);
    /**
     * Whether connection pooling is on, initially taken from the configuration
     */
    protected static boolean useConnectionPooling = Config.getInstance().isProxyPoolingOn();
    /**
     * Map of current pools.
     */
    protected ConcurrentHashMap<String, ApiProxyPoolI> serverProxyPools;
    /**
     * List of workspace contexts which can be used for processing unloading of unused AR Proxies
     */
    private static List<ApiUserContextI> registeredContexts = Collections.synchronizedList(new ArrayList<ApiUserContextI>());

    /**
     * TimerTask reclaim unused connections
     */
    ApiProxyManagerTask proxyCleanUpTask = null;

    private volatile long lastCleanedTime;
    /**
     * Clean up thread - initial delay
     */
    static final long cleanUpDelayMS = 100L;
    /**
     * Maximum time connection can remain in the pool, if exceeded proxy is suspect and can be removed from the pool
     */
    protected static volatile long connectionTimeout = Config.getInstance().getTimeUnit().toMillis(Config.getInstance().getConnectionTimeout());
    /**
     * Number of idle/dormant connections per pool
     */
    protected static volatile int idleConnectionsPerServer = Config.getInstance().getIdleConnectionsPerServer();
    /**
     * Maximum number of connections per server/user/workspace Maximal size of each pool
     */
    protected static volatile int maxProxiesPerServer = Config.getInstance().getMaxProxiesPerServer();

    /**
     * Maximum age of a connection in milliseconds; once it is reached the connection
     * is terminated for load balancing.
     * Set 0 (zero) to disable life span constrain. Connection proxy can live forever.
     */
    protected static long connectionLifespan = Config.getInstance().getTimeUnit().toMillis(Config.getInstance().getConnectionLifespan());


    /**
     * Guards pool creation, clearing, parameter changes and the idle-pool sweep.
     */
    private final ReentrantLock poolLock = new ReentrantLock();
    /**
     * Period of the last schedule. It is static, so it is shared by all manager instances.
     */
    private static long lastCleanUpPeriod = 0;
    private static final ReentrantLock cleanUpLock = new ReentrantLock();
    private static final ReentrantLock registrationLock = new ReentrantLock();

    public AbstractProxyManager()
    {
        this(useConnectionPooling);
    }

    public AbstractProxyManager(boolean useConnectionPooling)
    {
        logger.trace("create new ProxyManager instance for proxyPoolingFlag : "+ useConnectionPooling);
        // The flag is static, so this sets pooling for every manager, not just this one.
        this.useConnectionPooling = useConnectionPooling;
        this.serverProxyPools = new ConcurrentHashMap<String, ApiProxyPoolI>();
        this.lastCleanedTime = System.currentTimeMillis();
		// restarts the timers now that the pools are instantiated.
        rescheduleCleanUpTimer();
    }

    /**
     * Without a time unit the current timeout is kept, but the given lifespan is taken as
     * milliseconds. For example, a lifespan of 30 with SECONDS becomes 30,000 ms. The pooling flag
     * is not changed here.
     */
    public AbstractProxyManager(int maxConnectionsPerServer, int idleConnectionsPerServer, long connectionTimeout, long connectionLifespan, ARTimeUnit timeUnit)
    {
        // without a time unit the current connectionTimeout is kept
        this.connectionTimeout = timeUnit == null ? this.connectionTimeout : timeUnit.toMillis(connectionTimeout);
        this.connectionLifespan = timeUnit == null ? connectionLifespan : timeUnit.toMillis(connectionLifespan);
        // update the values for idle connections
        this.idleConnectionsPerServer = idleConnectionsPerServer;
        // update values for the max number of connections per server/user/workpace
        this.maxProxiesPerServer = maxConnectionsPerServer;
        this.serverProxyPools = new ConcurrentHashMap<String, ApiProxyPoolI>();
        this.lastCleanedTime = System.currentTimeMillis();
		// now the pools are instantiated, restarts the timers
        rescheduleCleanUpTimer();
    }

    /**
     * Get new connection
     *
     * @param userContext $param$ user context.
     *
     * @return connection proxy.
     *
     * @throws com.zaldetra.arsys.api.ARException $exception$ in case of an error.
     */
    public ApiProxyI getProxy(ApiUserContextI userContext) throws ARException
    {
        // Takes the context's proxy lock unless the context is in a multi-thread transaction. The
        // lock stays held until releaseProxy, which must run on the same thread. While it is held,
        // recycleConnectionForInactiveARServerUser skips this context.
        if(userContext instanceof ApiUserContextBase && !((ApiUserContextBase)userContext).isProxyInMultiThreadTransaction())
            ((ApiUserContextBase)userContext).proxyILock.lock();
        ApiProxyI proxyI = null;

        // A context-held proxy serves only non-CMDB calls, and CMDB calls use the context's CMDB
        // proxy. Everything else comes from the pool.
        if (userContext.isProxyInContext() && !isCMDBCall(userContext))
        {
            proxyI = userContext.getProxyI();
        }
        else if (isCMDBCall(userContext) && userContext.isCMDBProxyInContext())
        {
            // return the CMDBProxy from the context
            proxyI = userContext.getCMDBProxyI();
        }
        else
        {
            // No connection in the context. Get one from the pool
            ApiProxyPoolI serverPool = getServerPool(userContext);
            proxyI = serverPool.get(userContext);
        }

        // Applied on every path, whichever source the proxy came from.
        proxyI.setProxyProperties(userContext);

        return proxyI;
    }

    /**
     * returns connection back to connection pool
     *
     * @param proxyI      $param$ proxy.
     * @param userContext $param$ user context.
     */
    public void releaseProxy(ApiProxyI proxyI, ApiUserContextI userContext)
    {
        try{
        if (proxyI != null)
        {
            // The proxy's class name decides whether it is CMDB, not the context's call type. This
            // way a proxy returns to the pool of its own kind.
            boolean isCMDBProxyI = isCMDBProxyName(proxyI.getClass().getName());
            boolean isCMDBContextProxyI = userContext.isCMDBProxyInContext();
            boolean isProxyContextUse = userContext.isProxyInContext();
            // The lifespan is read once for this release; 0 disables termination for load
            // balancing.
            long proxyLifeSpan=AbstractProxyManager.getConnectionLifespanMilliSec();

            long proxyEstabTime = proxyI.getEstablishTime();
            long now = System.currentTimeMillis();
            // For example, established at 1,000 and released at 61,000 gives an age of 60,000 ms.
            long proxyAge = now - proxyEstabTime;

            String poolName = "";
            ApiProxyPoolI pool = null;
            String msgStr = null;
            String proxyStr = null;
            if (isUseConnectionPooling())
            {
                // Looking up the pool also stamps it as used now, so a release keeps the pool from
                // ageing out.
                pool = getServerPool(userContext, proxyI);
                pool.setLastUsed(now);
                poolName = pool.getPoolName();
            }

            if (logger.isDebugEnabled())
            {
				// proxyStr here for debugging purpose after the proxy is terminated.
                proxyStr = proxyI.toString();
                String time_string = ProcessUtil.getElapsedTimeToFormatedString(proxyAge);
                msgStr = " for load balance after established for " + proxyAge + " (" + time_string + ")";
            }

            // The proxy goes back to the pool only when pooling is on and the context does not
            // keep it. That means a non-CMDB proxy when the context holds no proxy, or a CMDB
            // proxy when the context holds no CMDB proxy. Proxies kept in the context stay there.
            if(isUseConnectionPooling() && ((!isProxyContextUse && !isCMDBProxyI) || (isCMDBProxyI && !isCMDBContextProxyI)))
            {

                proxyI.setLastUsed(now);
                // if application as record lifetime and it's expired
                // the connection should be terminated and the connection chain should be broken
                if(proxyLifeSpan > 0)
                {
                    // Returns null when the proxy was terminated. It is then already removed from
                    // the pool and is not put back.
                    proxyI = checkAndTerminateProxyIfNeededForLoadBalance(pool, proxyI, userContext, proxyLifeSpan);
                }
                if(proxyI != null && pool != null)
                {
                    pool.put(proxyI);
                    if (logger.isTraceEnabled() && proxyLifeSpan > 0L)
                    {
                        logger.trace("checked "+ proxyStr +" in pool "+ poolName );
                    }
                }
                else
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("terminated connection "+ proxyStr +" for "+ poolName + msgStr );
                    }
                }
            }
            else if (!isUseConnectionPooling() && proxyI != null
                    && proxyLifeSpan>0L)
            {
                if (logger.isInfoEnabled())
                    poolName = " for " + userContext.getContextInfoStr();

                if (logger.isInfoEnabled())
                    proxyStr = proxyI.toString();

                // With no pool there is nothing to de-record; the proxy is only terminated if due.
                proxyI = checkAndTerminateProxyIfNeededForLoadBalance(null, proxyI, userContext, proxyLifeSpan);
                // A terminated proxy is cleared from the context; a kept proxy is only logged.
                if(proxyI== null)
                {
                    // The context slot that held the terminated proxy is cleared (set to null), so
                    // the next getProxy does not return it.
                    if(isProxyContextUse)
                    {
                        userContext.setProxyI(proxyI);
                        if (logger.isDebugEnabled())
                            logger.debug("terminated an AR connection "+ proxyStr + poolName + msgStr);
                    }
                    else if(isCMDBProxyI)
                    {
                        userContext.setCMDBProxyI(proxyI);
                        if (logger.isDebugEnabled())
                            logger.debug("terminated an CMDB connection "+ proxyStr + poolName + msgStr);
                    }
                }
                else
                {
                    if (logger.isTraceEnabled())
                        logger.trace("kept "+proxyStr + poolName);
                }
            }
        }
        }catch(ARException e)
        {
            // An ARException from the pool lookup, for example for a context without a server, is
            // logged at debug level. The proxy is then neither pooled nor terminated.
            logger.debug("should not come here.");
        }finally {
            // Unlocks only when this thread holds the lock. A context in a multi-thread
            // transaction never took it in getProxy, and getHoldCount counts only the calling
            // thread's holds. It unlocks once, so each getProxy needs exactly one matching
            // releaseProxy.
            if(userContext instanceof ApiUserContextBase && ((ApiUserContextBase)userContext).proxyILock.getHoldCount() > 0)
                ((ApiUserContextBase)userContext).proxyILock.unlock();
            }
    }

    /**
     * Terminates connection.
     *
     * @param proxyI      $param$ proxy to terminate.
     * @param userContext $param$ user context for logging if any proxy exception.
     */
    protected void terminateProxy(ApiProxyI proxyI, ApiUserContextI userContext)
    {
        if (proxyI != null)
        {
            try
            {
                // Termination errors are logged at debug level and never propagated, so callers
                // drop the proxy regardless of the outcome.
                proxyI.ARTermination(null);
            }
            catch (ARException e)
            {
                logger.debug(e.getLocalizedMessage());
            }
        }
    }

    /**
     * constructs key based on server/port for the  pool collection when port specified, otherwise by server only.
     * Keeps residual pools for any CMDB proxy instances
     */
    public String getKeyForServer(ApiUserContextI userContext)
    {
        // Examples: server "srv" with port 2020 gives "srv:2020", and with a CMDB proxy class
        // "srv:2020_CMDB". Port 0 gives plain "srv".
        String poolKey = userContext.getServer();

        // append port, if specified
        int portNumber = userContext.getPort();
        if (portNumber != 0)
        {
            poolKey = poolKey + ":" + portNumber;
        }

        // if a proxy for a cmdb server is instantiated, we segregate it into a specific pool
        if (isCMDBCall(userContext)){
            poolKey = poolKey + cmdbKeySuffix;
        }
        return poolKey;
    }

    protected boolean isCMDBCall(ApiUserContextI userContext)
    {
        return isCMDBProxyName(userContext.getProxyJrpcClazzName());
    }

    /**
     * Case-insensitive substring match on the class name; a null name counts as non-CMDB.
     */
    public static boolean isCMDBProxyName(String proxyClassName)
    {
        boolean isCMDBCall = false;
        if (proxyClassName != null)
        {
            String clazzName = proxyClassName.toLowerCase();
            isCMDBCall = clazzName.contains(cmdbProxyNameFragment);
        }

        return isCMDBCall;
    }

    /**
     * returns key based on server only (which is consistent across versions of servers)
     *
     * @param userContext - the serverUser
     *
     * @return the simple server name.
     */
    protected String getKeyForServerNoPort(ApiUserContextI userContext)
    {
        // No port and no CMDB suffix. getServerPool also registers every new pool under this key.
        return userContext.getServer();
    }

    void ageOutIdlePools()
    {
        if(isUseConnectionPooling() && getConnectionTimeoutMilliSec()>0L)
        {
            ReentrantLock lock = this.poolLock;
            // tryLock skips the whole round when another thread holds poolLock, instead of
            // blocking the cleanup.
            if(lock.tryLock())
            {
                // Keys are collected during the loop and removed from the map in the finally
                // block, after iteration.
                HashSet<String> idlePoolKeys = new HashSet<String>();
                long now = 0L;
                String timeAgedStr = null;
                try
                {

                        for (String poolKey: serverProxyPools.keySet())
                        {
                            ApiProxyPoolI pool = serverProxyPools.get(poolKey);

                            long poolLastUsed = getLatestPoolLastUsed(pool.getPoolName(), pool);
                            now = System.currentTimeMillis();

                            long poolAged = (now - poolLastUsed);
                            if (logger.isDebugEnabled())
                            {
                                String time_string = ProcessUtil.getElapsedTimeToFormatedString(poolAged);
                                timeAgedStr = " been idle " + poolAged + " ms (" + time_string + ")";
                            }
                            // A whole pool is dropped only when no idle connections are kept per
                            // server and the pool has been unused longer than the timeout. For
                            // example, a 300,000 ms timeout and 300,001 ms idle. Otherwise only
                            // idle proxies inside the pool are aged out.
                            if(idleConnectionsPerServer==0 && getConnectionTimeoutMilliSec()>0L && poolAged > getConnectionTimeoutMilliSec())
                            {
                                idlePoolKeys.add(poolKey);
                                if (logger.isDebugEnabled())
                                {
                                    logger.debug("Pool "+ poolKey +" time out after "+ timeAgedStr);
                                }

                                if(pool instanceof AbstractApiProxyPool)
                                {
                                    ((AbstractApiProxyPool) pool).interruptIdleWorkers();
                                }
                                else
                                {
                                    pool.clear();
                                }
                            }
                            else if (getConnectionTimeoutMilliSec()>0L)
                            {
                                // remove idle proxy's from the pool
                                ((AbstractApiProxyPool) pool).ageOutIdleProxy();
                            }
                        }
                }finally
                {
                    try
                    {
                        if(idlePoolKeys.size()>0)
                        {
                            // The count includes the server-only alias keys, so it can be about
                            // double the number of distinct pools.
                            int sizeBefore = serverProxyPools.size();

                            for(String idlePool : idlePoolKeys)
                            {
                                serverProxyPools.remove(idlePool);
                                logger.debug("removed inactive pool " + idlePool);
                            }
                            if (logger.isTraceEnabled())
                            {
                                String msg = "internal Ps count reduced from "+ sizeBefore + " to "+ serverProxyPools.size() + "(It is normal if this internal number is bigger than Midtier displays, such as double the ones with port.)";
                                logger.trace(msg);
                            }
                        }
                    }catch(Throwable e)
                    {
                        logger.trace(e.getLocalizedMessage());
                    }
                    finally
                    {
                        lock.unlock();
                    }
                }

            }
            else
            {
                if (logger.isTraceEnabled())
                    logger.trace("Skip. all pools are busy this time");
            }
        }
    }

    /**
     * Recycles expired non-pooled connections held by the registered user contexts.
     */
    void recycleConnectionForInactiveARServerUser()
    {
        // Only in non-pooled mode; a lifespan of 0 disables recycling.
        if(!isUseConnectionPooling() && getConnectionLifespan(null)>0L)
        {
            if(getConnectionLifespan(null)>0L)
            {
                int size = registeredContexts.size();
                if (logger.isTraceEnabled())
                {
                    logger.trace("InactiveARServerUser none pooling connection recycle evaluating among " + size + " ARServerUser instances.");
                }
                // Registration and de-registration take the same lock, so the list is not changed
                // by them during this loop.
                registrationLock.lock();
                try
                {
                    for (ApiUserContextI usrCxt : registeredContexts)
                    {
                        // Contexts in a multi-thread transaction are never recycled here.
                        if(usrCxt instanceof ApiUserContextBase && !((ApiUserContextBase)usrCxt).isProxyInMultiThreadTransaction())
                        {
                            // tryLock skips a context whose proxy is currently checked out
                            // (between getProxy and releaseProxy) rather than waiting for it.
                            if(((ApiUserContextBase)usrCxt).proxyILock.tryLock())
                            {
                                try
                                {
                                    ApiProxyI proxyI = null;
                                    long proxyAge = 0L;
                                    String contextInfoStr = null;
                                    if (logger.isDebugEnabled())
                                    {
                                        contextInfoStr = usrCxt.getContextInfoStr();
                                    }
                                    long now = System.currentTimeMillis();
                                    if (usrCxt.isProxyInContext())
                                    {
                                        proxyI = usrCxt.getProxyI();
                                        proxyAge = now - proxyI.getEstablishTime();
                                        // Both tests must pass. The proxy must be unused for
                                        // longer than the lifespan and also established for longer
                                        // than it. With a lifespan of 600,000 ms, a proxy
                                        // established 900,000 ms ago but last used 100,000 ms ago
                                        // is kept.
                                        if (isExpiredProxy(proxyI) && isProxyNeedToRebalanced(proxyI, AbstractProxyManager.connectionLifespan))
                                        {
                                            if (logger.isDebugEnabled())
                                            {
                                                logger.debug("recycle an AR connection " + proxyI + " for " + contextInfoStr + " after established for " + proxyAge + " ms (" + ProcessUtil.getElapsedTimeToFormatedString(proxyAge) + ")");
                                            }
                                            terminateProxy(proxyI, usrCxt);
                                            // Clearing the slot makes the next getProxy for this
                                            // context take the pool/create path instead of the
                                            // terminated proxy.
                                            usrCxt.setProxyI(null);
                                        }
                                    }
                                    if (usrCxt.isCMDBProxyInContext())
                                    {
                                        ApiProxyI proxyICMDB = usrCxt.getCMDBProxyI();
                                        proxyAge = now - proxyICMDB.getEstablishTime();
                                        if (isExpiredProxy(proxyICMDB) && isProxyNeedToRebalanced(proxyICMDB, AbstractProxyManager.connectionLifespan))
                                        {
                                            if (logger.isDebugEnabled())
                                            {
                                                logger.debug("recycle an CMDB connection " + proxyICMDB + " for " + contextInfoStr + " after established for " + proxyAge + " ms (" + ProcessUtil.getElapsedTimeToFormatedString(proxyAge) + ")");
                                            }
                                            terminateProxy(proxyICMDB, usrCxt);
                                            usrCxt.setCMDBProxyI(null);
                                        }
                                    }
                                }finally
                                {
                                    if(((ApiUserContextBase)usrCxt).proxyILock.getHoldCount()>0)
                                        ((ApiUserContextBase)usrCxt).proxyILock.unlock();
                                }
                            }
                        }
                    }
                }finally
                {
                    if (registrationLock.getHoldCount() > 0)
                        registrationLock.unlock();
                }
            }
        }
    }

    /**
     * Measured from last use, not from establishment. The result is always false when pooling is
     * on or the lifespan is 0.
     */
    private boolean isExpiredProxy(ApiProxyI proxy)
    {
        boolean isExpired = false;

        long now = System.currentTimeMillis();

        if(!this.isUseConnectionPooling() && AbstractProxyManager.getConnectionLifespan(null)>0L && now-proxy.getLastUsed()>AbstractProxyManager.getConnectionLifespan(null))
        {
            isExpired = true;
        }
        return isExpired;
    }

    /**
     * This method check if the proxy lifetime expired. There are two possible cases.
     * First one is the most expected. After proxy is gone pool can select the next one from proxy chain.
     * In case there is no live proxy's in pool's proxy chain, the proxy will be used for execution and
     * when the proxy will come back for the release to the pool it will be terminated here.
     *
     * @param pool          the connection pool.
     * @param proxy         the ConnectionProxy to be checked.
     * @param userContext   ARserverUser context
     * @param proxyLifeSpan Proxy's life time.
     *
     * @return null if ready to be terminate or return the same proxy.
     */
    protected ApiProxyI checkAndTerminateProxyIfNeededForLoadBalance(ApiProxyPoolI pool, ApiProxyI proxy, ApiUserContextI userContext, long proxyLifeSpan)
    {
        long now;
        long proxyAge;
        // Proxies of a context in a multi-thread transaction are never terminated here. Contexts
        // that are not ApiUserContextBase are always eligible.
        if (proxyLifeSpan > 0 && (!(userContext instanceof ApiUserContextBase) || !((ApiUserContextBase)userContext).isProxyInMultiThreadTransaction()))
        {
            if (isProxyNeedToRebalanced(proxy, proxyLifeSpan))
            {
                if (logger.isDebugEnabled())
                {
                    now = System.currentTimeMillis();
                    proxyAge = now - proxy.getEstablishTime();
                    logger.debug("an connection " + proxy + " for " + userContext.getContextInfoStr() + " will be terminated for load_balance after established for " + proxyAge + " ms (" + ProcessUtil.getElapsedTimeToFormatedString(proxyAge) + ")");
                }
                if (pool != null)
                {
                    // Removed from the pool's records before termination. This is skipped when no
                    // pool is given, as in the non-pooled release path.
                    deRecodeProxy(pool, proxy);
                }
                //now terminate and break from proxy chain.
                terminateProxy(proxy, userContext);
                // Null tells the caller the proxy was terminated and must not be reused or pooled.
                proxy = null;
            }
        }
        return proxy;
    }

    /**
     * Try to de-recode a proxy from pool.
     *
     * @param pool The Pool to de-recode the pool.
     * @param proxy The proxy to de-recode.
     */
    public void deRecodeProxy(ApiProxyPoolI pool, ApiProxyI proxy)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("will deRecodeProxy " + proxy + " in pool " + pool.getPoolName());
        }
        ((AbstractApiProxyPool) pool).deRecodeProxy(proxy);
        if (logger.isDebugEnabled())
        {
            logger.debug("done deRecodeProxy " + proxy + " from pool " + pool.getPoolName() + ". Will terminate the proxy ");
        }
    }

    /**
     * The comparison is strict, so an age equal to the lifespan is not yet due. A null proxy or a
     * lifespan of 0 or less gives false. A lifespan of 3,600,000 ms with an age of 3,600,001 ms
     * gives true.
     */
    protected boolean isProxyNeedToRebalanced(ApiProxyI proxy, long lifespan)
    {
        boolean needToRebalance = false;
        if(proxy!=null)
        {
            long now = System.currentTimeMillis();
            long established = (now - proxy.getEstablishTime());
            if (lifespan > 0L && established > lifespan)
            {
                if (logger.isTraceEnabled())
                    logger.trace(proxy + " established= " + established + " millisec; connectionLifespan= " + lifespan + " millisec");
                needToRebalance = true;
            }
        }
        return needToRebalance;
    }


    /**
     * Only port-qualified pool names (containing ":") are merged. Pools with the same name are
     * scanned, and the newest last-used time is taken and written back. If poolLock is busy, the
     * pool's own value is used. ageOutIdlePools already holds the reentrant poolLock, so tryLock
     * succeeds there.
     */
    private long getLatestPoolLastUsed(String poolName, ApiProxyPoolI pool)
    {
        long lastUsed = pool.getLastUsed();
        if(poolName.contains(":"))
        {
            ReentrantLock poolLock = this.poolLock;
            if(poolLock.tryLock())
            {
                try
                {
                    Collection<ApiProxyPoolI> pools = serverProxyPools.values();
                    for(ApiProxyPoolI srchPool : pools)
                    {
                        if(poolName.equals(srchPool.getPoolName()))
                        {
                            long srchLastUsed = srchPool.getLastUsed();
                            if (srchLastUsed>lastUsed)
                            {
                                logger.trace("updating last used for pool "+ poolName);
                                lastUsed = srchLastUsed;
                                pool.setLastUsed(lastUsed);
                            }
                        }

                    }
                }finally
                {
                    poolLock.unlock();
                }

            }
        }
        return lastUsed;
    }

    /**
     * Clear connection pool
     */
    public void clear()
    {
        // Pools are cleared before the map, under poolLock, so pool creation in getServerPool
        // waits. A pool stored under two keys is cleared twice.
        poolLock.lock();
        try
        {
            for (ApiProxyPoolI pool : serverProxyPools.values())
            {
                pool.clear();
            }
            serverProxyPools.clear();
        }
        finally
        {
            poolLock.unlock();
        }
    }

    /**
     * Gets server proxy pools.
     *
     * @return the server proxy pools.
     */
    protected ConcurrentHashMap<String, ApiProxyPoolI> getServerProxyPools()
    {
        return serverProxyPools;
    }

    /**
     * Sets server proxy pools.
     *
     * @param serverProxyPools the server proxy pools.
     */
    protected void setServerProxyPools(ConcurrentHashMap<String, ApiProxyPoolI> serverProxyPools)
    {
        this.serverProxyPools = serverProxyPools;
    }

    /**
     * get key for server
     * @param userContext
     * @param proxy
     * @return
     */
    private String getServerKeyForProxy(ApiUserContextI userContext, ApiProxyI proxy)
    {
        // The proxy's class decides the CMDB suffix, not the context. A "srv:2020_CMDB" key with a
        // non-CMDB proxy becomes "srv:2020", and a "srv" key with a CMDB proxy becomes "srv_CMDB".
        // With a null proxy the context key is used as is.
        String serverPortKey = getKeyForServer(userContext);

        if(proxy!= null)
        {
            // short of - this might be a CMDB proxy with no server info
            boolean containCMDBSuffix = serverPortKey.contains(AbstractProxyManager.cmdbKeySuffix);
            boolean isCMDBProxy = proxy.getClass().getName().toLowerCase().contains(AbstractProxyManager.cmdbProxyNameFragment);

            if(!containCMDBSuffix && isCMDBProxy)
            {
                serverPortKey = serverPortKey+AbstractProxyManager.cmdbKeySuffix;
                if (logger.isTraceEnabled())
                logger.trace(proxy +" will be enforced to released to "+ serverPortKey);
            }
            else if (containCMDBSuffix && !isCMDBProxy)
            {
                serverPortKey = serverPortKey.substring(0,serverPortKey.indexOf(AbstractProxyManager.cmdbKeySuffix));
                if (logger.isTraceEnabled())
                    logger.trace(proxy +" will be enforced to released to "+ serverPortKey);
            }
        }
        return serverPortKey;
    }

    /**
     * Retrieves or creates server pool.
     * @param userContext context
     * @return server pool.
     * @throws ARException exception
     */
    protected ApiProxyPoolI getServerPool(ApiUserContextI userContext) throws ARException
    {
        return getServerPool(userContext,null);
    }

    /**
     * Retrieves or creates server pool.
     *
     * @param userContext $param$ user context.
     *
     * @return server pool.
     *
     * @throws ARException $exception$ in case of any errors.
     */
    ApiProxyPoolI getServerPool(ApiUserContextI userContext, ApiProxyI proxy) throws ARException
    {
        // get key for the server/serverUser/workspace

        if (userContext.getServer() == null || userContext.getServer().length() == 0)
            throw new ARException(2, 150);

        String serverKey = getServerKeyForProxy(userContext, proxy);

        //retrieve the pool
        ApiProxyPoolI pool = serverProxyPools.get(serverKey);

        try
        {
            // A new pool is stored under the full key and also under the server-only key, so both
            // entries refer to the same instance. The server-only entry points to the pool created
            // last for that server.
            if (pool == null)
            {
                poolLock.lock();
                try
                {
                    // looked up again under the lock: a racing thread may have created it meanwhile
                    pool = serverProxyPools.get(serverKey);
                    pool = pool != null ? pool : createNewPool(serverKey, getMaxProxiesPerServer());
                    serverProxyPools.put(serverKey, pool);

                    // get the server only key. This key map to a list with only 1 metaPool.
                    // When remove the server we will remove pool only with same server key.
                    String serverOnlyKey = getKeyForServerNoPort(userContext);
                    getServerProxyPools().put(serverOnlyKey, pool);
                }
                finally
                {
                    poolLock.unlock();
                }

            }
        }
        finally
        {
            // Every lookup stamps the pool as used now. This keeps ageOutIdlePools from dropping a
            // pool that was just handed out.
            pool.setLastUsed(System.currentTimeMillis());
        }
        return pool;
    }

    /**
     * Factory method for pools of specific protocol
     *
     * @param poolName the key for the pool string. Can not be NULL!
     * @param maxConnections max connections per pool.
     * @return server proxy pools.
     */
    protected abstract ApiProxyPoolI createNewPool(String poolName, int maxConnections);

    /**
     * Instantiates new connection (proxy) using factory.
     *
     * @param userContext $param$ configuration and information used for this connection.
     *
     * @return proxy.
     *
     * @throws com.zaldetra.arsys.api.ARException $exception$ in case of errors.
     */
    public abstract ApiProxyI createProxy(ApiUserContextI userContext) throws ARException;

    /**
     * Gets connection timeout value.
     *
     * @param tunit $param$ $tunit string if null then MILLI_SECONDS is default.
     *
     * @return connection timeout value.
     */
    protected static long getConnectionTimeout(ARTimeUnit tunit)
    {
        // The stored value is in milliseconds; a null unit returns it unchanged.
        return tunit == null ? connectionTimeout : tunit.convert(connectionTimeout, ARTimeUnit.MILLISECONDS);
    }

    /**
     * @return maxConnectionsPerServer
     */
    public static int getMaxProxiesPerServer()
    {
        return maxProxiesPerServer;
    }

    /**
     * @return idleConnectionsPerServer
     */
    public static int getIdleConnectionsPerServer()
    {
        return idleConnectionsPerServer;
    }

    /**
     * @return connectionTimeout
     */
    public static long getConnectionTimeoutMilliSec()
    {
        return connectionTimeout;
    }

    /**
     * 0 (zero) means this property is disabled.
     *
     * @return Proxy Connection Life Span
     */
    public static long getConnectionLifespanMilliSec()
    {
        return connectionLifespan;
    }

    /**
     * @param connectionLifespan the new lifespan, in milliseconds if no time unit is given.
     * @param aTimeUnit
     */
    public static void setConnectionLifespan(long connectionLifespan, ARTimeUnit aTimeUnit)
    {
        // A null unit means the value is already in milliseconds. Only the current manager's timer
        // is rescheduled; when there is none, no timer is touched.
        AbstractProxyManager.connectionLifespan = aTimeUnit == null ? connectionLifespan : aTimeUnit.toMillis(connectionLifespan);
        logger.trace("set new connectionLifespan = " + AbstractProxyManager.connectionLifespan);
        if(currentManager != null)
        {
            ((AbstractProxyManager)currentManager).rescheduleCleanUpTimer();
        }
    }

    /**
     * Is connection pooling meaning create and resuse connections or create and close them all the time
     *
     * @return useConnectionPooling
     */
    protected static boolean isUseConnectionPooling()
    {
        return useConnectionPooling;
    }

    protected long getLastCleaned()
    {
        return lastCleanedTime;
    }

    protected void setLastCleaned(long lastCleaned)
    {
        logger.trace("Pools cleaning ");
        this.lastCleanedTime = lastCleaned;
    }

    /**
     * Updates the shared limits, then pushes them to every pool under poolLock; every pool must be
     * an AbstractApiProxyPool. The timer is rescheduled after unlocking, in the finally block.
     */
    public void adjustProxyPoolVariables(int maxConnectionsPerServer, int idleConnectionsPerServer, long connectionTimeout, ARTimeUnit timeUnit)
    {
        poolLock.lock();
        try
        {
            // update all global values
            this.maxProxiesPerServer = maxConnectionsPerServer;
            this.idleConnectionsPerServer = idleConnectionsPerServer;
            this.connectionTimeout = timeUnit == null ? connectionTimeout : timeUnit.toMillis(connectionTimeout);

            // update all global values to the various pools (will affect for newly created proxies and idle pooled ones)
            for (Iterator<ApiProxyPoolI> iterator = this.serverProxyPools.values().iterator(); iterator.hasNext(); )
            {
                AbstractApiProxyPool objectPool = (AbstractApiProxyPool) iterator.next();
                objectPool.adjustPoolParameters(maxConnectionsPerServer, idleConnectionsPerServer);
            }
        }
        finally {
            poolLock.unlock();
            rescheduleCleanUpTimer();
        }
    }

    /**
     * Does nothing when the computed period is unchanged. The check is repeated under cleanUpLock
     * so concurrent callers do not both replace the task.
     */
    private void rescheduleCleanUpTimer()
    {
        long newPeriod = ApiProxyManagerTask.calculateTimePeriod();
        if (logger.isTraceEnabled())
            logger.trace("evaluating cleanUp timer newPeriod = "+ newPeriod +" milliSec; prevPeriod = " + lastCleanUpPeriod + " milliSec");
        if (newPeriod!=lastCleanUpPeriod)
        {
            cleanUpLock.lock();

            // repeating after lock to guarantee that the changes was not applied before
            if (newPeriod!=lastCleanUpPeriod)
            {
                try
                {
                    if (proxyCleanUpTask != null)
                    {
                        if (proxyCleanUpTask.cleanUpTimer != null)
                        {
                            // Cancels the timer.
                            proxyCleanUpTask.cleanUpTimer.cancel();
                            proxyCleanUpTask.cleanUpTimer = null;
                        }
                        proxyCleanUpTask.cancel();
                        proxyCleanUpTask = null;
                        logger.info("cleanUp timer canceled previous task for connection pooling: " + isUseConnectionPooling());
                    }
                    // A period of 0 or less leaves no task running. The period is still recorded,
                    // so the same value does not trigger another cancel.
                    if (newPeriod > 0)
                    {
                        // With no delay, the first run happens at once.
                        long delay = 0L;

                        proxyCleanUpTask = new ApiProxyManagerTask();
                        logger.info("set timer period " + newPeriod + " milliSec (" + ProcessUtil.getElapsedTimeToFormatedString(newPeriod) + ")");
                        // schedule the task to run immediately and repeat every newPeriod milliseconds.
                        proxyCleanUpTask.cleanUpTimer.scheduleAtFixedRate(proxyCleanUpTask, delay, newPeriod);
                    }
                    lastCleanUpPeriod = newPeriod;
                }finally
                {
                    if (cleanUpLock.getHoldCount()>0)
                        cleanUpLock.unlock();
                }
            }
            else
                cleanUpLock.unlock();
        }

    }

    protected ApiProxyFactory getProxyFactory()
    {
        return proxyFactory;
    }

    /**
     * Registers ARServerUser for evaluation to remove inactive proxies expired
     */
    public static void registerARServerUserCheck(ApiUserContextI targetARServerUser)
    {
        // Checked before and after locking. The first check avoids locking for contexts already
        // registered, and the second keeps concurrent callers from adding duplicates.
        if (!registeredContexts.contains(targetARServerUser))
        {
            registrationLock.lock();
            try
            {
                if (!registeredContexts.contains(targetARServerUser))
                {
                    registeredContexts.add(targetARServerUser);
                    if (logger.isTraceEnabled())
                        logger.trace(targetARServerUser.getContextInfoStr()+ " is registered. total registered: "+ registeredContexts.size());
                }
            }
            finally {
                if (registrationLock.getHoldCount()>0)
                registrationLock.unlock();
            }
        }
    }

    /**
     * De-Registers for evaluation to remove inactive proxies expired
     * @param targetARServerUser -
     */
    public static void deRegisterARServerUser (ApiUserContextI targetARServerUser)
    {
        // Same double check as registration, so only a present context is removed.
        if (registeredContexts.contains(targetARServerUser))
        {
            registrationLock.lock();
            try
            {
                if (registeredContexts.contains(targetARServerUser))
                {
                    registeredContexts.remove(targetARServerUser);
                    if (logger.isTraceEnabled())
                        logger.trace(targetARServerUser.getContextInfoStr()+ " is deregistered. total registered: "+ registeredContexts.size());
                }
            }
            finally {
                if (registrationLock.getHoldCount()>0)
                    registrationLock.unlock();
            }
        }
    }

    /**
     * Gets the connection lifespan.
     *
     * @return the connection lifespan in the given unit, in milliseconds if the unit is null
     */
    public static long getConnectionLifespan(ARTimeUnit arTimeUnit)
    {
        return arTimeUnit == null ? connectionLifespan : arTimeUnit.convert(connectionLifespan, ARTimeUnit.MILLISECONDS);
    }

    /**
     * Load Balance for existing pools
     * */
    void loadBalanceForInactiveProxyInPool()
    {
        // only when pooling is used and lifespan > 0
        if(isUseConnectionPooling() && getConnectionLifespan(null)>0L)
        {
            // Pools registered under two keys are visited once per key.
            for(String poolKey:serverProxyPools.keySet())
            {
                ApiProxyPoolI pool = serverProxyPools.get(poolKey);
                if(pool instanceof AbstractApiProxyPool)
                {
                    ((AbstractApiProxyPool)pool).terminateProxyForLoadBalancer();
                }
            }
        }
    }

    /**
     * Tries to de-recode a proxy from the pool of the given user context when pooling is on.
     */
    public void deRecodeProxy(ApiUserContextI userContext, ApiProxyI proxy)
    {
        // Failures, including a context without a server, are only logged at trace level. A
        // missing pool is created by the lookup.
        if(ProxyManager.isUseConnectionPooling())
        {
            try
            {
                ApiProxyPoolI pool = getServerPool(userContext);
                if (pool!=null && pool instanceof AbstractApiProxyPool)
                    ((AbstractApiProxyPool)pool).deRecodeProxy(proxy);
            }
            catch (Exception e)
            {
                logger.trace("not able to de-recode proxy "+ proxy + " " + e.getLocalizedMessage());
            }
        }
    }
}
