package com.zaldetra.arsys.api.internal;

import com.zaldetra.arsys.api.StatusInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Records the API calls a user context makes, one line each, under the context's key: the call,
 * its status and (from level 3) its result. Level 1 (the lowest, as 0 asks for Config's level)
 * records nothing, level 2 calls and status, level 3 also results and the session-setting
 * getters. Without a stream of its own, a started recorder writes to the file arapi_KEY.log in
 * the working directory.
 */
public class ApiRecorder {
    public static final int LEVEL_OFF = 1;
    public static final int LEVEL_CALLS = 2;
    public static final int LEVEL_RESULTS = 3;

    private int m_level;
    private String m_key;
    private final OutputStream m_stream;
    private PrintWriter m_out;
    private boolean m_ownsOut;
    private boolean m_started;
    private long m_callStart;

    /**
     * @param level the level start uses when it is given 0
     * @param stream where to write, or null for the key's file
     */
    public ApiRecorder(int level, OutputStream stream) {
        m_level = level;
        m_stream = stream;
    }

    /**
     * Starts recording at the level under the key.
     * @return the file the recording goes to, or an empty list when it goes to the stream or the
     *         level records nothing
     */
    public synchronized List<String> start(int level, String key) {
        stop();
        if (level != 0) {
            m_level = level;
        }
        m_key = key;
        if (m_level <= LEVEL_OFF) {
            return Collections.emptyList();
        }
        List<String> files = new ArrayList<String>();
        if (m_stream != null) {
            m_out = new PrintWriter(new OutputStreamWriter(m_stream, StandardCharsets.UTF_8));
        } else {
            String name = (key == null || key.isEmpty()) ? "arapi.log"
                : "arapi_" + key.replaceAll("[^A-Za-z0-9._-]", "_") + ".log";
            File file = new File(name).getAbsoluteFile();
            try {
                m_out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true),
                    StandardCharsets.UTF_8));
            } catch (IOException e) {
                return Collections.emptyList();
            }
            m_ownsOut = true;
            files.add(file.getPath());
        }
        m_started = true;
        write("start, level " + m_level);
        return files;
    }

    /** Stops recording; a file the recorder opened is closed, a handed stream only flushed. */
    public synchronized void stop() {
        if (m_out != null) {
            if (m_started) {
                write("stop");
            }
            if (m_ownsOut) {
                m_out.close();
            } else {
                m_out.flush();
            }
        }
        m_out = null;
        m_ownsOut = false;
        m_started = false;
    }

    public synchronized boolean isRecording() {
        return m_started && m_level > LEVEL_OFF;
    }

    /** True when getters of session settings are not recorded (below level 3). */
    public synchronized boolean isSuppressed() {
        return !isRecording() || m_level < LEVEL_RESULTS;
    }

    /** Records a call: its name, short code and arguments. */
    public synchronized void record(String name, String code, Object... args) {
        if (isRecording()) {
            write("call " + name + " (" + code + ")"
                + (args == null || args.length == 0 ? "" : ": " + format(args)));
        }
    }

    public void recordCall(String name, String code, Object... args) {
        record(name, code, args);
    }

    /** Records a call and starts timing it for endCall. */
    public synchronized void startCall(String name, String code, Object... args) {
        m_callStart = System.currentTimeMillis();
        record(name, code, args);
    }

    /** Records the status, time taken and result of the call startCall began. */
    public synchronized void endCall(List<StatusInfo> status, Object... result) {
        if (isRecording()) {
            write("time " + (System.currentTimeMillis() - m_callStart) + " ms");
        }
        recordResult(status, result);
    }

    public synchronized void recordStatus(List<StatusInfo> status) {
        if (isRecording()) {
            write("status " + (status == null || status.isEmpty() ? "OK" : status.toString()));
        }
    }

    /** Records the status and, from level 3, the result values. */
    public synchronized void recordResult(List<StatusInfo> status, Object... result) {
        recordStatus(status);
        if (m_level >= LEVEL_RESULTS && isRecording() && result != null && result.length > 0) {
            write("result: " + format(result));
        }
    }

    public synchronized void recordLabeledResult(List<StatusInfo> status, String label, Object result) {
        recordStatus(status);
        if (m_level >= LEVEL_RESULTS && isRecording()) {
            write("result " + label + format(new Object[] {result}));
        }
    }

    private void write(String line) {
        m_out.println("[" + m_key + "] " + line);
        m_out.flush();
    }

    /** The values, comma separated; arrays shown element by element. */
    private static String format(Object[] values) {
        String s = Arrays.deepToString(values);
        return s.substring(1, s.length() - 1);
    }
}
