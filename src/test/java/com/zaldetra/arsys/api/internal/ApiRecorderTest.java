/*
 * Checks ApiRecorder, which writes lines tagged with a bracketed key for API calls, statuses and
 * results, to a stream or to a file named after the key. Nothing is written before start or after
 * stop, and the level passed to start decides whether results are written. The last test records
 * through ARServerUser against the StandIn server.
 */
package com.zaldetra.arsys.api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.StandIn;

import org.junit.ClassRule;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class ApiRecorderTest {
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator");

    @Test
    public void writesCallAndStatusOnceStartedAndNothingWhenStopped() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ApiRecorder recorder = new ApiRecorder(0, out);
        recorder.recordCall("ARGetListUser", "glu", 2, 0L);
        // Before start, a recorded call leaves the stream empty.
        assertEquals(0, out.size());

        // When a stream is given, start returns no file names.
        assertTrue(recorder.start(ApiRecorder.LEVEL_CALLS, "u1host2020").isEmpty());
        recorder.recordCall("ARGetListUser", "glu", 2, 0L, new int[] {4});
        recorder.recordResult(null, "not at the calls level");
        String text = out.toString("UTF-8");
        // The call line lists the arguments after the name and short name, with the int array
        // shown in brackets.
        assertTrue(text, text.contains("[u1host2020] call ARGetListUser (glu): 2, 0, [4]"));
        assertTrue(text, text.contains("[u1host2020] status OK"));
        // At LEVEL_CALLS a null status is written as OK, but the result text is left out and
        // isSuppressed is true.
        assertFalse(text, text.contains("not at the calls level"));
        assertTrue(recorder.isSuppressed());

        recorder.stop();
        int size = out.size();
        recorder.recordCall("ARGetListGroup", "glg", "F");
        recorder.recordStatus(null);
        // After stop, neither calls nor statuses add bytes.
        assertEquals(size, out.size());
        assertFalse(recorder.isRecording());
    }

    @Test
    public void recordsResultsAtLevelTwo() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ApiRecorder recorder = new ApiRecorder(0, out);
        recorder.start(ApiRecorder.LEVEL_RESULTS, "k");
        assertFalse(recorder.isSuppressed());
        // At LEVEL_RESULTS results aren't suppressed, and a labeled result prints the label
        // followed by the array in brackets.
        recorder.recordLabeledResult(null, "Error Text : ", new Object[] {"boom"});
        assertTrue(out.toString("UTF-8").contains("[k] result Error Text : [boom]"));
    }

    @Test
    public void writesToTheKeysFileWithoutAStream() throws Exception {
        ApiRecorder recorder = new ApiRecorder(0, null);
        // Without a stream, start returns the log file's path; the file name replaces "/" in the
        // key with "_", while lines keep the key as given.
        List<String> files = recorder.start(ApiRecorder.LEVEL_CALLS, "u1/host");
        File file = new File(files.get(0));
        try {
            assertEquals("arapi_u1_host.log", file.getName());
            recorder.record("ARTermination", "term");
            recorder.stop();
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("[u1/host] call ARTermination (term)"));
        } finally {
            file.delete();
        }
    }

    @Test
    public void callsAtLevelThreeRecordNoSessionSettingsTheCallerDidNotRead() throws Exception {
        ARServerUser u = STAND_IN.user("Demo", "pw");
        // Recording starts right after the user is built, before createForms; the file must show
        // the list-entry call and no session-configuration read the caller never made.
        File file = new File(u.startRecording(ApiRecorder.LEVEL_RESULTS, "levelthree").get(0));
        try {
            StandIn.createForms(u, "Rec");
            u.getListEntry("Rec", null, 0, 0, null, null, false, null);
            u.stopRecording();
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("call ARGetListEntry"));
            assertFalse(text, text.contains("ARGetSessionConfiguration"));
        } finally {
            // Logout and file removal run even when an assertion fails.
            u.logout();
            file.delete();
        }
    }
}
