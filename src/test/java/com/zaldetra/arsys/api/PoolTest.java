package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12In;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12Out;
import com.zaldetra.arsys.arrpc.ArImport15In;
import com.zaldetra.arsys.arrpc.ArRpcProcedures;
import com.zaldetra.arsys.arrpc.ArVariantCallIn;
import com.zaldetra.arsys.arrpc.ArVariantCallOut;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CyclicBarrier;

import org.acplt.oncrpc.server.OncRpcTcpServer;
import org.junit.ClassRule;
import org.junit.Test;

/** Jobs 2 (pool limits, settings, lifespan) and 3 (session settings) through ARServerUser. */
public class PoolTest {
    /**
     * Two accounts, so one test can run calls as Demo and as Joe at the same time.
     */
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator", "Joe:jp:Support");

    private static ARServerUser user() {
        return STAND_IN.user("Demo", "pw");
    }

    /**
     * Logging out after the verify hands the proxy back, which with pooling on leaves it free in
     * the pool.
     */
    private static void verifyAndLogout() throws ARException {
        ARServerUser u = user();
        u.verifyUser();
        u.logout();
    }

    private static ProxyManager.PoolInfo pool() {
        return pool(STAND_IN.getPort());
    }

    /**
     * Returns the pool for the loopback address and this port, failing the test if no such pool
     * exists yet.
     */
    private static ProxyManager.PoolInfo pool(int port) {
        for (ProxyManager.PoolInfo info : ProxyManager.getPoolInformation()) {
            if (info.getPoolServerName().equals("127.0.0.1:" + port)) {
                return info;
            }
        }
        throw new AssertionError("no pool for port " + port);
    }

