/*
 * Holds the client-side encryption state of one API session. It keeps a transfer object with the
 * algorithm, client and server random bytes and pre-master key, plus a key info object that holds
 * the client and server data keys and a session id. During a key exchange the protected setters
 * fill the transfer object, the key info derives data keys from it, and resetDataEncRandomBytesObj
 * then clears the three byte arrays. Every field is transient, so none of this state is written by
 * Java serialization.
 */
package com.zaldetra.arsys.apitransport.session;

import com.zaldetra.arsys.arencrypt.AREncryptionException;
import com.zaldetra.arsys.arencrypt.NetWorkDataKeyInfo;
import com.zaldetra.arsys.arencrypt.NetWorkDateEncTransferObject;

public class AREncryptAPISessionNodeBase {
    /**
     * Created by the field initializer, before any constructor body runs, so the alg constructor
     * can call setAlg on it at once.
     */
    private transient NetWorkDateEncTransferObject encRandomBytes = new NetWorkDateEncTransferObject();
    private transient NetWorkDataKeyInfo keyInfo = null;
    private transient int sessionId;

    public AREncryptAPISessionNodeBase() {
        ensureKeyInfo();
    }

    /**
     * Each constructor calls this, and the field initializer leaves keyInfo null, so every new
     * instance gets its own fresh key info.
     */
    private void ensureKeyInfo() {
        if (keyInfo == null) {
            keyInfo = new NetWorkDataKeyInfo();
        }
    }

    public AREncryptAPISessionNodeBase(int alg) {
        ensureKeyInfo();
        encRandomBytes.setAlg(alg);
    }

    /**
     * Chains to the alg constructor, so the algorithm and key info are in place before the random
     * bytes are stored.
     */
    public AREncryptAPISessionNodeBase(final int alg, final byte[] sRandomBytes,
            final byte[] cRandomBytes) {
        this(alg);
        encRandomBytes.setClntRandBytes(cRandomBytes);
        encRandomBytes.setServerRandBytes(sRandomBytes);
    }

    public AREncryptAPISessionNodeBase(final int alg, final byte[] sRandomBytes,
            final byte[] cRandomBytes, final byte[] preMasterKey) {
        this(alg);
        encRandomBytes.setClntRandBytes(cRandomBytes);
        encRandomBytes.setServerRandBytes(sRandomBytes);
        encRandomBytes.setPreMasterKey(preMasterKey);
    }

    /**
     * The client data key checks the requested algorithm against the policy and server name, may
     * throw AREncryptionException, and returns the algorithm to use. Under policy 2 the check
     * still runs but nothing is stored. Under any other policy the same value goes to the transfer
     * object and to both data keys, so the client and server keys always share one algorithm.
     */
    protected void setDataEncryptAlg(int alg, int policy, String serverName) throws AREncryptionException {
        int algParamToSet = keyInfo.getCntDataKey().validateAlgAndPolicyForFipsModeCheck(alg, policy, serverName);

        if (policy != 2) {
            getDataEncRandomBytesObj().setAlg(algParamToSet);
            keyInfo.getCntDataKey().setAlgorithmParam(algParamToSet);
            keyInfo.getSvrDataKey().setAlgorithmParam(algParamToSet);
        }
    }

    protected void setClientRandBytes(final byte[] cRandomBytes) {
        getDataEncRandomBytesObj().setClntRandBytes(cRandomBytes);
    }

    protected byte[] getClientRandBytes() {
        return getDataEncRandomBytesObj().getClntRandBytes();
    }

    protected void setServerRandBytes(final byte[] sRandomBytes) {
        getDataEncRandomBytesObj().setServerRandBytes(sRandomBytes);
    }

    protected byte[] getPreMasterKey() {
        return getDataEncRandomBytesObj().getPreMasterKey();
    }

    protected void setPreMasterKey(byte[] preMasterKey) {
        getDataEncRandomBytesObj().setPreMasterKey(preMasterKey);
    }

    public NetWorkDataKeyInfo getClintKeyInfo() {
        return keyInfo;
    }

    protected NetWorkDateEncTransferObject getDataEncRandomBytesObj() {
        return this.encRandomBytes;
    }

    /**
     * Clears the random bytes and pre-master key but keeps the algorithm on the same object, so a
     * later exchange can reuse it.
     */
    public void resetDataEncRandomBytesObj() {
        this.encRandomBytes.setClntRandBytes(null);
        this.encRandomBytes.setServerRandBytes(null);
        this.encRandomBytes.setPreMasterKey(null);
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Always false here.
     */
    protected boolean isAnEncryptedAPICall() {
        return false;
    }

    public void setServerClientDataKey(NetWorkDataKeyInfo dataKeyObj) {
        this.keyInfo = dataKeyObj;
    }
}
