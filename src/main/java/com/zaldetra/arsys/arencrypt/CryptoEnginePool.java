package com.zaldetra.arsys.arencrypt;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * An object of this class presents one pool of engines of one algorithm. The pool grows on demand up to a maximum
 * size; when all engines are borrowed, callers wait for one to be released.
 * The limit of the pool is imposed not only for "borrow" but also to avoid "put-back" in case of double "release"
 */

class CryptoEnginePool
{
    @SuppressWarnings({"NonConstantLogger"})
    private static Logger logger = Logger.getLogger(CryptoEnginePool.class);

    protected boolean nameTruncationEnabled = !("AREncEngineFactory".equals(CryptoEnginePool.class.getSimpleName()));

    /**
     * Pool can not grow more than to the MAX, even if all others are borrowed
     */
    private static int maxPoolSize = 20;

    private static int shortNameLength = 5;

    /**
     * Keeps the engines that were released to the pool
     */
    private Stack<Object> idleInstances;
    /**
     * Counts engines created while pool exists
     */
    private int createdCount;
    private final String name;
    /**
     * Provides short name necesary for logging
     */
    private final String shortName;

    /**
     * Constructor
     *
     * @param name -name of engilnstance this class operates (used for logging)
     */

    CryptoEnginePool(String name)
    {
        this.name = name;

        if (this.nameTruncationEnabled && name.length() > shortNameLength)
        {
            this.shortName = name.substring(0, shortNameLength);
        } else
        {
            this.shortName = this.name;
        }
        this.createdCount = 0;
        idleInstances = new Stack<Object>();
    }

    /**
     * It keeps knowledge about max pool size, number of instances ever created and number of instances available now and
     * handles contentions are well inside one CryptoEnginePool object (for one algorithm)
     *
     * @param transformation transformation
     * @param key            ar data key
     * @param engFactory     crypto engines factory
     * @return Object
     * @throws com.zaldetra.arsys.arencrypt.AREncryptionException -
     */

    synchronized Object borrow(String transformation, AREncKeyBase key, CryptoProviderRegistry engFactory)
            throws AREncryptionException
    {
        Object engInstance;

        if (!idleInstances.empty())
        {
            engInstance = idleInstances.pop();

            if (logger.isDebugEnabled())
            {
                logger.debug(Thread.currentThread() + " got engInstance " + this.shortName + " " + engInstance);
            }
        } else                                       // if pool is empty && we're below max =>
        {
            if (createdCount < maxPoolSize)               // .. create one => grow pool
            {
                try
                {
                    logger.debug(Thread.currentThread() + " generating new engInstance "
                            + createdCount + " " + this.shortName);
                    engInstance = engFactory.createEngine(transformation, key);
                    createdCount++;
                    logger.debug(Thread.currentThread() + " generated new engInstance "
                            + createdCount + " " + this.shortName + " " + engInstance);
                    return engInstance;
                } catch (Throwable ex)
                {
                    if (createdCount == 0)
                    {
                        logger.error("Can not get the first crypto.*.getInstance() from JCE "
                                                     + this.shortName + " " + ex);
                        
                        if (ex instanceof AREncryptionException)
                        {
                            throw (AREncryptionException) ex;
                        } 
                        else
                        {
                            throw new AREncryptionException(ex, 9010);
                        }
                    } else
                    {
                        logger.error("Can not get another cipher instance for " +
                                this.shortName + " " + ex);
                    }
                }
            }
            //below are all other cases
            do    // Loop to avoid spurious wake-up
            {
                try                                  // .. just wait
                {
                    logger.debug("Pool is empty. wait for one to become available for " + this.shortName);
                    wait();
                } catch (InterruptedException e)
                {
                    logger.debug(shortName + " awakes");    // Continue the loop!
                }
            } while (idleInstances.empty());

            engInstance = idleInstances.pop();
            logger.debug(Thread.currentThread() + " waited available " + this.shortName + " " + engInstance);
        }
        return engInstance;
    }

    /**
     * Releases /returns the engine to the pool
     *
     * @param engInstance engine to put back
     */

    synchronized void release(Object engInstance)
    {
        if (idleInstances.size() < maxPoolSize)
        {
            idleInstances.push(engInstance);
            notifyAll();
            logger.debug(Thread.currentThread() + " put back engInstance " + this.shortName + " " + engInstance);

        } else
        {
            // No way to stack the engine
            // recovery strategy at this point is to do nothing
            // one has to check the sequence of calls release+borrow!
            logger.error(shortName + " " + engInstance + " pool overflow! Size = "
                    + idleInstances.size() +
                    ", max = " + maxPoolSize +
                    "; current thread = " + Thread.currentThread() +
                    "; total activeThread = " + Thread.activeCount());
        }
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(17, 37).
                append(name).
                append(idleInstances).
                toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CryptoEnginePool))
        {
            return false;
        }
        if (this == obj)
        {
            return true;
        }
        CryptoEnginePool rhs = (CryptoEnginePool) obj;
        return new EqualsBuilder().
                append(name, rhs.name).
                append(idleInstances, rhs.idleInstances).
                isEquals();
    }

    synchronized static void setMaxPoolSize(int maxPoolSize)
    {
        CryptoEnginePool.maxPoolSize = maxPoolSize;
    }
}
