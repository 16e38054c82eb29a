/*
 * Keeps one process-wide proxy manager, built lazily from static connection settings inherited
 * from AbstractProxyManager, as a pooling or a plain manager depending on the useConnectionPooling
 * flag. Setters change those settings under the single static lock and push the new limits to a
 * manager that already exists; flipping the pooling flag clears the current manager and builds one
 * of the other kind. getPoolInformation collects one PoolInfo snapshot per server pool in
 * serverProxyPools and logs it, falling back to one entry built from the settings alone. PoolInfo
 * both reports pool state and carries new settings into adjustConnectionPoolVariables.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextI;
import com.zaldetra.arsys.apitransport.connection.ApiProxyManagerI;
import com.zaldetra.arsys.apitransport.connection.AbstractProxyManager;
import com.zaldetra.arsys.apitransport.session.ARServerContext;
import com.zaldetra.arsys.utils.ProcessUtil;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Creates and holds the current proxy manager, pooling or not, and keeps its connection settings.
 */
public abstract class ProxyManager extends AbstractProxyManager {
    // one lock for everything!
    protected static final ReentrantLock lock = new ReentrantLock();
    /**
     * Hashtable, so single get and put calls are synchronized. getARServerContext reads entries by
     * the key host:port, and getServerContextMap hands out this live map itself, so callers fill
     * it through that map.
     */
    private static Map<String, ARServerContext> serverContexts = new Hashtable<String, ARServerContext>();
    private static Logger logger = Logger.getLogger(ProxyManager.class);

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    ProxyManager() {
    }

    ProxyManager(int maxProxiesPerServer, int idleConnectionsPerServer, long connectionTimeout,
                 long connectionLifespan, ARTimeUnit unit) {
        super(maxProxiesPerServer, idleConnectionsPerServer, connectionTimeout, connectionLifespan, unit);
    }

