/*
 * Supplies the encoding and encryption steps of the key exchange. Each value is XDR-encoded before
 * it is encrypted and XDR-decoded after it is decrypted. The pre-master key uses public-key
 * KeyExchangeEncryption, while the session id uses NetworkDataEncryption with a data key. Hex and
 * byte dumps are written only if debug logging was on when the object was built.
 */
package com.zaldetra.arsys.apitransport.session;

import com.zaldetra.arsys.apitransport.arxdrenc.ArXdrUnXdrBufferStream;
import com.zaldetra.arsys.arencrypt.ARDataKey;
import com.zaldetra.arsys.arencrypt.AREncryptionException;
import com.zaldetra.arsys.arencrypt.ARPPKey;
import com.zaldetra.arsys.arencrypt.KeyExchangeEncryption;
import com.zaldetra.arsys.arencrypt.NetworkDataEncryption;
import com.zaldetra.arsys.utils.ARCommonConfig;
import com.zaldetra.arsys.utils.LogBytes;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.apache.log4j.Logger;

abstract class ARRpcKeyExchangeBase {
	private static Logger logger = Logger.getLogger(ARRpcKeyExchangeBase.class);
	protected boolean isDebugEnabled() { // byte dumps need both the common config flag and debug logging
		return ARCommonConfig.getInstance().getLogBytes() && logger.isDebugEnabled();
	}
    private boolean debugBytesEnabled;

    protected ARRpcKeyExchangeBase() {
        // Read once here, so changing the log level later does not change this instance's byte
        // dumps.
        debugBytesEnabled = logger.isDebugEnabled();
    }

    /**
     * keyExchangeFinal sends the result, and unxdrAndDecryptPreMasterKey reverses it given the
     * matching key.
     */
    protected byte[] xdrAndEncryptPreMasterKey(ARPPKey publicKey, byte[] preMasterKeyBytesToXdrEncrypt) throws IOException, OncRpcException, AREncryptionException {
        byte[] xdred = ArXdrUnXdrBufferStream.xdrBytes(preMasterKeyBytesToXdrEncrypt);

        return new KeyExchangeEncryption(publicKey).encrypt(xdred);
    }

    /**
     * Returns 0 for null input, and also when decryption yields null or no bytes, so these cases
     * look the same as a real id of 0. Otherwise the decrypted bytes are read back as one XDR int.
     */
    protected int unxdrAndDecryptSessionId(ARDataKey dataKeyObj, byte[] sessionIdBytesToXdrDecode) throws IOException, OncRpcException, AREncryptionException {
        int sessionId = 0;

        if (sessionIdBytesToXdrDecode == null)
            return sessionId;

        byte[] dataBytes = decryptDataBytes(dataKeyObj, sessionIdBytesToXdrDecode);

        if (debugBytesEnabled) {
            LogBytes.printByteArrayAsHex(dataBytes, "ArKeyExchange.decryptSessionId sessionIdBytesToXdrDecode hex ");
        }

        if ((dataBytes != null) && (dataBytes.length > 0)) {
            sessionId = ArXdrUnXdrBufferStream.unXdrInt(dataBytes);
        }

        if (debugBytesEnabled) {
            logger.debug("unxdrAndDecryptSessionId(ARDataKey, byte[]) - decrypted sessionId = " + sessionId);
        }

        return sessionId;
    }

    /**
     * Counterpart of unxdrAndDecryptSessionId: the id is XDR-encoded as an int and then encrypted
     * with the data key.
     */
    protected byte[] xdrAndEncryptSessionId(ARDataKey dataKeyObj, int sessionId) throws IOException, OncRpcException, AREncryptionException {
        byte[] xdred = ArXdrUnXdrBufferStream.xdrInt(sessionId);

        return encryptDataBytes(dataKeyObj, xdred);
    }

    protected byte[] unxdrAndDecryptPreMasterKey(AREncryptAPISessionNodeBase svrEncCtx, ARPPKey ppKeyObj, byte[] preMasterKeyBytesToXdrDecode) throws IOException, OncRpcException, AREncryptionException {
        // Reverse of xdrAndEncryptPreMasterKey: decrypt first, then strip the XDR encoding.
        byte[] preMasterKeyDecrypted = new KeyExchangeEncryption(ppKeyObj).decrypt(preMasterKeyBytesToXdrDecode);

        return ArXdrUnXdrBufferStream.unXdrBytes(preMasterKeyDecrypted);
    }

    private byte[] encryptDataBytes(ARDataKey dataKeyObj, byte[] dataBytesBeforeEncrypt) throws AREncryptionException {
        if (debugBytesEnabled) {
            LogBytes.printByteArrayAsHex(dataBytesBeforeEncrypt, "ArKeyExchange.decryptDataBytes hex ");
            LogBytes.printByteArray(dataBytesBeforeEncrypt, "ArKeyExchange.decryptDataBytes bytes ");
        }

        // A new NetworkDataEncryption is built for each call, and the debug flag is passed on to
        // it.
        return new NetworkDataEncryption(false, debugBytesEnabled).encryptData(dataKeyObj, dataBytesBeforeEncrypt);
    }

    private byte[] decryptDataBytes(ARDataKey dataKeyObj, byte[] dataBytesBeforeDecrypt) throws AREncryptionException {
        if (debugBytesEnabled) {
            LogBytes.printByteArrayAsHex(dataBytesBeforeDecrypt, "ArKeyExchange.decryptDataBytes hex ");
            LogBytes.printByteArray(dataBytesBeforeDecrypt, "ArKeyExchange.decryptDataBytes bytes ");
        }

        return new NetworkDataEncryption(false, debugBytesEnabled).decryptData(dataKeyObj, dataBytesBeforeDecrypt);
    }
}
