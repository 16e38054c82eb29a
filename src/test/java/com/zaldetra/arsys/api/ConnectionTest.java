/*
 * Runs connection jobs through ARServerUser, Session and ProxyManager against two servers that
 * share one user list: plain, and encrypted, whose context records encryption. Group checks log in
 * on first use, and logout drops the connection. The tests also cover impersonation, session reuse
 * and the default session, pooling on and off, and RPC queue switches with their timeouts. Version
 * splitting and the encryption policy when data algorithm 5 is set are checked last. The plain
 * server's database queue list is set once before any test.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.arstub.ArStubServer;
import com.zaldetra.arsys.apitransport.session.ARServerContext;
import com.zaldetra.arsys.apitransport.session.ApiRpcClientStubBase;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Jobs 1 to 5 as a caller runs them through ARServerUser and Session against the stand-in. */
public class ConnectionTest {
    /**
     * Each string is name, password and comma separated groups; Sub's four groups are the ones the
     * group checks below report.
     */
    private static final String[] USERS = {"Demo:secret:Administrator", "Sub:pw:Sub Administrator,Struct Subadmin,Overlay,Base Overlay"};
    @ClassRule
    public static final StandIn plain = new StandIn(USERS);
    @ClassRule
    public static final StandIn encrypted = new StandIn(0, USERS);

    @BeforeClass
    public static void queues() {
        // Only 390680 is listed, so a switch to 390681 keeps the normal 120 second timeout.
        plain.server().getState().getServerInfo().put(ApiRpcClientStubBase.AR_SERVER_INFO_DB_QUEUES, "390680");
    }

    /**
     * Reads the private isEncryptionEnabled flag, by reflection, from the context ProxyManager
     * holds for that server's host and port.
     */
    private static boolean encryptionRecorded(StandIn server) throws Exception {
        Method m = ARServerContext.class.getDeclaredMethod("isEncryptionEnabled");
        m.setAccessible(true);
        return (Boolean) m.invoke(ProxyManager.getARServerContext("127.0.0.1", server.getPort()));
    }

    @Test
    public void groupChecksLogInOnFirstUseAndLogoutDropsTheConnection() throws Exception {
        // Nothing logs in explicitly: the first group check connects, giving a proxy that logout
        // clears and a later login restores.
        ARServerUser sub = plain.user("Sub", "pw");
        assertTrue(sub.isSubAdministrator());
        assertTrue(sub.isStructSubadmin());
        assertTrue(sub.isMemberOfOverlayGroup());
        assertTrue(sub.isMemberOfBaseOverlayGroup());
        assertFalse(sub.isAdministrator());
        assertNotNull(sub.getProxyI());
        sub.logout();
        assertNull(sub.getProxyI());
        sub.login();
        sub.logout();
    }

    @Test
    public void anAdministratorsLaterCallsRunAsTheUserItImpersonates() throws Exception {
        ARServerUser demo = plain.user("Demo", "secret");
        ARServerUser sub = plain.user("Sub", "pw");
        // A non-administrator impersonating is refused with 352, and an unknown target gives 350.
        StandIn.assertRefused(352, () -> sub.impersonateUser("Demo"));
        StandIn.assertRefused(350, () -> demo.impersonateUser("Nobody"));
        demo.impersonateUser("Sub");
        assertEquals("Sub", demo.getListUser(0).get(0).getUserName());
        // Null ends impersonation, so the next call runs as Demo again.
        demo.impersonateUser(null);
        assertEquals("Demo", demo.getListUser(0).get(0).getUserName());
        demo.logout();
        sub.logout();
    }

    @Test
    public void sessionConnectsOnceReusesThePrimaryUserAndDisconnects() throws Exception {
        Session s = new Session();
        int port = plain.getPort();
        // The returned user keeps the locale and uses the admin queue.
        ARServerUser demo = s.connectToServer("127.0.0.1", port, "de_DE", "Demo", "secret", true, true);
        assertEquals("de_DE", demo.getLocale());
        assertEquals(ARServerUser.AR_RPC_ADMIN_QUEUE, demo.getServerRpcQueueNumber());
        // A second connect to the same host and port returns the first user even with a wrong
        // password, so that password is never checked.
        assertSame(demo, s.connectToServer("127.0.0.1", port, "", "Demo", "wrong", true, false));
        assertSame(demo, s.getServer(null));
        ARServerUser other = s.getServer("localhost", port);
        assertEquals("Demo", other.getUser());
        assertEquals(2, s.count());
        try {
            // Sub's connect to the encrypted server fails with 304 and adds nothing to the
            // session.
            s.connectToServer("127.0.0.1", encrypted.getPort(), "", "Sub", "pw", true, false);
            fail();
        } catch (ARException e) {
            assertEquals(304, e.getLastStatus().get(0).getMessageNum());
        }
        assertEquals(2, s.count());
        s.disconnectFromServer("localhost", port);
        // Each host name is disconnected separately before the count reaches 0.
        s.disconnectFromServer("127.0.0.1", port);
        assertEquals(0, s.count());
    }

    @Test
    public void aUserJoinsTheDefaultSessionUntilLogout() throws Exception {
        Session d = Session.getDefaultSession();
        int before = d.count();
        ARServerUser demo = plain.user("Demo", "secret");
        // A user made without a session joins the default one and leaves it on logout.
        assertSame(d, demo.getSession());
        assertSame(demo, d.getServer("127.0.0.1", plain.getPort()));
        demo.logout();
        assertEquals(before, d.count());
    }

