/*
 * Keeps a pool of ApiProxyI connections for one server key, guarded by a single ReentrantLock. get
 * pops an idle proxy from a stack. If the stack is empty, it creates a proxy through the
 * subclass's createProxy while poolSize is below maxProxiesPerServer, and otherwise waits on
 * proxyAvailable until put pushes a proxy back and signals. poolSize counts every proxy created
 * and not yet dropped, whether idle or checked out, while the stack holds only the idle ones. The
 * age, lifespan, resize and clear paths terminate idle proxies through interruptIfIdle, then
 * remove them from the stack and from poolSize in one pass. A lowered maximum is applied at once
 * to idle proxies, and in put to proxies handed back while poolSize still exceeds it.
 */
package com.zaldetra.arsys.apitransport.connection;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARTimeUnit;
import com.zaldetra.arsys.api.Config;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextI;
import com.zaldetra.arsys.utils.ProcessUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Abstract class AbstractApiProxyPool.<br>
 * Pool of ApiProxyI instances kept for one server key. Idle proxies are held on a stack and new proxies are
 * created on demand up to the maximum number of proxies per server.
 */
public abstract class AbstractApiProxyPool
    implements ApiProxyPoolI
{

    private static Logger logger = Logger.getLogger(AbstractApiProxyPool.class);
    private final String serverKey;
    /**
     * Updated by the constructors, get and put with the current time.
     */
    private long lastUsed = 0L;
    /**
     * Read by ageOutIdleProxy to run its check at most once per 100 ms; clear also sets it, which
     * delays the next age-out pass.
     */
    private long lastCleaned = 0L;
    /**
     * Written only inside the lifespan loop, so it changes only when at least one idle proxy
     * exists.
     */
    private long lastLifespanCheck = 0L;
    private long establishTime = 0L;
    /**
     * Guards idleProxies and poolSize. Reentrancy matters because interruptIfIdle and
     * interruptIdleWorkers call tryLock while their callers already hold this lock, and tryLock
     * succeeds for the owning thread.
     */
    final ReentrantLock poolLock = new ReentrantLock();
    private final Condition proxyAvailable;
    /**
     * get and put both work on the top, so the most recently returned proxy is reused first.
     * Proxies near the bottom are the ones left idle longest.
     */
    private Stack<ApiProxyI> idleProxies;
    /**
     * The volatile limits and count can be read by the unlocked getters; every change to them in
     * this class is made under poolLock.
     */
    private volatile int idleConnectionsPerServer;
    private volatile int maxProxiesPerServer;
    private volatile int poolSize;
    /**
     * The largest size this pool has reached.
     */
    private int largestPoolSize = 0;

    /**
     * Creates a new AbstractApiProxyPool object
     *
     * @param pServerKey    pServerKey
     * @param idleProxies   idleProxies
     * @param maxProxies    to Pool
     * @param lifespan      lifespan
     * @param unit          unit
     */
    public AbstractApiProxyPool(String pServerKey, int idleProxies, int maxProxies, long lifespan, ARTimeUnit unit)
    {
        // The manager-wide defaults are loaded first and then replaced by the arguments once
        // validation passes.
        proxyAvailable = poolLock.newCondition();
        this.idleConnectionsPerServer = AbstractProxyManager.idleConnectionsPerServer;
        this.maxProxiesPerServer = AbstractProxyManager.maxProxiesPerServer;
        // Rejects a negative idle count, a non-positive maximum, a maximum below the idle count or
        // a negative lifespan. For example, idleProxies 5 with maxProxies 3 throws
        // IllegalArgumentException. The lifespan and unit arguments are only checked here.
        if (idleProxies < 0 || maxProxies <= 0 || (maxProxies < idleProxies) || lifespan < 0)
        {
            throw new IllegalArgumentException();
        }
        else
        {
            serverKey = pServerKey;
            this.idleConnectionsPerServer = idleProxies;
            this.maxProxiesPerServer = maxProxies;
            this.idleProxies = new Stack<ApiProxyI>();
            // One timestamp serves as both the pool's last use and its establish time.
            long time = System.currentTimeMillis();
            setLastUsed(time);
            setEstablishTime(time);
            logger.debug("Pool " + pServerKey + " established");
        }
    }

    /**
     * Creates a new AbstractApiProxyPool object
     *
     * @param pServerKey    pServerKey
     * @param maxProxies    to Pool
     */
    public AbstractApiProxyPool(String pServerKey, int maxProxies)
    {
        // Unlike the five-argument constructor, this one validates nothing, and
        // idleConnectionsPerServer keeps the manager-wide default.
        proxyAvailable = poolLock.newCondition();
        this.idleConnectionsPerServer = AbstractProxyManager.idleConnectionsPerServer;
        this.maxProxiesPerServer = AbstractProxyManager.maxProxiesPerServer;
        serverKey = pServerKey;
        this.maxProxiesPerServer = maxProxies;
        this.idleProxies = new Stack<ApiProxyI>();
        long time = System.currentTimeMillis();
        setLastUsed(time);
        setEstablishTime(time);
        logger.debug("Pool " + pServerKey + " established");
    }

    /**
     * The set operation for the last time proxy pool was used.
     *
     * @param lastUsed     Last use time
     */
    public void setLastUsed(long lastUsed)
    {
        this.lastUsed = lastUsed;
    }

    /**
     * The get operation for the last time proxy pool was used.
     *
     * @return Last use time
     */
    public long getLastUsed()
    {
        return lastUsed;
    }

    /**
     * Counts a newly created proxy in the pool size and tracks the largest pool size reached.
     *
     * @param proxy    proxy to record
     * @return the given proxy
     */
    protected ApiProxyI recordNewProxy(ApiProxyI proxy)
    {
    	// The message is built while the lock is held but logged after unlock, so logging never
    	// runs under the pool lock.
    	String poolSizeInfo = null;
    	// A null proxy is returned as is, without being counted.
    	if (proxy != null) {
            poolLock.lock();
	            try {
	                poolSize ++;
	                // poolSize rises by exactly one here, so bumping largestPoolSize by one keeps
	                // it equal to poolSize at each new high. For example, with largest 4, poolSize
	                // going from 4 to 5 makes largest 5.
	                if (poolSize > largestPoolSize) {
	                	largestPoolSize ++;
	                	poolSizeInfo = "Pool " + serverKey + " reached high water mark pool size = " + largestPoolSize;
	                }
	            } finally {
	                poolLock.unlock();
	                if (poolSizeInfo != null && logger.isDebugEnabled()) {
                        logger.debug(poolSizeInfo);
                    }
	            }
    	}
    	return proxy;
    }
    
    /**
     * Removes a proxy from the pool size count.
     *
     * @param proxy    proxy to deRecode
     *
     */
    public void deRecodeProxy(ApiProxyI proxy)
    {
    	// The null and zero checks read poolSize before the lock is taken; the decrement itself
    	// runs under the lock.
    	if (proxy == null || poolSize <= 0)
    		return;
        poolLock.lock();
        try {
            poolSize = poolSize - 1;
            if (logger.isTraceEnabled()) {
                logger.trace("poolSize reduced to = " + poolSize + " after deRecodeProxy " + proxy);
            }
        }
        finally {
            poolLock.unlock();
        }
    }
    /**
     * Get proxy from pool
     * @param userContext   userContext
     * @return  General purpose Proxy object
     * @throws ARException  Thrown in case there is a problem fetching object from or creating object for the pool.
     */
    public ApiProxyI get(ApiUserContextI userContext)
        throws ARException
    {
        // The lock is held for the whole method, including createProxy, so other get and put calls
        // on this pool wait while a proxy is being built. await releases the lock while it waits.
        poolLock.lock();
        String currentProcessId;
        try {
		    long time = System.currentTimeMillis();
	        setLastUsed(time);
	
	        // The emptiness check is repeated after every creation or wake-up, because another
	        // thread may pop the proxy that a signal announced.
	        while (idleProxies.size() == 0)
	        {
	        	currentProcessId = "Pool " + serverKey + " Tid_" + Thread.currentThread().getId() + " for " + userContext.getServerInfoStr();
                // An ARException from createProxy leaves poolSize unchanged and propagates, and
                // the finally block still unlocks.
                if (poolSize < maxProxiesPerServer)
                {
                    ApiProxyI proxy = createProxy(userContext);
	                    // A proxy reporting an establish time of 0 is only logged; it is still
	                    // counted and handed out.
	                    if (proxy != null && proxy.getEstablishTime() == 0L) {
                            logger.error("*** createProxy " + proxy + " established = " + proxy.getEstablishTime());
                        }
                    if (logger.isDebugEnabled()) {
                        logger.debug("Pool " + serverKey + " Created proxy " + proxy + " numberOfProxies = " + poolSize + ", current in pool = " + idleProxies.size() + ", maxSizeLimit = " + maxProxiesPerServer + "; current thread = " + Thread.currentThread() + "; total activeThread = " + Thread.activeCount() + " by " + currentProcessId);
                    }
                    // The new proxy is counted, then pushed, and the next loop pass sees a
                    // non-empty stack and pops it.
                    recordNewProxy(proxy);
                    idleProxies.push(proxy);
                    continue;
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Pool " + serverKey + " waiting proxy available.  numberOfProxies = " + poolSize + ", pool size = " + idleProxies.size() + ", max = " + maxProxiesPerServer + "; current thread = " + Thread.currentThread() + "; total activeThread = " + Thread.activeCount() + " by " + currentProcessId);
                }
                // await clears the thread's interrupted status when it throws. The loop then
                // re-checks the stack and waits again, so interruption does not end the wait.
                try
                {
                    proxyAvailable.await();
                    continue;
                }
                catch (InterruptedException e)
                {
                    /* Will retry. */
                }
	        }
	        // Pops the most recently pushed proxy.
	        return idleProxies.pop();
        }
		finally {
		    // Unlocks only if this thread still holds the lock, on both normal return and
		    // exception.
		    if (poolLock.getHoldCount() > 0)
		        poolLock.unlock();
		}
    }

    /**
     * Method createProxy
     * @param userContext  userContext
     * @return  ApiProxyI
     * @throws ARException  Thrown in case of an error.
     */
    protected abstract ApiProxyI createProxy(ApiUserContextI userContext)
        throws ARException;

    /**
     *  void put(ApiProxyI proxy)
     * @param proxy     proxy to put
     */
    public void put(ApiProxyI proxy)
	{
	    poolLock.lock();
        try {
        	long millis = System.currentTimeMillis();
    	    setLastUsed(millis);
    	    // The proxy's own lastUsed is the start point from which ageOutIdleProxy measures idle
    	    // time.
    	    proxy.setLastUsed(millis);
    	    // Uses <=, so a pool exactly at its maximum keeps the proxy. For example, after the
    	    // maximum drops from 5 to 3 with 5 proxies out, the first two returns are dropped (5
    	    // to 4, 4 to 3) and the third is pushed.
    	    if (poolSize <= maxProxiesPerServer) {
                idleProxies.push(proxy);
                // Wakes at most one thread waiting in get.
                proxyAvailable.signal();
            }
    	    else {
    	        // An over-limit proxy is uncounted and terminated instead of being pushed back.
    	        deRecodeProxy(proxy);
                if (logger.isDebugEnabled()) {
                    logger.debug("done deRecodeProxy " + proxy + " from pool " + serverKey + " for new maximumPoolSize " + maxProxiesPerServer +  ". Will terminate the proxy " + proxy);
                }
                interruptIfIdle(proxy);
    	    }
        }
		finally {
		    if (poolLock.getHoldCount() > 0)
		        poolLock.unlock();
		}
	}
	
    /**
     * Terminates idle proxies beyond idleConnectionsPerServer that exceeded the connection timeout.
     */
    public void ageOutIdleProxy() 
    {
        // A timeout of zero or less, or Long.MAX_VALUE, turns age-out off.
        if (AbstractProxyManager.connectionTimeout <= 0
        		|| AbstractProxyManager.connectionTimeout == Long.MAX_VALUE) {
            return;
        }
        long millis = System.currentTimeMillis();
        // The 100 ms throttle is read without the lock.
        if ((millis - getLastCleaned()) < 100) {
            return;
        }
        String timeoutStr = null;
        String hasBeenIdleForStr = null;
        String establishedForStr = null;
    	// tryLock makes a busy pool skip this pass instead of blocking the caller.
    	if (poolLock.tryLock()) {
            // Expired proxies are collected and removed in the finally block, because removing
            // from the Stack while its iterator runs would throw ConcurrentModificationException.
            HashSet<ApiProxyI> proxyPool = new HashSet<ApiProxyI>();
    		try {
    	        setLastCleaned(System.currentTimeMillis());
        		int numInPool = idleProxies.size();
        		// Only idle proxies above the idleConnectionsPerServer floor are candidates.
        		if (numInPool > idleConnectionsPerServer) {
        		    ApiProxyI proxy = null;
            	    // The Stack iterator runs from the bottom, so the longest-idle proxies are
            	    // checked first.
            	    Iterator<ApiProxyI> itr = idleProxies.iterator();
            	    // Stops once the floor is reached. For example, with a floor of 2, five idle
            	    // proxies and four of them timed out, only the first three timed-out proxies
            	    // found are removed.
            	    while (itr.hasNext() && numInPool > idleConnectionsPerServer) {
        	    	    proxy = itr.next();
        	    	    long lastUsedTime = proxy.getLastUsed();
        	    	    millis = System.currentTimeMillis();
                          long beingIdleForTime = (millis - lastUsedTime);
                          if (logger.isDebugEnabled()) {
                          	hasBeenIdleForStr = ProcessUtil.getElapsedTimeToFormatedString(beingIdleForTime);
                          	establishedForStr = ProcessUtil.getElapsedTimeToFormatedString(millis - proxy.getEstablishTime());
                          }
                          if (logger.isTraceEnabled()) {
                          	timeoutStr = ProcessUtil.getElapsedTimeToFormatedString(AbstractProxyManager.connectionTimeout);
                              logger.trace("Evalauting " + serverKey + " " + proxy + " been idle for " + hasBeenIdleForStr + " for connectionTimeout setting " + timeoutStr + ", which have established for " + establishedForStr);
        	    	    }
        	    	    if (beingIdleForTime > AbstractProxyManager.connectionTimeout) {
        	    	    	proxyPool.add(proxy);
                              if (logger.isDebugEnabled()) {
                                  logger.debug("Time out " + "pool " + serverKey + " proxy " + proxy + " after idle " + hasBeenIdleForStr + ", which had established for " + establishedForStr);
                              }
                              // Termination runs under the held lock, so the reentrant tryLock in
                              // interruptIfIdle succeeds.
                              interruptIfIdle(proxy);
                              numInPool -- ;
        	    	    }
        	        }
        	    }
        		else if (logger.isTraceEnabled()) {
                    logger.trace("Skip timeout for pool " + serverKey + " since numInPool:" + numInPool + " <= idleConnectionsPerServer:" + idleConnectionsPerServer);
                }
    		}
            finally {
            	try {
                    // Each removal from the stack is paired with a poolSize decrement, keeping
                    // poolSize equal to idle plus checked-out proxies.
                    if (proxyPool.size() > 0) {
                        int priorSize = poolSize;
                        for (ApiProxyI proxyToTerminate : proxyPool) {
                        	idleProxies.remove(proxyToTerminate);
                        	poolSize --;
                        }
                        if (logger.isDebugEnabled()) {
			                String str = "Reduced pool " + serverKey + " size from " + priorSize + " to " + poolSize;
			                logger.debug(str);
			            }
                    }            		
            	}
                finally {
                    if (poolLock.getHoldCount() > 0)
                        poolLock.unlock();
                }
            }
    	}
    	else if (logger.isTraceEnabled()) {
    		logger.trace("pool " + serverKey + " was in use. skip clean up for connection timeout");
    	}
    }

    /**
     * Terminates idle proxies that have been established longer than the connection lifespan.
     */
	void terminateProxyForLoadBalancer() 
    {
        // A lifespan of zero or less, or Long.MAX_VALUE, turns this check off.
        if (AbstractProxyManager.connectionLifespan <= 0
        		|| AbstractProxyManager.connectionLifespan == Long.MAX_VALUE) {
            return;
        }
        long millis = System.currentTimeMillis();
        // no more often than every 100 msec
        if ((millis - lastLifespanCheck) < 100) {
            return;
        }
    	// Skips the pass without blocking if another thread holds the lock.
    	if (poolLock.tryLock()) {
        	Iterator<ApiProxyI> itr = null;
        	HashSet<ApiProxyI> proxies = new HashSet<ApiProxyI>();
        	try {
        		String strLifespan = null;
        	    itr = idleProxies.iterator();
        		int numInPool = idleProxies.size();
        	    // Unlike age-out, there is no idle floor; every idle proxy is checked against the
        	    // lifespan.
        	    while (itr.hasNext()) {
                    millis = System.currentTimeMillis();
    	    	    lastLifespanCheck = millis;
                    if (logger.isTraceEnabled()) {
                        logger.trace("eval connectionlifeSpan in " 
                        		+ "pool " + serverKey 
                        		+ ", numInPool " + numInPool 
                        		+ ", pool established " + (millis - getEstablishTime()) + " ms" + " (" + ProcessUtil.getElapsedTimeToFormatedString(millis - getEstablishTime()) + ")"
                                + ", lastTimeUsed " + (millis - getLastUsed()) + " ms" + " (" + ProcessUtil.getElapsedTimeToFormatedString(millis - getLastUsed()) + ")"
                                 );
                    }
	    	        ApiProxyI proxy = itr.next();
	          	    // Age is measured from the proxy's establish time, not its last use, so even
	          	    // busy proxies are recycled once they are old enough.
	          	    long establishedForTime = (millis - proxy.getEstablishTime());
	                if (logger.isDebugEnabled()) {
	                    strLifespan = ProcessUtil.getElapsedTimeToFormatedString(establishedForTime);
	                }
	    	        if (establishedForTime > AbstractProxyManager.connectionLifespan) {
                        proxies.add(proxy);
                        if (logger.isDebugEnabled()) {
                            String str = "Exceed connectionLifeSpan in pool " + serverKey + " terminate proxy " + proxy + " after established for " + establishedForTime + " ms (" + strLifespan + ")";
                            logger.debug(str);
                        }
	                    interruptIfIdle(proxy);
	                	numInPool -- ;
	    	        }
	        	}
        	}
            finally {
            	try {
                    // Removal is deferred to this point for the same iterator reason as in
                    // ageOutIdleProxy.
                    if (proxies.size() > 0) {
                        int priorSize = poolSize;
                        for (ApiProxyI proxyToTerminate : proxies) {
                        	idleProxies.remove(proxyToTerminate);
                    	    poolSize --;
                        }
                    	if (logger.isDebugEnabled()) {
    		                String str = "Reduced exceeding connectionLifeSpan pool " + serverKey + " poolSize from " + priorSize + " to " + poolSize;
    		                logger.debug(str);
    	                }
                    }
            	}
                catch (Throwable e) {
                    // Errors during removal are logged only at trace level, and the finally block
                    // still releases the lock.
                    logger.trace(e.getLocalizedMessage());
                }
                finally {
                    if (poolLock.getHoldCount() > 0)
                        poolLock.unlock();
                }
            }
    	}
    	else if (logger.isTraceEnabled()) {
    		logger.trace("pool was in use. skip clean up connection life span");
    	}
    }

    /**
     * Adjust maximumPoolSizeAfterProxyUpdate
     * 
     * @param maxProxies    maxProxies
     * @param idleConnections  idleConnections
     */
	public void adjustPoolParameters(int maxProxies, int idleConnections) {
	    // Rejects a non-positive maximum or a maximum below the idle count before any lock is
	    // taken.
	    if (maxProxies <= 0 || (maxProxies < idleConnections)) {
            throw new IllegalArgumentException();
        }
	    if (logger.isInfoEnabled()) {
            logger.info("AdjustPoolParameters pool " + serverKey + " with maximumPoolSize = " + maxProxies + " idleConnectionsPerServer = " + idleConnections);
        }
        // Unlike the cleanup passes, this blocks until the lock is free.
        poolLock.lock();   
	    HashSet<ApiProxyI> proxiesToRemove = new HashSet<ApiProxyI>();
        try {
    	    int reduction = 0;
    	    int localPoolSize = 0;
    	    ApiProxyI proxy = null;
    	    // reduction stays 0 when the maximum grows or stays the same, so nothing is removed in
    	    // that case.
    	    if (maxProxies < maxProxiesPerServer)
    	        reduction = maxProxiesPerServer - maxProxies;
    	    localPoolSize = poolSize;
    	    // For example, old max 10, new max 6, poolSize 9 with 4 idle gives reduction 4. Idle
    	    // proxies are removed while poolSize is above 6, so three go (9 to 6) and the loop
    	    // stops. Excess checked-out proxies are dropped later in put.
    	    if (reduction > 0 && localPoolSize > maxProxies) {
        	    Iterator<ApiProxyI> itr = idleProxies.iterator();
            	int idleConns = idleProxies.size();
            	while (itr.hasNext() && reduction > 0 && localPoolSize > maxProxies) {
            	    proxy = itr.next();
        			proxiesToRemove.add(proxy);
            		 if (logger.isDebugEnabled()) {
                         logger.debug("Forced to terminate current idle proxy " + proxy + " in pool " + serverKey + " which exceeds maximumPoolSize " + maxProxies + " to make proxy in pool = " + idleProxies.size() + " down to poolSize " + (localPoolSize - 1));
                     }
            		interruptIfIdle(proxy);
        	        localPoolSize -- ;
            	    reduction -- ;
            	    idleConns --;
        	    }
    	    }
        }
		finally {
			try {
			    // Deferred removal from the stack keeps the iterator valid while it walks the
			    // stack.
			    if (proxiesToRemove.size() > 0) {
                    int priorSize = poolSize;
                    for (ApiProxyI proxyToTerminate : proxiesToRemove) {
                    	idleProxies.remove(proxyToTerminate);
                    	poolSize --;
                    }
                    if (logger.isDebugEnabled()) {
		                String str = "Pool " + serverKey + " poolSize reduced from " + priorSize + " to " + poolSize;
		                logger.debug(str);
		            }	
			    }
			}
			catch(Throwable e) {
			    logger.debug(e.getCause());
			}
            // The new limits are stored in the finally block, so they apply even if removal threw.
            maxProxiesPerServer = maxProxies;
            idleConnectionsPerServer = idleConnections;
            // No hold-count check is needed because lock() was taken unconditionally above.
            poolLock.unlock();
		}
	}
	
	/**
	 * Terminates and removes all idle proxies of the pool.
	 */
	void interruptIdleWorkers()
	{
	    // If another thread holds the lock, nothing is terminated. When called from clear, the
	    // lock is already held, so the reentrant tryLock succeeds.
	    if (poolLock.tryLock()) {
            HashSet<ApiProxyI> proxiesToRemove = new HashSet<ApiProxyI>();
            try {
                // Every idle proxy is terminated; the removal from the stack is deferred to the
                // finally block.
                for (ApiProxyI proxy : idleProxies) {
                    proxiesToRemove.add(proxy);
                    interruptIfIdle(proxy);
                }
            }
            finally {
                try {
                    if (proxiesToRemove.size() > 0) {
                        int priorSize = poolSize;
                        for (ApiProxyI proxyToTerminate : proxiesToRemove) {
                            idleProxies.remove(proxyToTerminate);
                            poolSize --;
                        }
                        if (logger.isDebugEnabled()) {
                            String str = "Pool " + serverKey + " poolSize reduced from " + priorSize + " to " + poolSize;
                            logger.debug(str);
                        }
	                }
                }
                catch(Throwable e) {
                    logger.debug(e.getCause());
                }
                poolLock.unlock();
            }
	    }
	}
	
    /**
     * @param proxy to Close
     */
    void interruptIfIdle(ApiProxyI proxy)
    {
        // Succeeds when the lock is free or already held by this thread. If another thread holds
        // it, the proxy is not terminated.
        if (poolLock.tryLock())
        {
            try
            {
                proxy.ARTermination(null);
            } catch (ARException e)
            {
                // Termination errors are logged at debug level and not rethrown.
                logger.debug(e.getLocalizedMessage());
            } finally
            {
                poolLock.unlock();
            }
        }
    }

    /**
     * @return The poolName
     */
    public String getPoolName()
    {
        return serverKey;
    }

    /**
     * @return MaximumPoolSize
     */
    protected int getMaximumPoolSize()
    {
        poolLock.lock();
        try
        {
            return maxProxiesPerServer;
        }
        finally {
            poolLock.unlock();           
        }
    }
    
    /**
     * @return LargestPoolSize
     */
    public int getLargestPoolSize()
    {
        return largestPoolSize;
    }

    /**
     * Terminates all idle proxies and records the clean up time.
     */
    public void clear()
    {
        // The lock is taken first so the tryLock inside interruptIdleWorkers succeeds reentrantly.
        poolLock.lock();
        try {
            if (poolSize > 0 && idleProxies.size() > 0) {
                interruptIdleWorkers();
                logger.debug("Pool " + serverKey + " clear out ");
            }
    	    // Updating lastCleaned also holds off the next ageOutIdleProxy pass for 100 ms.
    	    setLastCleaned(System.currentTimeMillis());
        }
        finally {
            poolLock.unlock();
        }
    }
    
	/**
     * Implementation specific information lookup.
	 * @param timeUnit  timeUnit
	 * @return Object
	 *
	 */
	protected abstract Object getInfo(String timeUnit);

    /**
     * Retrieve ConnectionTimeout for given time unit
     * 
     * @param unit TimeUnit
     * @return Timeout in given time unit
     */
    protected long getConnectionTimeout(final ARTimeUnit unit) {
		// A null unit returns the stored value unchanged; otherwise the stored value is treated as
		// milliseconds and converted to the given unit.
		if (unit == null) {
            return AbstractProxyManager.connectionTimeout;
        }
        return unit.convert(AbstractProxyManager.connectionTimeout, ARTimeUnit.MILLISECONDS);
	}
	
    /**
     * getConnectionLifespan for given time unit
     * @param unit  ARTimeUNit
     * @return ConnectionLifespan. Converted to unit if not null.
     */
    protected long getConnectionLifespan(final ARTimeUnit unit)
    {
        // Same rule as getConnectionTimeout: the raw value for a null unit, otherwise a conversion
        // from milliseconds.
        if (unit == null)
        {
            return AbstractProxyManager.connectionLifespan;
        }
        return unit.convert(AbstractProxyManager.connectionLifespan, ARTimeUnit.MILLISECONDS);
    }
    	
    /**
     * @return PoolSize
     */
   protected int getPoolSize()
	{
        poolLock.lock();
        try
        {
            return poolSize;
        }
        finally {
            poolLock.unlock();
        }
	}

    /**
     * @return idlePoolSize
     */
	protected int getIdlePoolSize()
	{
        poolLock.lock();
        try
        {
            return idleProxies.size();
        }
        finally {
            poolLock.unlock();
        }
	}

    /**
     * @return lastCleaned
     */
	long getLastCleaned() {
		return lastCleaned;
	}

	/**
	 * @param lastCleaned   The lastCleaned to set
	 */
	void setLastCleaned(long lastCleaned) {
		this.lastCleaned = lastCleaned;
	}

    /**
     * The set operation for when pool was established.
     *
     * @param establishTime     Establish time
     *
     */
    public void setEstablishTime(long establishTime)
    {
        this.establishTime = establishTime;
    }

    /**
     * The get operation for when pool was established.
     *
     * @return Establish time
     */
    public long getEstablishTime()
    {
        return establishTime;
    }
    
	/**
	 * @return maxProxiesPerServer
	 */
	protected int getMaxProxiesPerServer() {
		return maxProxiesPerServer;
	}

	/**
	 * @return idleConnectionsPerServer
	 */
	protected int getIdleConnectionsPerServer() {
		return idleConnectionsPerServer;
	}

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // super is Object, so the identity hash is folded in and two pools with the same key
        // usually hash differently.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(serverKey).toHashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(
                          Object obj)
    {
        if (!(obj instanceof AbstractApiProxyPool))
            return false;

        if (this == obj)
            return true;

        AbstractApiProxyPool rhs = (AbstractApiProxyPool) obj;

        // After the this == obj test, super.equals is Object identity and is false, so this
        // returns true only for the same instance.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(serverKey, rhs.serverKey).isEquals();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The output format follows the style configured in Config.
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("ServerKey", serverKey).toString();
    }
}
