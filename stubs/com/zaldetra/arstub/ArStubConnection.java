// Stand-in for the application server: the values the stand-in keeps for one client connection.
package com.zaldetra.arstub;

import com.zaldetra.arsys.apitransport.session.AREncryptAPISessionNodeBase;

/**
 * One client connection: its cache id, the user its call runs as, an impersonation and its key exchange state.
 */
public class ArStubConnection {
    private int cacheId;
    private String user;
    /** {administrator, user}: the administrator's calls run as that user; null when none impersonates. */
    String[] impersonation;

    byte[] clientRandBytes;
    byte[] serverRandBytes;
    int sessionId;
    /** The data keys once the key exchange has ended, else null. */
    AREncryptAPISessionNodeBase encCtx;

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
