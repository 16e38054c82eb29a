// Stand-in replacement of the ONC RPC library org.acplt.oncrpc (only what this project calls).
package org.acplt.oncrpc;

/**
 * An ONC RPC failure; the reason is one of the RPC_* codes.
 */
public class OncRpcException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Only some of the library's reason codes are declared here; the numbers skipped between them,
     * such as 13 and 14, are named codes in the ONC RPC library.
     */
    public static final int RPC_CANTENCODEARGS = 1;
    public static final int RPC_CANTDECODERES = 2;
    public static final int RPC_CANTSEND = 3;
    public static final int RPC_CANTRECV = 4;
    public static final int RPC_TIMEDOUT = 5;
    public static final int RPC_VERSMISMATCH = 6;
    public static final int RPC_AUTHERROR = 7;
    public static final int RPC_PROGUNAVAIL = 8;
    public static final int RPC_PROGVERSMISMATCH = 9;
    public static final int RPC_PROCUNAVAIL = 10;
    public static final int RPC_CANTDECODEARGS = 11;
    public static final int RPC_SYSTEMERROR = 12;
    public static final int RPC_PROGNOTREGISTERED = 15;
    public static final int RPC_FAILED = 16;
    public static final int RPC_BUFFERUNDERFLOW = 22;
    public static final int RPC_WRONGMESSAGE = 23;

    private final int reason;

    public OncRpcException(int reason) {
        this(reason, "ONC/RPC error " + reason);
    }

    public OncRpcException(int reason, String message) {
        super(message);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
