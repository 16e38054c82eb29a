package com.zaldetra.arsys.apitransport.session;

/**
 * Per-connection call state: the encryption keys, the server's facts, and whether calls are
 * encrypted now.
 */
public class ArRpcCallContext {
    private final AREncryptAPISessionNodeBase encCtx = new AREncryptAPISessionNodeBase();
    private final ARServerContext serverContext;
    private volatile boolean encryptAPICalls;
    private volatile boolean skipXdrEncryption;

    public ArRpcCallContext(ARServerContext serverContext) {
        this.serverContext = serverContext;
    }

    public AREncryptAPISessionNodeBase getEncCtx() {
        return encCtx;
    }

    public ARServerContext getServerContext() {
        return serverContext;
    }

    public boolean isEncryptAPICalls() {
        return encryptAPICalls;
    }

    public void setEncryptAPICalls(boolean encryptAPICalls) {
        this.encryptAPICalls = encryptAPICalls;
    }

    /** Skips the encryption while the keys are being agreed. */
    public void setSkipXdrEncryption(boolean skipXdrEncryption) {
        this.skipXdrEncryption = skipXdrEncryption;
    }

    /** True when the next call's parameters and reply are encrypted. */
    boolean isEncrypting() {
        return encryptAPICalls && !skipXdrEncryption;
    }
}