    @Test
    public void poolIsLimitedAdjustedAndItsProxiesExpireByLifespan() throws Exception {
        // The current settings are saved so the finally block can put them back.
        boolean was = ProxyManager.isUseConnectionPooling();
        int max = ProxyManager.getMaxProxiesPerServer();
        int idle = ProxyManager.getIdleConnectionsPerServer();
        long timeout = ProxyManager.getConnectionTimeoutMilliSec();
        long lifespan = ProxyManager.getConnectionLifespanMilliSec();
        try {
            ProxyManager.setUseConnectionPooling(true);
            // Creates the pool and leaves one proxy free in it.
            verifyAndLogout();
            // a live pool takes the new maximum; idle above it drops to half of it
            ProxyManager.setConnectionLimits(1);
            verifyAndLogout();
            ProxyManager.PoolInfo info = pool();
            assertEquals(1, info.getPoolMaxProxyPerServer());
            assertEquals(0, info.getIdleConnectionsPerServer());
            assertEquals(1, info.getPoolFree());
            // With a maximum of 1 and one proxy already made, no more are left to create.
            assertEquals(0, info.getPoolNotCreated());

            // idle above max drops to half of max; the timeout is kept in milliseconds
            ProxyManager.adjustConnectionPoolVariables(new ProxyManager.PoolInfo(4, 9, 30, ARTimeUnit.SECONDS));
            info = pool();
            assertEquals(4, info.getPoolMaxProxyPerServer());
            assertEquals(2, info.getIdleConnectionsPerServer());
            assertEquals(30000, info.getPoolConnectionTimeout());
            // A maximum of 4 minus the one existing proxy leaves 3 not yet created.
            assertEquals(3, info.getPoolNotCreated());

            // the clean-up task ends the pooled proxy once it outlives the lifespan
            ProxyManager.setConnectionLifespan(200, ARTimeUnit.MILLISECONDS);
            assertEquals(200, ProxyManager.getPoolInformation()[0].getPoolConnectionLifespan());
            // Polls for up to five seconds, since the clean-up task runs on its own schedule.
            long end = System.currentTimeMillis() + 5000;
            while (pool().getPoolFree() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(0, pool().getPoolFree());
            // Once the free proxy has ended, all 4 slots are uncreated again.
            assertEquals(4, pool().getPoolNotCreated());

            ProxyManager.setConnectionLifespan(2, ARTimeUnit.MINUTES);
            // Two minutes reads as 120 seconds, and a null unit gives 120000 milliseconds.
            assertEquals(120, ProxyManager.getConnectionLifespan(ARTimeUnit.SECONDS));
            assertEquals(120000, ProxyManager.getConnectionLifespan(null));
            verifyAndLogout();
            // A new verify makes one fresh proxy, which stays because the lifespan is now long.
            assertEquals(1, pool().getPoolFree());
        } finally {
            ProxyManager.setConnectionLifespan(lifespan, ARTimeUnit.MILLISECONDS);
            ProxyManager.adjustConnectionPoolVariables(new ProxyManager.PoolInfo(max, idle, timeout, null));
            ProxyManager.setUseConnectionPooling(was);
        }
    }

    @Test
    public void anUnpooledProxyOlderThanTheLifespanEndsOnRelease() throws Exception {
        boolean was = ProxyManager.isUseConnectionPooling();
        long lifespan = ProxyManager.getConnectionLifespanMilliSec();
        try {
            ProxyManager.setUseConnectionPooling(false);
            // With pooling off and a 300 ms lifespan, only the proxy's age can end it.
            ProxyManager.setConnectionLifespan(300, ARTimeUnit.MILLISECONDS);
            ARServerUser u = user();
            u.verifyUser();
            // This is the proxy the session holds right after logging in.
            ApiProxyI first = u.getProxyI();
            assertNotNull(first);
            // calls keep the proxy busy, so only the release can end it once it outlives the lifespan
            do {
                Thread.sleep(50);
                u.getListUser(0);
            } while (u.getProxyI() == first && System.currentTimeMillis() - first.getEstablishTime() < 2000);
            // The session holding no proxy shows that the release ended it.
            assertNull(u.getProxyI());
            // A later call on the same session gets a new connection and still works.
            assertEquals("Demo", u.getListUser(0).get(0).getUserName());
            u.logout();
        } finally {
            ProxyManager.setConnectionLifespan(lifespan, ARTimeUnit.MILLISECONDS);
            ProxyManager.setUseConnectionPooling(was);
        }
    }

    /**
     * All twenty rounds must finish within 30 seconds, so a hang while resetting the timer fails
     * the test.
     */
    @Test(timeout = 30000)
    public void threadsSettingTheSameLifespanAtOnceLeaveLaterSettingsFree() throws Exception {
        long lifespan = ProxyManager.getConnectionLifespanMilliSec();
        // The manager is obtained once before any thread starts.
        ProxyManager.getProxyManager();
        try {
            // each round the threads reschedule the clean-up timer to the same new period
            for (int seconds = 1; seconds <= 20; seconds++) {
                final long span = seconds;
                // The barrier releases all four threads together, so their setConnectionLifespan
                // calls overlap.
                final CyclicBarrier start = new CyclicBarrier(4);
                Thread[] threads = new Thread[4];
                for (int i = 0; i < threads.length; i++) {
                    threads[i] = new Thread(() -> {
                        try {
                            start.await();
                        } catch (Exception e) {
                            // The barrier's checked exceptions are wrapped because the Runnable
                            // cannot throw them.
                            throw new IllegalStateException(e);
                        }
                        ProxyManager.setConnectionLifespan(span, ARTimeUnit.SECONDS);
                    });
                    threads[i].start();
                }
                for (Thread t : threads) {
                    t.join();
                }
            }
        } finally {
            ProxyManager.setConnectionLifespan(lifespan, ARTimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void eachCallOverAPooledConnectionRunsAsItsOwnUser() throws Exception {
        boolean was = ProxyManager.isUseConnectionPooling();
        try {
            ProxyManager.setUseConnectionPooling(true);
            ARServerUser demo = user();
            ARServerUser joe = STAND_IN.user("Joe", "jp");
            demo.verifyUser();
            joe.verifyUser();
            assertEquals("Demo", demo.getListUser(0).get(0).getUserName());
            assertEquals("Joe", joe.getListUser(0).get(0).getUserName());
            ARServerUser wrong = STAND_IN.user("Joe", "wrong");
            // A wrong password is refused with message 350, even while the other two sessions are
            // logged in.
            StandIn.assertRefused(350, () -> wrong.getListUser(0));
            wrong.logout();
            demo.logout();
            joe.logout();
        } finally {
            ProxyManager.setUseConnectionPooling(was);
        }
    }

    /** A server that answers each variant call after sleepMs, noting its reservedParam1, and imports at once. */
    private static OncRpcTcpServer fakeServer(final List<String> seen, final long sleepMs) throws Exception {
        // Serves three kinds of request: a server-info request, an import, and every other
        // procedure, which is read as a variant call.
        OncRpcTcpServer fake = new OncRpcTcpServer((program, version, procedure, in, out) -> {
            // Procedure 97 is decoded as a server-info request and answered at once with an empty
            // reply.
            if (procedure == 97) {
                new ArGetServerInfo12In().xdrDecode(in);
                return new ArGetServerInfo12Out();
            }
            // An import is noted as import and answered without delay.
            if (procedure == ArRpcProcedures.AR_IMPORT) {
                new ArImport15In().xdrDecode(in);
                seen.add("import");
                return new ArVariantCallOut();
            }
            ArVariantCallIn call = new ArVariantCallIn();
            call.xdrDecode(in);
            // Records the reservedParam1 sent with each variant call, so tests can see what the
            // session passed along.
            seen.add(call.control.reservedParam1);
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the sleep cleared.
                Thread.currentThread().interrupt();
            }
            return new ArVariantCallOut();
        }, InetAddress.getLoopbackAddress(), 0, 65536);
        fake.start();
        return fake;
    }

    @Test(timeout = 30000)
    public void eachPoolCountsItsOwnLargestSize() throws Exception {
        boolean was = ProxyManager.isUseConnectionPooling();
        // Each call sleeps 500 ms, so the two threads' sessions overlap and need two proxies at
        // once.
        OncRpcTcpServer fake = fakeServer(new ArrayList<String>(), 500);
        try {
            ProxyManager.setUseConnectionPooling(true);
            final int port = fake.getPort();
            Thread[] threads = new Thread[2];
            for (int i = 0; i < threads.length; i++) {
                threads[i] = new Thread(() -> {
                    try {
                        ARServerUser u = new ARServerUser("Demo", "pw", "", "127.0.0.1", port);
                        u.verifyUser();
                        u.logout();
                    } catch (ARException e) {
                        throw new IllegalStateException(e);
                    }
                });
                threads[i].start();
            }
            for (Thread t : threads) {
                t.join();
            }
            verifyAndLogout();
            // The second server's pool reached 2, while the main pool, used by one session at a
            // time, reached only 1.
            assertEquals(2, pool(port).getPoolLargestReachedPoolSize());
            assertEquals(1, pool().getPoolLargestReachedPoolSize());
        } finally {
            ProxyManager.setUseConnectionPooling(was);
            fake.close();
        }
    }

    @Test(timeout = 60000)
    public void sessionSettingsReachTheCalls() throws Exception {
        List<String> seen = new ArrayList<String>();
        OncRpcTcpServer fake = fakeServer(seen, 1500);
        try {
            ARServerUser u = new ARServerUser("Demo", "pw", "", "127.0.0.1", fake.getPort());
            u.setReservedParam1("r1");
            // A 1-second normal timeout is shorter than the 1500 ms reply delay, so verifyUser
            // fails with message 91.
            u.setTimeoutNormal(1);
            try {
                u.verifyUser();
                fail();
            } catch (ARException e) {
                assertEquals(91, e.getLastStatus().get(0).getMessageNum());
            }
            u.logout();
            // The reserved parameter reached the server even though the call timed out.
            assertEquals("r1", seen.get(0));

            u = new ARServerUser("Demo", "pw", "", "127.0.0.1", fake.getPort());
            // Five seconds outlasts the 1500 ms delay, so this verify succeeds.
            u.setTimeoutNormal(5);
            u.verifyUser();

            char[] text = new char[400000];
            // A fixed seed gives the same 400000 random lowercase letters on every run.
            Random random = new Random(5);
            for (int i = 0; i < text.length; i++) {
                text[i] = (char) ('a' + random.nextInt(26));
            }
            seen.clear();
            // With a 50000 chunk size, importing 400000 characters must lead to more than three
            // calls reaching the server.
            u.setChunkResponseSize(50000);
            u.importDefFromBuffer(new String(text), 1, null);
            assertTrue(seen.toString(), seen.size() > 3);
            // a call that receives chunks waits as long as the long timeout says
            u.setTimeoutLong(1);
            try {
                // xmlGetEntry's reply is delayed 1500 ms, which is past the 1-second long timeout.
                u.xmlGetEntry("Form", "Entry", "", null);
                fail();
            } catch (ARException e) {
                assertEquals(91, e.getLastStatus().get(0).getMessageNum());
            }
            u.logout();
        } finally {
            fake.close();
        }
    }

    @Test
    public void supportFilesAreWrittenToTheDefaultOutputDirectory() throws Exception {
        File dir = Files.createTempDirectory("out").toFile();
        File source = new File(dir, "source.txt");
        Files.write(source.toPath(), "support text".getBytes(StandardCharsets.UTF_8));
        ARServerUser u = user();
        try {
            // The support file is created from source.txt before an output directory is set.
            u.createSupportFile(new SupportFile(new SupportFileKey(1, "OutForm", 0, 7), source.getPath()));
            u.setDefaultOutputDirectory(dir.getPath());
            // The downloaded copy must be written to the directory set above.
            File got = new File(u.getSupportFile("OutForm", 7).getFilePath());
            assertEquals(dir, got.getParentFile());
            assertEquals("support text", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
        } finally {
            u.logout();
            // The temporary files and directory are removed even when an assertion fails.
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }
}
