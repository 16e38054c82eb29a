/*
 * Runs the client half of the encrypted-session handshake over an RPC stub. It asks the server for
 * its encryption policy, public key and data algorithm, and when the policy permits it exchanges
 * random bytes and an encrypted pre-master key so that data keys can be derived.
 * keyExchangeHandler fixes the order: fetchServerInfo, then encryptionIsAllowed, then
 * keyExchangePrepare, keyExchangeBegin and keyExchangeFinal. State is shared through the stub's
 * call context: its encryption context collects the random bytes, keys and session id, and its
 * skip flag keeps the handshake calls out of XDR encryption. Policy 2 turns encryption off, and
 * under policy 0 errors 9010 and 9011 fall back to an unencrypted connection.
 */
package com.zaldetra.arsys.apitransport.session;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.arencrypt.AREncryptionException;
import com.zaldetra.arsys.arencrypt.ARPublicKey;
import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12In;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12Out;
import com.zaldetra.arsys.arrpc.ArKeyExchangeBegin12In;
import com.zaldetra.arsys.arrpc.ArKeyExchangeBegin12Out;
import com.zaldetra.arsys.arrpc.ArKeyExchangeFinal12In;
import com.zaldetra.arsys.arrpc.ArKeyExchangeFinal12Out;
import com.zaldetra.arsys.arrpc.ArRandomBytes;
import com.zaldetra.arsys.arrpc.ArRpcProcedures;
import com.zaldetra.arsys.utils.StringByteUtil;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.apache.log4j.Logger;

class ARKeyExchanger extends ARRpcKeyExchangeBase {
    private transient ApiRpcClientStubBase rpcStub;
    private transient int encryptionPolicy;
    private transient ARPublicKey publicKey;

    private static Logger logger = Logger.getLogger(ARKeyExchanger.class);
    
    protected ARKeyExchanger(ApiRpcClientStubBase rpcStub) {
        this.rpcStub = rpcStub;
        // Starts at 2, the value that turns encryption off, and stays there when the server reply
        // has no policy slot.
        this.encryptionPolicy = 2;
        this.publicKey = new ARPublicKey();
    }

    protected void keyExchangeHandler() throws OncRpcException, IOException, ARException, AREncryptionException {
        ArControlStruct12 control = new ArControlStruct12();
        AREncryptionException unsupported = null;

        try {
            fetchServerInfo(control);
        } catch (AREncryptionException ex) {
            // Under policy 0 a data algorithm the client lacks (9011) goes to the fallback below.
            if (encryptionPolicy != 0) {
                throw ex;
            }
            // Rethrown inside the try below, so it goes through the same policy-0 check as key
            // exchange errors; any other error number is still thrown from there.
            unsupported = ex;
        }

        if (encryptionIsAllowed()) {
            // Turned on before the exchange and turned off again only by the fallback branch.
            rpcStub.getArRpcCallContext().setEncryptAPICalls(true);
            try {
                if (unsupported != null) {
                    throw unsupported;
                }
                keyExchange(control);
            } catch(AREncryptionException ex) {
                // For example, under policy 0 error 9010 leaves the connection unencrypted and
                // logs an info line, while under policy 1 the same error is rethrown.
                if (encryptionPolicy == 0 &&
                        (ex.getErrorNum() == 9010 ||
                        ex.getErrorNum() == 9011)) {

                    rpcStub.getArRpcCallContext().setEncryptAPICalls(false);

                    // The empty name is used only in the log line, when no server context is
                    // attached.
                    String serverName = "";
                    ARServerContext serverContext = rpcStub.getArRpcCallContext().getServerContext();
                    if (serverContext != null) {
                        serverName = serverContext.getServer();
                    }
                    logger.info("Error " + ex.getErrorNum() + " turns off encrytion on the connection since Encrypt-Security-Policy is optional on server " + serverName);
                } else {
                    throw ex;
                }
            }
        }
    } // keyExchangeHandler

    /**
     * Sets encryptionPolicy, the public key and the data algorithm from one server-info call. Four
     * items are requested in a fixed order, and each reply slot is read only if the reply is long
     * enough and that slot carries the matching operation code. A shorter or reordered reply
     * therefore leaves the affected values unchanged.
     */
    private void fetchServerInfo(ArControlStruct12 control) throws OncRpcException, ARException, AREncryptionException {
        // request security policy, public key, data encryption algorithm and its key length
        ArGetServerInfo12In args = new ArGetServerInfo12In();
        args.setControl(control);
        args.requestList.value = new int[4];
        args.requestList.value[0] = 133;
        args.requestList.value[1] = 129;
        args.requestList.value[2] = 132;
        args.requestList.value[3] = 168;

        ArGetServerInfo12Out out = new ArGetServerInfo12Out();

        ArRpcCallContext ctx = rpcStub.getArRpcCallContext();
        // This call goes out without XDR encryption, before any data keys exist; the flag is
        // cleared again right after the call returns.
        ctx.setSkipXdrEncryption(true);

        rpcStub.arCall(ArRpcProcedures.AR_GET_SERVER_INFO, args, out);

        ctx.setSkipXdrEncryption(false);

        ApiRpcClientStubBase.verifyStatus(out);

        String serverName = "";
        ARServerContext serverContext = ctx.getServerContext();
        if (serverContext != null) {
            serverName = serverContext.getServer();
        }

        if ((out.serverInfoList.value.length > 0) && (out.serverInfoList.value[0].operation == 133)) {
            encryptionPolicy = out.serverInfoList.value[0].value.intVal;
        }

        if ((out.serverInfoList.value.length > 1) && (out.serverInfoList.value[1].operation == 129)) {
            publicKey.setKey(out.serverInfoList.value[1].value.byteListVal.bytes);
        }
        
        if ((out.serverInfoList.value.length > 2) && (out.serverInfoList.value[2].operation == 132)) {
            // Runs after slot 0 has been read, because setDataEncryptAlg depends on the policy;
            // the AREncryptionException it can throw is the one keyExchangeHandler may defer under
            // policy 0.
            ctx.getEncCtx().setDataEncryptAlg(out.serverInfoList.value[2].value.intVal, encryptionPolicy, serverName);
        }
        
        // The key length parameter is applied only when the policy does not turn encryption off.
        if ((encryptionPolicy != 2) && 
        		(out.serverInfoList.value.length > 3) && (out.serverInfoList.value[3].operation == 168)) {
        	publicKey.setAlgorithmParam(out.serverInfoList.value[3].value.intVal);
        }
    } // fetchServerInfo