    /**
     * The first null check skips the lock once a manager exists. The check is repeated under the
     * lock because another thread may have built the manager while this one waited. The kind of
     * manager is fixed at creation; a later change of the pooling flag only takes effect through
     * setUseConnectionPooling.
     */
    public static ApiProxyManagerI getProxyManager() {
        if (currentManager == null) {
            lock.lock();
            try {

                if (currentManager == null) {

                    if (isUseConnectionPooling()) {
                        // The pooling manager gets the current static limits; the timeout and
                        // lifespan are kept in milliseconds, hence the MILLISECONDS unit.
                        currentManager = new PoolingProxyManager(maxProxiesPerServer, idleConnectionsPerServer,
                                connectionTimeout, connectionLifespan, ARTimeUnit.MILLISECONDS);
                    } else {
                        currentManager = new DefaultProxyManager();
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        return currentManager;
    }

    /**
     *
     * @param numberOfProxiesPerServer total number of connections per server
     */
    public static void setConnectionLimits(int numberOfProxiesPerServer) {

        // Only the maximum changes, and the idle count where it exceeds the new maximum: it drops
        // to half of it, as in adjustConnectionPoolVariables. The timeout is passed on as it is.
        lock.lock();
        try {
            maxProxiesPerServer = numberOfProxiesPerServer;
            // Integer division: a new limit of 5 with 6 idle connections leaves 5 / 2 = 2 idle. If
            // idle equals the new limit, it stays.
            if (idleConnectionsPerServer > numberOfProxiesPerServer) {
                idleConnectionsPerServer = numberOfProxiesPerServer / 2;
            }

            if (logger.isInfoEnabled()) {
                logger.info("Currently, connection pooling " + isUseConnectionPooling());
                logger.info("Client sets connection limits per server to :" + numberOfProxiesPerServer);
            }

            // Only a pooling manager is adjusted here; the plain manager keeps its values until it
            // is rebuilt.
            if (currentManager != null && currentManager instanceof PoolingProxyManager) {
                ((AbstractProxyManager) currentManager)
                        .adjustProxyPoolVariables(numberOfProxiesPerServer, idleConnectionsPerServer, connectionTimeout,
                                ARTimeUnit.MILLISECONDS);
            }
            if (logger.isInfoEnabled()) {
                // Called only to log the settings; it takes the same lock again, which works
                // because the lock is reentrant.
                getPoolInformation();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * A null argument changes nothing. Otherwise the idle count is clamped before the lock is
     * taken, then the idle count, maximum and timeout are all stored together under the lock. The
     * connection lifespan is not touched by this method.
     */
    public static void adjustConnectionPoolVariables(PoolInfo poolSetting) {

        if (logger.isInfoEnabled()) {
            logger.info("Currently, connection pooling " + isUseConnectionPooling());
        }
        if (poolSetting == null) {
            if (logger.isInfoEnabled()) {
                logger.info("adjustConnectionPoolVariable with poolsetting null. No change");
            }
        } else {
            int poolIdleConnectionsPerServer = poolSetting.getIdleConnectionsPerServer();
            int poolMaxProxyPerServer = poolSetting.getPoolMaxProxyPerServer();
            long poolConnectionTimeout = poolSetting.getPoolConnectionTimeout();
            ARTimeUnit poolUnit = poolSetting.getPoolUnit();

            if (logger.isInfoEnabled()) {
                logger.info("Client adjusts connection variables maximumPoolSize = " + poolMaxProxyPerServer
                        + " minIdleProxySize = " + poolIdleConnectionsPerServer + " connectionTimeout = "
                        + poolConnectionTimeout + " timeUnit = " + poolSetting.getPoolUnit());
            }

            // Example: idle 12 with maximum 10 becomes 10 / 2 = 5.
            if (poolIdleConnectionsPerServer > poolMaxProxyPerServer) {
                poolIdleConnectionsPerServer = poolMaxProxyPerServer / 2;
                logger.info(
                        "idleConnectionsPerServer value cannot be more than maxProxiesPerServer. idleConnectionsPerServer reverted to "
                                + poolIdleConnectionsPerServer);
            }

            lock.lock();
            try {

                idleConnectionsPerServer = poolIdleConnectionsPerServer;
                maxProxiesPerServer = poolMaxProxyPerServer;
                // The timeout is stored in milliseconds: a value with a unit is converted through
                // toMillis, and a null unit means the value is taken as milliseconds already.
                connectionTimeout =
                        (poolUnit == null) ? poolConnectionTimeout : poolUnit.toMillis(poolConnectionTimeout);


                // Unlike setConnectionLimits, any AbstractProxyManager is adjusted here, and it
                // receives the converted timeout with MILLISECONDS.
                if (currentManager != null && currentManager instanceof AbstractProxyManager) {
                    ((AbstractProxyManager) currentManager)
                            .adjustProxyPoolVariables(poolMaxProxyPerServer, poolIdleConnectionsPerServer,
                                    connectionTimeout, ARTimeUnit.MILLISECONDS);
                }
            } finally {
                lock.unlock();
            }
        }
    }


    /**
     * The lifespan is held in milliseconds; a null unit returns it unchanged, otherwise it is
     * converted from milliseconds into the requested unit.
     */
    public static long getConnectionLifespan(ARTimeUnit unit) {
        if (unit == null) {
            return connectionLifespan;
        }
        return unit.convert(connectionLifespan, ARTimeUnit.MILLISECONDS);
    }

    /**
     *
     * @param duration the duration to set
     * @param unit the time unit to use
     */
    public static void setConnectionLifespan(long duration, ARTimeUnit unit) {
        if (logger.isInfoEnabled()) {
            logger.info("Client set connectionLifespan = " + duration + " timeUnit = " + unit);
        }
        // No lock is taken here and an existing manager is not adjusted by this method.
        AbstractProxyManager.setConnectionLifespan(duration, unit);
    }



    /**
     *
     * @param usePooling useConnectionPooling flag
     */
    public static void setUseConnectionPooling(boolean usePooling) {
        logger.info("Client sets useConnectionPooling to : " + usePooling);
        // Setting the same value returns early and keeps the current manager and its pools.
        if (ProxyManager.useConnectionPooling == usePooling) {
            return;
        }

        if (currentManager != null) {
            logger.debug("ProxyManager setUseConnectionPooling usePooling = " + usePooling + "; current thread = "
                    + Thread.currentThread() + "; total activeThread = " + Thread.activeCount());
        } else {
            logger.debug("ProxyManager directly setUseConnectionPooling usePooling = " + usePooling
                    + "; current thread = " + Thread.currentThread() + "; total activeThread = "
                    + Thread.activeCount());
            // With no manager yet, only the flag changes; the next getProxyManager call builds the
            // matching kind.
            ProxyManager.useConnectionPooling = usePooling;
            return;
        }

        lock.lock();

        try {
            // The flag must change before getProxyManager runs, or the old kind would be rebuilt.
            // The field must be null too, because getProxyManager only builds a manager when it
            // finds null. Re-entering the lock inside getProxyManager is allowed because it is
            // reentrant.
            ProxyManager.useConnectionPooling = usePooling;
            currentManager.clear();
            currentManager = null;
            currentManager = getProxyManager();
        } finally {
            lock.unlock();
        }
    }

    public static boolean isUseConnectionPooling() {
        return useConnectionPooling;
    }

    /**
     * Runs entirely under the lock. Only a manager that is a ProxyManager reports per-server
     * pools; each is logged when info logging is on.
     */
    public static PoolInfo[] getPoolInformation() {
        PoolInfo[] poolInfo = null;
        lock.lock();
        try {
            logger.info("UsePooling: " + isUseConnectionPooling());
            if (currentManager != null && currentManager instanceof ProxyManager) {
                poolInfo = ((ProxyManager) currentManager).getInfo();

                if (poolInfo != null && logger.isInfoEnabled()) {
                    for (int i = 0; i <= poolInfo.length - 1; i++) {
                        StringBuilder line = new StringBuilder();

                        line.append(", Pool info: server- " + poolInfo[i].getPoolServerName())
                                .append(", # free proxy- " + poolInfo[i].getPoolFree())
                                .append(", # in used- " + poolInfo[i].getPoolInUse())
                                .append(", # not created- " + poolInfo[i].getPoolNotCreated())
                                .append(", establish- " + poolInfo[i].getPoolEstablishTimeFormated())
                                .append(", last used- " + poolInfo[i].getPoolLastUsedTimeFormated())
                                .append(
                                        ", # ever reached pool size- " + poolInfo[i].getPoolLargestReachedPoolSize())
                                .append(", # maxProxyPerServer- " + poolInfo[i].getPoolMaxProxyPerServer())
                                .append(", # idleConnectionsPerServer- " + poolInfo[i]
                                        .getIdleConnectionsPerServer())
                                .append(", connectionTimeout setting- "
                                        + poolInfo[i].getPoolConnectionTimeoutElapsedTimeFormated())
                                .append(", connectionLifespan setting- "
                                        + poolInfo[i].getPoolConnectionLifespanElapsedTimeFormated());

                        logger.info(line);
                    }
                }
            }

            if (poolInfo == null || poolInfo.length == 0) {
                // Never return an empty result: fall back to a single entry holding the current settings.
                poolInfo = new PoolInfo[1];
                long currentTime = System.currentTimeMillis();
                // The fallback entry has an empty server key, zero in use and free, not-created
                // equal to the current maximum, both timestamps set to now and a largest size of
                // zero, with all times in milliseconds.
                poolInfo[0] = new PoolInfo("", 0, 0, getMaxProxiesPerServer(), currentTime, currentTime, 0,
                        getMaxProxiesPerServer(), getIdleConnectionsPerServer(),
                        getConnectionTimeout(ARTimeUnit.MILLISECONDS), getConnectionLifespan(ARTimeUnit.MILLISECONDS),
                        ARTimeUnit.MILLISECONDS);
                if (poolInfo != null && logger.isInfoEnabled()) {
                    StringBuilder line = new StringBuilder();

                    line.append(", Pool setting info: ")
                            .append(", # maxProxyPerServer- " + ProxyManager.maxProxiesPerServer)
                            .append(", # idleConnectionsPerServer- " + ProxyManager.idleConnectionsPerServer)
                            .append(", connectionTimeout setting- " + ProcessUtil
                                    .getElapsedTimeToFormatedString(ProxyManager.connectionTimeout))
                            .append(", connectionLifespan setting- " + ProcessUtil
                                    .getElapsedTimeToFormatedString(ProxyManager.connectionLifespan));
                    logger.info(line);
                }
            }

            return poolInfo;
        } finally {
            lock.unlock();
        }
    }


    /**
     * Get the information of Pools.
     *
     * @return the pool information, one entry per server
     */
    PoolInfo[] getInfo() {
        int count = 0;
        PoolInfo[] poolInfo = new PoolInfo[serverProxyPools.size()];

        for (String key : serverProxyPools.keySet()) {
            poolInfo[count] = ((ProxyPool) serverProxyPools.get(key)).getInfo(key);
            if (logger.isDebugEnabled()) {
                logger.debug(key);
                logger.debug(poolInfo[count].toString());
            }
            count++;
        }
        return poolInfo;
    }

    public static Map<String, ARServerContext> getServerContextMap() {
        return serverContexts;
    }

    public static ARServerContext getARServerContext(String host, int port) {
        // Example: host "srv" and port 2000 give the key "srv:2000". An unknown key returns null.
        String key = host + ":" + port;
        return serverContexts.get(key);
    }

    @Override
    public ApiProxyI createProxy(ApiUserContextI userContextI) throws ARException {
        // Proxy creation is handed to the factory supplied by the superclass.
        return getProxyFactory().createProxy(userContextI);
    }


    /**
     * mUnit tells the formatted getters how to read the time fields: they are converted to
     * milliseconds through it, and null means they already are milliseconds.
     */
    public static class PoolInfo {

        protected String mServerKey;
        protected int mFree;
        protected int mInUse;
        protected int mNotCreated;
        protected int mMaxProxyPerServer;
        protected int mIdleConnection;
        protected int mLargestReachedPoolSize;
        protected long mConnectionTimeout;
        protected long mConnectionLifespan;
        protected long mLastUsed;
        protected long mEstablished;
        protected ARTimeUnit mUnit;

        /**
         * Pool info to be used during connection pooling setting adjusting.
         *
         * @param maxProxyPerServer connection maxProxyPerServer setting
         * @param idleConnectionsPerServer connection idleConnectionsPerServer setting
         * @param connectionTimeout connection connectionTimeout setting
         * @param connectionTimeoutUnit time unit of the values
         */
        public PoolInfo(int maxProxyPerServer, int idleConnectionsPerServer, long connectionTimeout,
                        ARTimeUnit connectionTimeoutUnit) {
            // Settings-only form: empty server key, zero in use and free, not-created taken from
            // the current global maximum, both timestamps set to now and a lifespan of zero.
            // adjustConnectionPoolVariables reads only the maximum, idle count, timeout and unit
            // from it.
            this("", 0, 0, AbstractProxyManager.getMaxProxiesPerServer(), System.currentTimeMillis(),
                    System.currentTimeMillis(), 0, maxProxyPerServer, idleConnectionsPerServer, connectionTimeout, 0,
                    connectionTimeoutUnit);
        }

        /**
         * In-use comes before free in the parameter list; callers pass them by position.
         */
        PoolInfo(String serverKey, int poolInUse, int poolFree, int poolNotCreated, long poolEstablished,
                 long poolLastUsed, int largestReachedPoolSize, int maxProxyPerServer, int poolIdleConnection,
                 long connectionTimeout, long connectionLifespan, ARTimeUnit unit) {
            mServerKey = serverKey;
            mInUse = poolInUse;
            mFree = poolFree;
            mNotCreated = poolNotCreated;
            mEstablished = poolEstablished;
            mLastUsed = poolLastUsed;
            mMaxProxyPerServer = maxProxyPerServer;
            mIdleConnection = poolIdleConnection;
            mConnectionTimeout = connectionTimeout;
            mConnectionLifespan = connectionLifespan;
            mLargestReachedPoolSize = largestReachedPoolSize;
            mUnit = unit;
        }

        public void setPoolMaxProxyPerServer(int poolMaxProxyPerServer) {
            mMaxProxyPerServer = poolMaxProxyPerServer;
        }

        public void setIdleConnectionsPerServer(int connectionsPerServer) {
            mIdleConnection = connectionsPerServer;
        }

        public long getPoolConnectionTimeout() {
            return mConnectionTimeout;
        }

        public void setPoolConnectionTimeout(long connectionTimeout) {
            this.mConnectionTimeout = connectionTimeout;
        }

        public long getPoolConnectionLifespan() {
            return mConnectionLifespan;
        }

        public void setPoolConnectionLifespan(long connectionLifespan) {
            mConnectionLifespan = connectionLifespan;
        }

        public String getPoolServerName() {
            return mServerKey;
        }

        public int getPoolInUse() {
            return mInUse;
        }

        public int getPoolFree() {
            return mFree;
        }

        public int getPoolNotCreated() {
            return mNotCreated;
        }

        public long getPoolLastUsed() {
            return mLastUsed;
        }

        public String getPoolLastUsedTimeFormated() {
            // mLastUsed is converted to milliseconds through mUnit before formatting, or used as
            // is when mUnit is null.
            return (mUnit == null) ? ProcessUtil.getFormatedTimeUsed(mLastUsed) : ProcessUtil.getFormatedTimeUsed(mUnit.toMillis(mLastUsed));
        }

        public String getPoolConnectionTimeoutElapsedTimeFormated() {
            return (mUnit == null) ? ProcessUtil.getElapsedTimeToFormatedString(mConnectionTimeout)
                    : ProcessUtil.getElapsedTimeToFormatedString(mUnit.toMillis(mConnectionTimeout));
        }

        public String getPoolEstablishTimeFormated() {
            return (mUnit == null) ? ProcessUtil.getFormatedTimeUsed(mEstablished) : ProcessUtil.getFormatedTimeUsed(mUnit.toMillis(mEstablished));
        }

        public String getPoolConnectionLifespanElapsedTimeFormated() {
            return (mUnit == null) ? ProcessUtil.getElapsedTimeToFormatedString(mConnectionLifespan)
                    : ProcessUtil.getElapsedTimeToFormatedString(mUnit.toMillis(mConnectionLifespan));
        }

        public int getPoolMaxProxyPerServer() {
            return mMaxProxyPerServer;
        }

        public int getIdleConnectionsPerServer() {
            return mIdleConnection;
        }

        public long getPoolEstablish() {
            return mEstablished;
        }

        public int getPoolLargestReachedPoolSize() {
            return mLargestReachedPoolSize;
        }

        public ARTimeUnit getPoolUnit() {
            return mUnit;
        }

        @Override
        public String toString() {
            // Each call also writes the text at trace level, including the calls made by getInfo's
            // debug logging.
            String logMsg = new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                    .append("ServerKey", mServerKey).append(" # free proxy", mFree).append(" # in used", mInUse)
                    .append(" # not created", mNotCreated).append(" establish at", getPoolEstablishTimeFormated())
                    .append(" last used at", getPoolLastUsedTimeFormated())
                    .append(" # ever reached pool size", mLargestReachedPoolSize)
                    .append(" # maxProxyPerServer", mMaxProxyPerServer)
                    .append(" # idleConnectionsPerServer", mIdleConnection)
                    .append(" connectionTimeout", getPoolConnectionTimeoutElapsedTimeFormated())
                    .append(" connectionLifespan", getPoolConnectionLifespanElapsedTimeFormated()).toString();

            if (logger.isTraceEnabled()) {
                logger.trace(logMsg);
            }
            return logMsg;
        }


    }
}
