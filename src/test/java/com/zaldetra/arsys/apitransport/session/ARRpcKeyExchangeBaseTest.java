/*
 * Tests that the key-exchange helpers of ARRpcKeyExchangeBase undo each other. A pre-master key
 * encrypted with a public key is recovered with the matching private key. A session id encrypted
 * with one node's server data key is read back with a second node's key, derived from identical
 * inputs.
 */
package com.zaldetra.arsys.apitransport.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zaldetra.arsys.arencrypt.ARPublicKey;
import com.zaldetra.arsys.arencrypt.KeyExchangeEncryption;
import com.zaldetra.arsys.arencrypt.NetWorkDataKeyInfo;
import com.zaldetra.arsys.arencrypt.RsaPrivateKey;
import com.zaldetra.arsys.utils.StringByteUtil;

import org.junit.Test;

public class ARRpcKeyExchangeBaseTest {

    /**
     * The empty anonymous subclass lets the test create the base type and call its exchange
     * helpers directly.
     */
    private final ARRpcKeyExchangeBase exchange = new ARRpcKeyExchangeBase() {
    };

    @Test
    public void preMasterKeyCrossesWithThePublicKeyAndBackWithThePrivateKey() throws Exception {
        RsaPrivateKey serverKey = KeyExchangeEncryption.createServerKey(1024, 1);
        ARPublicKey clientKey = new ARPublicKey();
        // The public key takes the key material of the server key, so the round trip below only
        // succeeds if the two halves form one pair.
        clientKey.setKey(serverKey.getKey());
        clientKey.setAlgorithmParam(1);
        byte[] preMasterKey = StringByteUtil.generateRandomBytes(40);

        byte[] encrypted = exchange.xdrAndEncryptPreMasterKey(clientKey, preMasterKey);
        // The first argument of the decrypting call is passed as null here.
        assertArrayEquals(preMasterKey, exchange.unxdrAndDecryptPreMasterKey(null, serverKey, encrypted));
    }

    @Test
    public void sessionIdCrossesWithTheServerDataKeyBothSidesDerive() throws Exception {
        byte[] clientRand = StringByteUtil.generateRandomBytes(20);
        byte[] serverRand = StringByteUtil.generateRandomBytes(20);
        byte[] preMasterKey = StringByteUtil.generateRandomBytes(40);
        // Two separate nodes built from the same id, random bytes and pre-master key play server
        // and client; the test passes only if both derive the same server data key.
        NetWorkDataKeyInfo server = keys(new AREncryptAPISessionNodeBase(7, serverRand, clientRand, preMasterKey));
        NetWorkDataKeyInfo client = keys(new AREncryptAPISessionNodeBase(7, serverRand, clientRand, preMasterKey));

        byte[] encrypted = exchange.xdrAndEncryptSessionId(server.getSvrDataKey(), 4711);
        assertEquals(4711, exchange.unxdrAndDecryptSessionId(client.getSvrDataKey(), encrypted));
    }

    private static NetWorkDataKeyInfo keys(AREncryptAPISessionNodeBase node) throws Exception {
        // The data keys come from genDataEncKeys fed with the node's random-bytes object, and they
        // are read after this call.
        node.getClintKeyInfo().genDataEncKeys(node.getDataEncRandomBytesObj());
        return node.getClintKeyInfo();
    }
}
