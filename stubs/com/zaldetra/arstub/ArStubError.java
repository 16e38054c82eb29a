// Stand-in for the application server: an error status the stand-in answers a call with.
package com.zaldetra.arstub;

import com.zaldetra.arsys.arrpc.ArStatusStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Refuses a call: its status entries go into the reply's status list.
 */
public class ArStubError extends Exception {
    private static final long serialVersionUID = 1L;

    private final List<ArStatusStruct> status = new ArrayList<ArStatusStruct>();

    /**
     * @param messageType 2 for an error, 3 for a fatal error
     * @param messageText null for the client's catalog text of the number
     */
    public ArStubError(int messageType, int messageNum, String messageText, String appendedText) {
        super(messageNum + " " + (messageText == null ? "" : messageText) + " " + (appendedText == null ? "" : appendedText));
        add(messageType, messageNum, messageText, appendedText);
    }

    /** An error with the client's catalog text for the number. */
    public ArStubError(int messageNum, String appendedText) {
        this(2, messageNum, null, appendedText);
    }

    /** Adds one more entry. */
    public ArStubError add(int messageType, int messageNum, String messageText, String appendedText) {
        status.add(new ArStatusStruct(messageType, messageNum, messageText, appendedText));
        return this;
    }

    public List<ArStatusStruct> getStatus() {
        return status;
    }
}
