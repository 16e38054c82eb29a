package com.zaldetra.arsys.apitransport;

/**
 * Transport settings of the API.
 */
public interface ApiConfigI {
    /**
     * @return true when calls go through the Java RPC proxy
     */
    boolean getJrpcMode();
}