    /**
     * The skip flag stays set across all three steps, so the begin and final calls also go out
     * without XDR encryption.
     */
    protected void keyExchange(ArControlStruct12 control) throws ARException, AREncryptionException, OncRpcException, IOException {
        ArRpcCallContext ctx = rpcStub.getArRpcCallContext();
        ctx.setSkipXdrEncryption(true);

        keyExchangePrepare();

        keyExchangeBegin(control);

        keyExchangeFinal(control);

        ctx.setSkipXdrEncryption(false);
    }

    protected void keyExchangePrepare() throws AREncryptionException {
        AREncryptAPISessionNodeBase encCtx = rpcStub.getArRpcCallContext().getEncCtx();

        // A fresh 20-byte client value and a 40-byte pre-master key for each exchange; the
        // pre-master key is only ever sent in encrypted form.
        encCtx.setClientRandBytes(StringByteUtil.generateRandomBytes(20));
        encCtx.setPreMasterKey(StringByteUtil.generateRandomBytes(40));
    }

    /**
     * Also records the result on the server context: policy 2 marks the server as unencrypted, any
     * other value as encrypted.
     */
    protected boolean encryptionIsAllowed() {
        boolean allowed = (encryptionPolicy != 2);

        ARServerContext serverContext = rpcStub.getArRpcCallContext().getServerContext();
        if (serverContext != null) {
            serverContext.setEncryptionEnabled(allowed);
        }

        return allowed;
    }

    /**
     * Sends the client random bytes and stores the server's random bytes and session id, which
     * keyExchangeFinal reads.
     */
    protected void keyExchangeBegin(ArControlStruct12 control) throws ARException, OncRpcException {
        ArKeyExchangeBegin12In args = new ArKeyExchangeBegin12In();

        AREncryptAPISessionNodeBase encCtx = rpcStub.getArRpcCallContext().getEncCtx();

        args.setControl(control);
        args.clientRandBytes = new ArRandomBytes(encCtx.getClientRandBytes());

        ArKeyExchangeBegin12Out out = new ArKeyExchangeBegin12Out();

        rpcStub.arCall(ArRpcProcedures.AR_KEY_EXCHANGE_BEGIN, args, out);
        ApiRpcClientStubBase.verifyStatus(out);

        encCtx.setServerRandBytes(out.serverRandBytes.value);
        encCtx.getClintKeyInfo().setSessionId(out.sessionId);
    }

    /**
     * Sends the session id together with the pre-master key encrypted under the server's public
     * key. It then derives the data keys and decrypts the session id the server returns under the
     * new server data key. A mismatch with the stored id throws ARException. A null reply decrypts
     * to 0, so it passes only when the stored id is 0.
     */
    protected void keyExchangeFinal(ArControlStruct12 control) throws AREncryptionException, ARException, OncRpcException, IOException {
        ArKeyExchangeFinal12In args = new ArKeyExchangeFinal12In();
        AREncryptAPISessionNodeBase encCtx = rpcStub.getArRpcCallContext().getEncCtx();

        args.control = control;

        args.sessionId = encCtx.getClintKeyInfo().getSessionId();
        logger.debug("sessionID before encryption = " + args.sessionId);

        byte[] encryptedPreMasterKey = xdrAndEncryptPreMasterKey(publicKey, encCtx.getPreMasterKey());

        args.setEncPreMasterKey(encryptedPreMasterKey);
        ArKeyExchangeFinal12Out out = new ArKeyExchangeFinal12Out();

        rpcStub.arCall(ArRpcProcedures.AR_KEY_EXCHANGE_FINAL, args, out);
        ApiRpcClientStubBase.verifyStatus(out);

        // Must run before the reset on the next line, which clears the random bytes and pre-master
        // key these keys are derived from.
        encCtx.getClintKeyInfo().genDataEncKeys(encCtx.getDataEncRandomBytesObj());
        encCtx.resetDataEncRandomBytesObj();

        byte[] encSessionId = out.getEncSessionId();

        int decryptedSessionId = unxdrAndDecryptSessionId(encCtx.getClintKeyInfo().getSvrDataKey(), encSessionId);
        logger.debug("compare to org sessionId = " + encCtx.getClintKeyInfo().getSessionId());

        // the server must echo back the same session id
        if (encCtx.getClintKeyInfo().getSessionId() != decryptedSessionId) {
            throw new ARException(2, 9002);
        }

        encCtx.getClintKeyInfo().setSessionId(decryptedSessionId);
        // Stored both on the key info and on the context, so getSessionId on either one returns
        // the confirmed id.
        encCtx.setSessionId(decryptedSessionId);
    }
}
