/*
 * Has two tests. The first runs a loopback ONC RPC server that records the control of each variant
 * call. It checks that session settings made on ARServerUser arrive in the next call's control,
 * and that an ApiRecorder trace at LEVEL_RESULTS holds no getter lines for them. The second checks
 * that entry calls on a missing form fail with 365 and the form name, then work once the form
 * exists.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.arsys.api.internal.ApiRecorder;
import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12In;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12Out;
import com.zaldetra.arsys.arrpc.ArVariantCallIn;
import com.zaldetra.arsys.arrpc.ArVariantCallOut;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.acplt.oncrpc.server.OncRpcTcpServer;
import org.junit.ClassRule;
import org.junit.Test;

/** Job 3: session settings reach the server in each call's control; job 6: entries need a form. */
public class SessionSettingsTest {
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator");

    @Test(timeout = 30000)
    public void sessionSettingsTravelInTheControlWithoutRecordingTheirGetters() throws Exception {
        // One control per decoded variant call, in call order; procedure 97 gets an empty
        // server-info reply and is not added.
        final List<ArControlStruct12> seen = new ArrayList<ArControlStruct12>();
        OncRpcTcpServer fake = new OncRpcTcpServer((program, version, procedure, in, out) -> {
            if (procedure == 97) {
                new ArGetServerInfo12In().xdrDecode(in);
                return new ArGetServerInfo12Out();
            }
            ArVariantCallIn call = new ArVariantCallIn();
            call.xdrDecode(in);
            seen.add(call.control);
            return new ArVariantCallOut();
        }, InetAddress.getLoopbackAddress(), 0, 65536);
        fake.start();
        ARServerUser u = new ARServerUser("Demo", "pw", "", "127.0.0.1", fake.getPort());
        // The first path returned by startRecording names the trace file, which the finally block
        // deletes.
        File file = new File(u.startRecording(ApiRecorder.LEVEL_RESULTS, "sessionsettings").get(0));
        try {
            u.setClientType(4);
            u.setVUIType(2);
            u.setOverridePrevIP(true);
            u.setChunkResponseSize(1234);
            u.verifyUser();
            // Recording is stopped before the file is read, so the trace holds only the calls
            // above.
            u.stopRecording();
            ArControlStruct12 control = seen.get(0);
            assertEquals(4, control.clientType);
            assertEquals(2, control.vuiType);
            assertTrue(control.overridePrevIP);
            assertEquals(1234, control.chunkResponseSize);
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // The trace must hold no "(gsc): " line for any of these options.
            for (String option : new String[] {"1", "7", "8", "9"}) {
                assertFalse(text, text.contains("(gsc): " + option + "\n"));
            }

            // New values must reach the second call, so settings travel with every call and not
            // only with the first.
            u.setOverridePrevIP(false);
            u.setClientType(0);
            u.verifyUser();
            assertFalse(seen.get(1).overridePrevIP);
            assertEquals(0, seen.get(1).clientType);
        } finally {
            u.logout();
            fake.close();
            file.delete();
        }
    }

    @Test
    public void entryCallsOnAnUnknownFormAreRefusedWith365() throws ARException {
        ARServerUser u = STAND_IN.user("Demo", "pw");
        Entry entry = new Entry();
        entry.put(8, new Value("a"));
        // Five entry operations on a form that does not exist yet; each must fail the same way.
        Call[] calls = {() -> u.createEntry("Nowhere", entry), () -> u.getEntry("Nowhere", "1", null),
            () -> u.setEntry("Nowhere", "1", entry, null, 0), () -> u.deleteEntry("Nowhere", "1", 0),
            () -> u.getListEntry("Nowhere", null, 0, 0, null, null, false, null)};
        for (Call call : calls) {
            try {
                call.run();
                fail();
            } catch (ARException e) {
                assertEquals(365, e.getLastStatus().get(0).getMessageNum());
                assertEquals("Nowhere", e.getLastStatus().get(0).getAppendedText());
            }
        }
        Form form = new Form();
        form.setName("Nowhere");
        u.createForm(form);
        // After the form is created, a lower-case name reaches it too.
        String id = u.createEntry("nowhere", entry);
        assertEquals("a", u.getEntry("Nowhere", id, null).get(8).getValue());
        // the stand-in's own forms need none
        u.createAlertEvent("subject", "app", 1, "here", "server", "text", "host");
        u.logout();
    }

    /**
     * Lets lambdas that throw ARException be stored and run in the loop above.
     */
    private interface Call {
        void run() throws ARException;
    }
}
