package com.zaldetra.arsys.apitransport;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;

/**
 * One connection to a server, as the proxy managers and pools hand it out.
 */
public interface ApiProxyI {
    void ARVerifyUser(ARServerUser context) throws ARException;

    void ARTermination(ARServerUser context) throws ARException;

    /**
     * Switches the connection to the given port and RPC queue (program number).
     */
    void ARSetServerPort(ARServerUser context, int port, int rpcQueue) throws ARException;

    long getEstablishTime();

    long getLastUsed();

    void setLastUsed(long lastUsed);

    void setProxyProperties(ApiUserContextI context);
}