    @Test
    public void poolingReusesOneProxyPerServerAndOffBindsTheProxyToTheUser() throws Exception {
        // Pooling is a static setting, so the old value is put back in finally for the other
        // tests.
        boolean was = ProxyManager.isUseConnectionPooling();
        try {
            ProxyManager.setUseConnectionPooling(true);
            assertTrue(ProxyManager.getProxyManager() instanceof PoolingProxyManager);
            for (String name : new String[] {"Demo", "Sub", "Demo"}) {
                ARServerUser u = plain.user(name, name.equals("Demo") ? "secret" : "pw");
                u.verifyUser();
                // With pooling the user holds no proxy of its own.
                assertNull(u.getProxyI());
                u.logout();
            }
            ProxyManager.PoolInfo pool = null;
            for (ProxyManager.PoolInfo info : ProxyManager.getPoolInformation()) {
                // Pools are named "host:port".
                if (info.getPoolServerName().equals("127.0.0.1:" + plain.getPort())) {
                    pool = info;
                }
            }
            // The three users, each logged out before the next, reuse one proxy: the largest size
            // is 1, it is free again and none is in use.
            assertEquals(1, pool.getPoolLargestReachedPoolSize());
            assertEquals(1, pool.getPoolFree());
            assertEquals(0, pool.getPoolInUse());

            ProxyManager.setUseConnectionPooling(false);
            assertTrue(ProxyManager.getProxyManager() instanceof DefaultProxyManager);
            ARServerUser demo = plain.user("Demo", "secret");
            demo.verifyUser();
            // With pooling off the user holds its own ProxyJRpc.
            assertTrue(demo.getProxyI() instanceof ProxyJRpc);
            demo.logout();
        } finally {
            ProxyManager.setUseConnectionPooling(was);
        }
    }

    @Test
    public void rpcQueuesSwitchTheConnectionAndABadQueueIsRefused() throws Exception {
        ARServerUser demo = plain.user("Demo", "secret");
        demo.usePrivateRpcQueue(390681);
        assertEquals(390681, demo.getServerRpcQueueNumber());
        assertEquals(120, demo.getTimeoutNormal());
        // a queue the server serves with database threads gets a day's timeouts
        demo.usePrivateRpcQueue(390680);
        assertEquals(86400, demo.getTimeoutNormal());
        assertEquals(86400, demo.getTimeoutXLong());
        assertTrue(demo.isAdministrator());
        try {
            // An unserved queue is refused with 8201 and the previous queue stays in use.
            demo.usePrivateRpcQueue(390700);
            fail();
        } catch (ARException e) {
            assertEquals(8201, e.getLastStatus().get(0).getMessageNum());
        }
        assertEquals(390680, demo.getServerRpcQueueNumber());
        demo.useAdminRpcQueue();
        assertEquals(ARServerUser.AR_RPC_ADMIN_QUEUE, demo.getServerRpcQueueNumber());
        demo.useDefaultRpcQueue();
        // The default queue is 0.
        assertEquals(0, demo.getServerRpcQueueNumber());
        assertEquals("9.1.00", demo.getServerInfo(new int[] {4}).get(Integer.valueOf(4)).getValue());
        demo.logout();
    }

    @Test
    public void encryptedConnectionCarriesLaterCallsAndPlainOneRunsNoKeyExchange() throws Exception {
        ARServerUser demo = encrypted.user("Demo", "secret");
        demo.verifyUser();
        // verifyUser runs a key exchange on the encrypted server, which its context records.
        assertTrue(encryptionRecorded(encrypted));
        ServerInfoMap map = new ServerInfoMap();
        map.put(Integer.valueOf(20), new Value("sealed"));
        demo.setServerInfo(map);
        // a queue switch opens a new connection, which agrees its own keys
        demo.usePrivateRpcQueue(390685);
        // The value set before the switch is read back over the new connection.
        assertEquals("sealed", demo.getServerInfo(new int[] {20}).get(Integer.valueOf(20)).getValue());
        demo.logout();

        ARServerUser sub = plain.user("Sub", "pw");
        sub.verifyUser();
        // The plain server's context records no encryption.
        assertFalse(encryptionRecorded(plain));
        sub.logout();
    }

    @Test
    public void serverVersionIsSplitIntoItsParts() throws Exception {
        ARServerUser demo = plain.user("Demo", "secret");
        assertEquals("9.1.00", demo.getServerVersion());
        assertEquals(9, demo.getServerVersionMajor());
        assertEquals(1, demo.getServerVersionMinor());
        // The patch part stays a string, keeping its leading zeros.
        assertEquals("00", demo.getServerVersionPatch());
        demo.logout();
    }

    @Test
    public void optionalPolicyCarriesOnUnencryptedWhenTheClientLacksTheDataAlgorithm() throws Exception {
        // The encrypted server's info map is shared by this class's tests, so finally restores
        // data algorithm 3 and policy 0.
        Map<Integer, Object> info = encrypted.server().getState().getServerInfo();
        info.put(ArStubServer.SERVER_INFO_DATA_ALGORITHM, 5);
        try {
            ARServerUser demo = encrypted.user("Demo", "secret");
            demo.verifyUser();
            // With data algorithm 5 and policy 0 calls still succeed.
            assertEquals("9.1.00", demo.getServerVersion());
            demo.logout();
            info.put(ArStubServer.SERVER_INFO_ENCRYPTION_POLICY, 1);
            // With policy 1 the same login is refused with 9011.
            StandIn.assertRefused(9011, () -> encrypted.user("Demo", "secret").verifyUser());
        } finally {
            info.put(ArStubServer.SERVER_INFO_DATA_ALGORITHM, 3);
            info.put(ArStubServer.SERVER_INFO_ENCRYPTION_POLICY, 0);
        }
    }
}
