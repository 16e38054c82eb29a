/*
 * Wraps the ONC/RPC TCP client so that its send and receive streams are the AR XDR stream types,
 * built on buffers from ArSoftByteArrayManager. Each constructor lets the base client connect and
 * then records the encoding type and a call context. encodeParams and decodeResult run the AR
 * hooks on those streams around the base encoding and decoding. They also turn an OutOfMemoryError
 * into an OncRpcException.
 */
package com.zaldetra.arsys.arrpc.rpcext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcTcpClient;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrTcpDecodingStream;
import org.acplt.oncrpc.XdrTcpEncodingStream;
import org.apache.log4j.Logger;

/**
 * <p>
 * A tweaked version of ONC/RPC TCP client, integrated specially with
 * IO streams of ArXdrTcpEncodingStream and
 * ArXdrTcpDecodingStream.
 * </p>
 */
public class ArOncRpcTcpClient extends OncRpcTcpClient {

    private static Logger log = Logger.getLogger(ArOncRpcTcpClient.class);
    protected static final int ARENC_NONE = 1;
    protected static final int ARENC_DEFAULT = 5;
    protected static final int AR_ENCRYPTED_CALL =                32768;
    /**
     * Transient, so it is skipped if the client is serialized; kept for getRpcCallContext.
     */
    private transient Object rpcCallContext;
    /**
     * Starts as ARENC_DEFAULT, but every constructor replaces it with its encType argument.
     */
    private int arEncType = ARENC_DEFAULT;


    public ArOncRpcTcpClient(int encType, Object rpcCallContext, InetAddress host,
            int program, int version, int port, int size, int timeout)
            throws OncRpcException, IOException {
        super(host, program, version, port, size, timeout);
        changeToArXdrStream(encType, rpcCallContext, size);
    }

    public ArOncRpcTcpClient(int encType, Object rpcCallContext, InetAddress host,
            int program, int version, int port, int size)
            throws OncRpcException, IOException {
        super(host, program, version, port, size);
        changeToArXdrStream(encType, rpcCallContext, size);
    }

    /**
     * @param encType
     * @param rpcCallContext
     * @param host
     * @param program
     * @param version
     * @throws OncRpcException
     * @throws IOException
     */
    public ArOncRpcTcpClient(int encType, Object rpcCallContext, InetAddress host,
            int program, int version) throws OncRpcException, IOException {
        super(host, program, version);
        changeToArXdrStream(encType, rpcCallContext, 0);
    }

    public ArOncRpcTcpClient(int encType, Object rpcCallContext, InetAddress host,
            int program, int version, int port) throws OncRpcException,
            IOException {
        super(host, program, version, port);
        changeToArXdrStream(encType, rpcCallContext, 0);
    }

    protected void changeToArXdrStream(int encType, Object rpcCallContext, int bufSize)
            throws IOException, OncRpcException {
        setArEncType(encType);
        this.rpcCallContext = rpcCallContext;
    }


    @Override
    protected XdrTcpDecodingStream aNewXdrTcpDecodingStream(Object callContext,
            Socket newsock, int bufSize) throws IOException {

        // The size is raised to at least 1024 and rounded up to a multiple of four, e.g. 0 becomes
        // 1024 and 1030 becomes 1032. A zero-filled pooled array of that exact size is then taken.
        bufSize = ArSoftByteArrayManager.toMultipleOfFourBufferSize(bufSize);
        return new ArXdrTcpDecodingStream(newsock, ArSoftByteArrayManager.get(bufSize, true));
    }

    @Override
    protected XdrTcpEncodingStream aNewXdrTcpEncodingStream(Object callContext,
            Socket sink, int bufSize) throws IOException {
        bufSize = ArSoftByteArrayManager.toMultipleOfFourBufferSize(bufSize);
        // Same rounding and pooling as the decoding stream, so both directions get aligned buffer
        // sizes.
        return new ArXdrTcpEncodingStream(sink, ArSoftByteArrayManager.get(bufSize, true));
    }

    protected int getArEncType() {
        return arEncType;
    }

    protected void setArEncType(int arEncType) {
        this.arEncType = arEncType;
    }

    /**
     * calls to tweaked versions of encodeParams/decodeParams/check versions of
     * xdr streams
     *
     * @param args
     * @throws OncRpcException
     * @throws IOException
     */
    @Override
    public void encodeParams(XdrAble args) throws OncRpcException, IOException {
        try {
            // Only an AR encoding stream gets the pre-encoding hook; any other stream type is
            // encoded by the base client alone.
            if (sendingXdr instanceof ArXdrTcpEncodingStream) {
                ((ArXdrTcpEncodingStream) sendingXdr).arExcBeforeXdrEncodeParams();
            }
            super.encodeParams(args);
        } catch (OutOfMemoryError e) {
            String msg = "Rpc encoding parameter unknown mapping for encoding ";
            log.error(msg, e);
            // An allocation failure while encoding is logged and reported as RPC_CANTENCODEARGS
            // with a fixed message.
            throw new OncRpcException(OncRpcException.RPC_CANTENCODEARGS, msg);
        }
    }

    @Override
    public void decodeResult(XdrAble args) throws OncRpcException, IOException {
        try {
            // Flags are cleared first so state left from the previous reply cannot skip decoding
            // or redirect the buffer; the hook may then rewrite the received data in place.
            if (receivingXdr instanceof ArXdrTcpDecodingStream) {
                ((ArXdrTcpDecodingStream) receivingXdr).resetArFlags();
                ((ArXdrTcpDecodingStream) receivingXdr).arExcBeforeUnXdrDecodeParams(args);
                // If the hook already decoded the result, the base decode is skipped so the reply
                // is not read twice.
                if(!((ArXdrTcpDecodingStream) receivingXdr).isXdrDecodeDone()){
                    super.decodeResult(args);
                }
            } else {
                super.decodeResult(args);
            }
        } catch (OutOfMemoryError e) {
            // Decoding memory failures become RPC_CANTDECODERES and carry the error's
            // message.
            log.error("Rpc decoding parameter error ", e);
            throw new OncRpcException(OncRpcException.RPC_CANTDECODERES,
                    e.getLocalizedMessage());
        }
    }

    protected Object getRpcCallContext() {
        return rpcCallContext;
    }

    public void setRpcVersion(int version) {
        // Overwrites only the version field inherited from the base client; nothing else about the
        // connection changes.
        this.version = version;
    }

}
