/*
 * Builds ApiProxyI instances for a user context by loading a class by name through reflection and
 * calling one of two constructors. createProxy first checks the port. If the context's API config
 * is in JRPC mode, it tries the JRPC proxy class. A constructor failure whose first status message
 * is 8203 lets it fall through to the context's other proxy class. Any other ARException cause is
 * stored on the context and rethrown. Loaded classes are cached by name in a static Hashtable
 * shared by every factory instance.
 */
package com.zaldetra.arsys.apitransport.connection;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.StatusInfo;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiProxyJRpcBase;
import com.zaldetra.arsys.apitransport.ApiUserContextI;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ApiProxyFactory
{
    private static Logger logger = Logger.getLogger(ApiProxyFactory.class);
    /**
     * Keyed by class name. Nothing in this class removes entries.
     */
    static Map<String, Class<? extends ApiProxyI>> apiProxyClazzCache = new Hashtable<String, Class<? extends ApiProxyI>>();

    /**
     * Uses reflection technique to return an instance of the ApiProxyI implementation class.
     * @param className className
     * @param userContext userContext
     * @return ApiProxyI
     * @throws InvocationTargetException InvocationTargetException
     * @throws ARException ARException
     */
    private ApiProxyI createProxyByClassName(
                                             String className,
                                             ApiUserContextI userContext)
        throws InvocationTargetException, ARException
    {
        ApiProxyI retObj = null;
        StringBuilder buff = new StringBuilder();
        buff.append("Connects to ").append(userContext.getServerInfoStr()).append(" through ");
        Class<? extends ApiProxyI> apiProxyClazz = null;
        // This check comes before the try block, so a null name throws IllegalArgumentException
        // directly instead of the wrapped RuntimeException.
        if (null == className)
        {
            buff.append("Proxy/ProxyJRpc class name should be provided.");
            logger.error(buff);
            throw new IllegalArgumentException(buff.toString());
        }
        try
        {
            Constructor<? extends ApiProxyI> apiProxyConstructor = null;
            if (logger.isTraceEnabled())
            {
                logger.trace("Will " + buff.toString() + className);
            }
            if (apiProxyClazzCache.containsKey(className))
            {
                if (logger.isTraceEnabled())
                {
                    logger.trace("apiProxyClazzCache found cache for class " + className);
                }
                apiProxyClazz = apiProxyClazzCache.get(className);
            }
            else
            {
                // CMDB proxy names are loaded through the thread's context class loader when one
                // is set. Other names use Class.forName, which resolves through this class's own
                // loader.
                if (AbstractProxyManager.isCMDBProxyName(className))
                {
                    ClassLoader cl = Thread.currentThread().getContextClassLoader();
                    if (cl != null && AbstractProxyManager.isCMDBProxyName(className))
                    {
                        // The cast is unchecked; whether the class implements ApiProxyI is only
                        // tested further down.
                        apiProxyClazz = (Class<? extends ApiProxyI>) Class.forName(className, true, cl);
                        if (logger.isTraceEnabled())
                        {
                            logger.trace("ContextClassLoader load class " + className);
                        }
                    }
                    else
                    {
                        apiProxyClazz = (Class<? extends ApiProxyI>) Class.forName(className);
                        if (logger.isTraceEnabled())
                        {
                            logger.trace("load class " + className);
                        }
                    }
                }
                else
                {
                    apiProxyClazz = (Class<? extends ApiProxyI>) Class.forName(className);
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("load class " + className);
                    }
                }
                // The class is cached before that test, so a name that later fails it stays cached
                // and is not loaded again.
                apiProxyClazzCache.put(className, apiProxyClazz);
                if (logger.isTraceEnabled())
                {
                    logger.trace("apiProxyClazzCache put in loaded class " + className);
                }
            }
            // JRPC subclasses and CMDB names are built with the single ApiUserContextI
            // constructor.
            if (ApiProxyJRpcBase.class.isAssignableFrom(apiProxyClazz) || AbstractProxyManager.isCMDBProxyName(className))
            {
                // getDeclaredConstructor needs an exact parameter match. If none exists,
                // NoSuchMethodException becomes a RuntimeException below.
                apiProxyConstructor = apiProxyClazz.getDeclaredConstructor(ApiUserContextI.class);
                if (logger.isTraceEnabled())
                {
                    logger.trace("will call newInstance(context) for " + className);
                }
                // An exception thrown by the constructor arrives wrapped in
                // InvocationTargetException, which this method passes on for createProxy to
                // unwrap.
                retObj = apiProxyConstructor.newInstance(userContext);
            }
            else
            {
                if (ApiProxyI.class.isAssignableFrom(apiProxyClazz))
                {
                    // Any other ApiProxyI implementation is built through a boolean constructor,
                    // called with true.
                    apiProxyConstructor = apiProxyClazz.getDeclaredConstructor(boolean.class);
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("will call newInstance(true) for " + className);
                    }
                    retObj = apiProxyConstructor.newInstance(true);
                }
                else
                {
                    buff.append(className).append(" is not valid Proxy/ProxyJRpc class.");
                    logger.error(buff);
                    // This exception is thrown inside the try block, so the
                    // IllegalArgumentException handler below turns it into a RuntimeException with
                    // the "not a valid ApiProxyI class" text.
                    throw new IllegalArgumentException(buff.toString());
                }
            }
            if (retObj != null)
                buff.append(retObj);
            else
                buff.append(" proxy not created ");
            logger.info(buff.toString());
        }
        catch (ClassNotFoundException e)
        {
            // Each reflection failure is logged with the built-up message and rethrown as an
            // unchecked RuntimeException.
            buff.append("RPC call failed. Cause : Class '").append(className).append("' not found.");
            logger.error(buff.toString());
            throw new RuntimeException(buff.toString());
        }
        catch (SecurityException e)
        {
            buff.append("RPC call failed. Cause : '").append(e);
            logger.error(buff.toString());
            throw new RuntimeException(buff.toString());
        }
        catch (NoSuchMethodException e)
        {
            buff.append("RPC call failed. Cause : '").append(className).append("' is not a valid ApiProxyI class.");
            logger.error(buff.toString());
            throw new RuntimeException(buff.toString());
        }
        catch (IllegalArgumentException e)
        {
            buff.append("RPC call failed. Cause : '").append(className).append("' is not a valid ApiProxyI class.");
            logger.error(buff.toString());
            throw new RuntimeException(buff.toString());
        }
        catch (InstantiationException e)
        {
            buff.append("RPC call failed. Cause : '").append(className).append("' is not a valid ApiProxyI class.");
            logger.error(buff.toString());
            throw new RuntimeException(buff.toString());
        }
        catch (IllegalAccessException e)
        {
            buff.append("RPC call failed. Cause : '").append(e);
            logger.error(buff.toString());
            throw new RuntimeException(buff.toString());
        }
        return retObj;
    }

    /**
     * Uses reflection technique to return an instance of the ApiProxyI implementation class.
     * @param userContext userContext
     * @return ApiProxyI ApiProxyI
     * @throws ARException ARException
     */
    public ApiProxyI createProxy(final ApiUserContextI userContext)
        throws ARException
    {
        StringBuilder buff = new StringBuilder();
        buff.append("Connects to ").append(userContext.getServerInfoStr()).append(" through ");

        ApiProxyI retObj = null;
        // For example, port 0 or 8080 passes, while 70000 raises ARException 8202 before any class
        // is loaded.
        if (!isValidPort(userContext.getPort()))
        {
            throw new ARException(2, 8202, " server : " + userContext.getServer() + "; port : " + userContext.getPort());
        }

        try
        {
            // Outside JRPC mode this block creates nothing, and retObj stays null for the next
            // block.
            if (userContext.getApiConfig().getJrpcMode())
            {
                retObj = createProxyByClassName(userContext.getProxyJrpcClazzName(), userContext);
            }
        }
        catch (InvocationTargetException e)
        {
            Throwable target = e.getCause();
            /* Fall back to Jni call when the first status is message 8203 */
            if (target instanceof ARException)
            {
                ARException rpcEx = (ARException) target;
                buff.append("Java Rpc failed with: ").append(rpcEx);
                logger.error(buff.toString());
                List<StatusInfo> lastStatus = rpcEx.getLastStatus();
                // Only when the first status is message 8203 is the failure logged and retObj left
                // null, so the second block tries the other class.
                if (lastStatus != null && lastStatus.size() > 0 && lastStatus.get(0).getMessageNum() == 8203L)
                {
                    logger.error("Will retry Jni");
                }
                else
                {
                    // Other failures record their statuses on the context before rethrowing.
                    userContext.setLastStatus(lastStatus);
                    throw rpcEx;
                }
            }
            else
            {
                // A cause that is not an ARException is wrapped unchecked.
                throw new RuntimeException(e);
            }
        }
        try
        {
            // The second attempt runs only if nothing was created and the JRPC class name is not a
            // CMDB name. With a CMDB name, retObj stays null here.
            if (null == retObj && !AbstractProxyManager.isCMDBProxyName(userContext.getProxyJrpcClazzName()))
            {
                retObj = this.createProxyByClassName(userContext.getProxyClazzName(), userContext);
                logger.debug("established a jni proxy for server : " + userContext.getServer() + "; port : " + userContext.getPort());
            }
        }
        catch (InvocationTargetException e)
        {
            Throwable target = e.getCause();
            if (target instanceof ARException)
            {
                ARException rpcEx = (ARException) target;
                buff.append("Java Rpc failed with: ").append(rpcEx);
                logger.error(buff.toString());
                // The context's last status is set from the failure before it is rethrown.
                userContext.setLastStatus(rpcEx.getLastStatus());
                throw rpcEx;
            }
            else
            {
                throw new RuntimeException(e);
            }
        }
        return retObj;
    }

    /**
     * private method used to do basic port number validation.
     * @param port port value
     * @return boolean Valid or invalid port number
     */
    private boolean isValidPort(
                                int port)
    {
        // 0 is accepted explicitly, ahead of the 1 to 65535 range check that would otherwise
        // reject it.
        if (port == 0)
            return true;
        if (port < 1 || port > 65535)
            return false;
        return true;
    }
}
