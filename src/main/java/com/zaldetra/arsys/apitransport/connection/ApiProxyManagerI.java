package com.zaldetra.arsys.apitransport.connection;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextI;

/**
 * The Interface ApiProxyManagerI.
 */
public interface ApiProxyManagerI {
	
	/**
	 * Creates the proxy.
	 *
	 * @param ctxt the ctxt
	 * @return the api proxy i
	 * @throws ARException the AR exception
	 */
	public ApiProxyI createProxy(ApiUserContextI ctxt) throws ARException;
	
	/**
	 * Gets the proxy.
	 *
	 * @param ctxt the ctxt
	 * @return the api proxy i
	 * @throws ARException the AR exception
	 */
	public ApiProxyI getProxy(ApiUserContextI ctxt) throws ARException;
	
	/**
	 * Release proxy.
	 *
	 * @param instance the instance
	 * @param ctxt the ctxt
	 */
	public void releaseProxy(ApiProxyI instance, ApiUserContextI ctxt);
	
	/**
	 * Clear.
	 */
	public void clear();

}
