/*
 * Starts an ArStubServer on loopback with a free port and connects an ApiRpcClientStubBase to it.
 * The tests check what the connection records in its call context (encryption flag, session id,
 * server version, charset, queue list) and then issue server-info calls through arCall. In these
 * tests the third argument of ArStubServer.start selects plain calls (2) or encrypted calls after
 * a key exchange (1). They also check the error numbers for refused connections.
 */
package com.zaldetra.arsys.apitransport.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.arstub.ArStubServer;
import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12In;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12Out;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

public class ApiRpcClientStubBaseTest {
    private ArStubServer server;
    private ApiRpcClientStubBase stub;

    @After
    public void tearDown() throws Exception {
        // The stub stays null when its constructor threw, as in the refused-connection test, so
        // only a built stub is closed, before the server stops.
        if (stub != null) {
            stub.close();
        }
        server.stop();
    }

    /**
     * Sends procedure 97 with the given info codes and checks the reply status before any value is
     * read. The tests read reply entries in the same order as the requested codes.
     */
    private ArGetServerInfo12Out serverInfo(int... codes) throws ARException {
        ArGetServerInfo12In in = new ArGetServerInfo12In();
        in.setControl(new ArControlStruct12());
        in.requestList.value = codes;
        ArGetServerInfo12Out out = new ArGetServerInfo12Out();
        stub.arCall(97, in, out);
        ApiRpcClientStubBase.verifyStatus(out);
        return out;
    }

    @Test
    public void plainPolicyConnectsWithoutKeyExchange() throws Exception {
        server = ArStubServer.start("127.0.0.1", 0, 2);
        server.getState().getServerInfo().put(ApiRpcClientStubBase.AR_SERVER_INFO_DB_QUEUES, "390680, 390681");
        // The third constructor argument is the queue to use; 0 is accepted here, while the
        // refused test shows an unserved queue number failing.
        stub = new ApiRpcClientStubBase("127.0.0.1", server.getPort(), 0, 10000);
        ArRpcCallContext ctx = stub.getArRpcCallContext();
        assertFalse(ctx.isEncryptAPICalls());
        assertEquals(0, ctx.getEncCtx().getSessionId());
        assertEquals(9, ctx.getServerContext().getServerMajorVersion());
        assertEquals("UTF-8", ctx.getServerContext().getServerCharSetName());
        // the queue list ends with 0, as ARServerUser scans it
        assertArrayEquals(new int[] { 390680, 390681, 0 }, ctx.getServerContext().getDbQueues());
        // In this plain test code 133 comes back as 2, and in the encrypting test it comes back as
        // 1, the same number each server was started with; code 4 gives the version text.
        ArGetServerInfo12Out out = serverInfo(133, 4);
        assertEquals(2, out.serverInfoList.value[0].value.intVal);
        assertEquals("9.1.00", out.serverInfoList.value[1].value.charVal);
    }

    @Test
    public void encryptingPolicyRunsKeyExchangeAndLaterCallsWork() throws Exception {
        server = ArStubServer.start("127.0.0.1", 0, 1);
        stub = new ApiRpcClientStubBase("127.0.0.1", server.getPort(), 0, 10000);
        ArRpcCallContext ctx = stub.getArRpcCallContext();
        assertTrue(ctx.isEncryptAPICalls());
        assertTrue(ctx.getServerContext().isEncryptionEnabled());
        assertTrue(ctx.getEncCtx().getSessionId() != 0);
        // the connection already recorded the version through an encrypted call
        assertEquals(9, ctx.getServerContext().getServerMajorVersion());
        // a reply of many fragments is decrypted whole
        char[] big = new char[200000];
        java.util.Arrays.fill(big, 'x');
        // A 200000-character value under code 77 makes the reply large enough to span many
        // fragments, which all have to be decrypted and joined.
        server.getState().getServerInfo().put(77, new String(big));
        ArGetServerInfo12Out out = serverInfo(133, 4, 77);
        assertEquals(1, out.serverInfoList.value[0].value.intVal);
        assertEquals("9.1.00", out.serverInfoList.value[1].value.charVal);
        assertEquals(new String(big), out.serverInfoList.value[2].value.charVal);
    }

    @Test
    public void refusedConnectionsGive8201ForAnUnservedQueueAnd90WhereNothingListens() throws Exception {
        server = ArStubServer.start("127.0.0.1", 0, 2);
        try {
            // Queue 390700 is not served by the stub, so the constructor throws status 8201 with
            // the queue number as appended text.
            new ApiRpcClientStubBase("127.0.0.1", server.getPort(), 390700, 10000);
            fail();
        } catch (ARException e) {
            assertEquals(8201, e.getLastStatus().get(0).getMessageNum());
            assertEquals("390700", e.getLastStatus().get(0).getAppendedText());
        }
        int port;
        // Binding a free port and closing it at once leaves a port where nothing listens, so the
        // connection is refused and mapped to status 90.
        try (ServerSocket unused = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = unused.getLocalPort();
        }
        try {
            new ApiRpcClientStubBase("127.0.0.1", port, 0, 10000);
            fail();
        } catch (ARException e) {
            assertEquals(90, e.getLastStatus().get(0).getMessageNum());
        }
    }
}
