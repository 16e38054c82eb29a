/*
 * The call context is the state shared by the client and its two streams. changeToArXdrStream
 * hands it to both streams, and each call reads isEncrypting from it, sets the stream flags to
 * match and marks the procedure number. The encoding stream then encrypts the serialized
 * parameters with the client data key. The decoding stream decrypts the reply with the server data
 * key, so both keys must be in the context before encryption is turned on.
 */
package com.zaldetra.arsys.apitransport.session;

import com.zaldetra.arsys.arencrypt.ARDataKey;
import com.zaldetra.arsys.arencrypt.AREncryptionException;
import com.zaldetra.arsys.arencrypt.NetworkDataEncryption;
import com.zaldetra.arsys.arrpc.rpcext.ArOncRpcTcpClient;
import com.zaldetra.arsys.arrpc.rpcext.ArSoftByteArrayManager;
import com.zaldetra.arsys.arrpc.rpcext.ArXdrTcpDecodingStream;
import com.zaldetra.arsys.arrpc.rpcext.ArXdrTcpEncodingStream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrTcpDecodingStream;
import org.acplt.oncrpc.XdrTcpEncodingStream;

/**
 * RPC client of one connection whose calls are encrypted once the key exchange has succeeded.
 * An encrypted call carries AR_ENCRYPTED_CALL in its procedure number; its parameters are
 * encrypted with the client data key and its reply with the server data key, each sent as an XDR
 * opaque behind the RPC header.
 */
class ArRpcEncTcpClient extends ArOncRpcTcpClient {

    ArRpcEncTcpClient(ArRpcCallContext context, InetAddress host, int program, int version, int port,
            int bufferSize, int timeout) throws OncRpcException, IOException {
        super(ARENC_DEFAULT, context, host, program, version, port, bufferSize, timeout);
    }

    @Override
    protected void changeToArXdrStream(int encType, Object rpcCallContext, int bufSize)
            throws IOException, OncRpcException {
        // The base call comes first so that the streams exist before their context is set. The
        // casts hold because the two factory methods below build only these stream types.
        super.changeToArXdrStream(encType, rpcCallContext, bufSize);
        ((DecodingStream) receivingXdr).context = (ArRpcCallContext) rpcCallContext;
        ((EncodingStream) sendingXdr).context = (ArRpcCallContext) rpcCallContext;
    }

    @Override
    protected XdrTcpDecodingStream aNewXdrTcpDecodingStream(Object callContext, Socket newsock, int bufSize)
            throws IOException {
        // Both streams take their buffer from ArSoftByteArrayManager, sized to a multiple of four
        // bytes.
        return new DecodingStream(newsock,
                ArSoftByteArrayManager.get(ArSoftByteArrayManager.toMultipleOfFourBufferSize(bufSize), true));
    }

    @Override
    protected XdrTcpEncodingStream aNewXdrTcpEncodingStream(Object callContext, Socket sink, int bufSize)
            throws IOException {
        return new EncodingStream(sink,
                ArSoftByteArrayManager.get(ArSoftByteArrayManager.toMultipleOfFourBufferSize(bufSize), true));
    }

    @Override
    public synchronized void call(int procedure, XdrAble params, XdrAble result) throws OncRpcException {
        // This is decided on every call, so calls made while skipXdrEncryption is set, as during
        // the key exchange, go out plain on the same connection.
        boolean encrypting = ((ArRpcCallContext) getRpcCallContext()).isEncrypting();
        // The streams process the parameters and the reply only for an encrypted call.
        ((ArXdrTcpEncodingStream) sendingXdr).setArProcessOn(encrypting);
        ((ArXdrTcpEncodingStream) sendingXdr).setArEncryptionOn(encrypting);
        ((ArXdrTcpDecodingStream) receivingXdr).setArEncryptionOn(encrypting);
        // Only an encrypted call carries the flag in its procedure number. The method is
        // synchronized, so the stream flags set above apply to this call alone.
        super.call(encrypting ? procedure | AR_ENCRYPTED_CALL : procedure, params, result);
    }

    /** Encrypts data and frames it as an XDR opaque: length, bytes, padding. */
    static byte[] encryptToOpaque(ARDataKey key, byte[] plain) throws AREncryptionException {
        byte[] encrypted = new NetworkDataEncryption(false, false).encryptData(key, plain);
        // (n + 3) & ~3 rounds up to a multiple of four. For example, 13 encrypted bytes give a
        // 20-byte frame, and its last three bytes stay zero from allocate.
        ByteBuffer framed = ByteBuffer.allocate(4 + ((encrypted.length + 3) & ~3));
        framed.putInt(encrypted.length).put(encrypted);
        return framed.array();
    }

    /** Reverse of encryptToOpaque. */
    static byte[] decryptFromOpaque(ARDataKey key, byte[] framed) throws AREncryptionException {
        int length = ByteBuffer.wrap(framed).getInt();
        // The length must fit in the bytes after the 4-byte prefix, and anything else is rejected
        // with 9005. For example, a 20-byte frame with length 13 decrypts bytes 4 to 16 and drops
        // the padding.
        if (length < 0 || length > framed.length - 4) {
            throw new AREncryptionException(9005, "encrypted length " + length);
        }
        return new NetworkDataEncryption(false, false).decryptData(key, Arrays.copyOfRange(framed, 4, 4 + length));
    }

    private static class EncodingStream extends ArXdrTcpEncodingStream {
        ArRpcCallContext context;

        EncodingStream(Socket socket, byte[] buffer) throws IOException {
            super(socket, buffer);
        }

        @Override
        protected byte[] arEncAfterXdrEncoding(byte[] buf) throws OncRpcException, IOException {
            // When encryption is off for this call, the serialized parameters go out unchanged.
            if (!isArEncryptionOn()) {
                return buf;
            }
            try {
                return encryptToOpaque(context.getEncCtx().getClintKeyInfo().getCntDataKey(), buf);
            } catch (AREncryptionException e) {
                // An encryption failure becomes an encode error, which the stub's toARException
                // reports as error 91.
                throw new OncRpcException(OncRpcException.RPC_CANTENCODEARGS, e.getMessage());
            }
        }
    }

    private static class DecodingStream extends ArXdrTcpDecodingStream {
        ArRpcCallContext context;

        DecodingStream(Socket socket, byte[] buffer) throws IOException {
            super(socket, buffer);
        }

        @Override
        protected byte[] arEncBeforeUnXdrDecoding(byte[] recBuf) throws OncRpcException, IOException {
            try {
                return decryptFromOpaque(context.getEncCtx().getClintKeyInfo().getSvrDataKey(), recBuf);
            } catch (AREncryptionException e) {
                // A decryption failure, including a bad length, becomes a decode error, which the
                // stub also reports as 91.
                throw new OncRpcException(OncRpcException.RPC_CANTDECODERES, e.getMessage());
            }
        }
    }
}
