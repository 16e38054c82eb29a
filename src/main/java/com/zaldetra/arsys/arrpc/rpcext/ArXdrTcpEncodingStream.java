package com.zaldetra.arsys.arrpc.rpcext;

import com.zaldetra.arsys.utils.StringByteUtil;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrTcpEncodingStream;

/**
 * Encoding counterpart of {@link ArXdrTcpDecodingStream}. While processing is on, the parameters
 * are kept whole from arExcBeforeXdrEncodeParams() to endEncoding(): what does not fit in the
 * buffer is set aside instead of being sent as a fragment. At the end they pass through
 * arEncAfterXdrEncoding(), which checks isArEncryptionOn() itself, and the record goes out in
 * fragments of at most the initial buffer size.
 */
public class ArXdrTcpEncodingStream extends XdrTcpEncodingStream {
	/**
	 * Both switches default to on.
	 */
	private boolean arEncryptionOn = true;
	private boolean arProcessOn = true;
	private transient boolean dataNotInXdrBuffer = false;
	/** End of the record mark and call header; 0 while no parameters are being encoded. */
	private int headerIndex;
	private int bufferSize;
	/** Parameter bytes set aside when the buffer was full. */
	private ByteBuffer pending;

	protected ArXdrTcpEncodingStream(Socket socket, byte[] buffer) throws IOException {
		super(socket, buffer);
		setBufferSize(buffer.length);
	}

	@Override
	public void beginEncoding() throws OncRpcException, IOException {
		headerIndex = 0;
		pending = null;
		resetArFlags();
		super.beginEncoding();
	}

	/**
	 * The current write position is taken as the header end; what is encoded from here to
	 * endEncoding() is the payload handed to arEncAfterXdrEncoding().
	 */
	public void arExcBeforeXdrEncodeParams() {
		resetArFlags();
		pending = null;
		headerIndex = getBufferIndex();
	}

	/**
	 * Processes the encoded parameters before they are sent; subclasses override this. The bytes
	 * returned replace the parameters, unless they are the stream's own buffer, which the
	 * override has then laid out itself up to the buffer index.
	 */
	protected byte[] arEncAfterXdrEncoding(byte[] buf) throws OncRpcException, IOException {
		// The base version returns its input unchanged.
		return buf;
	}

	@Override
	protected void flush(boolean lastFragment) throws OncRpcException, IOException {
		if (lastFragment || headerIndex == 0 || !isArProcessOn()) {
			super.flush(lastFragment);
			return;
		}
		int len = getBufferIndex() - headerIndex;
		if (pending == null) {
			pending = ByteBuffer.allocate(StringByteUtil.getNewBufferCapacityForExpanding(bufferSize, len));
		}
		pending = StringByteUtil.checkAndExpandByteBufferCapacity(pending, len);
		pending.put(getBufferArray(), headerIndex, len);
		setBufferIndex(headerIndex);
		setDataNotInXdrBuffer(true);
	}

	@Override
	public void endEncoding() throws OncRpcException, IOException {
		if (headerIndex > 0 && isArProcessOn()) {
			byte[] params = getEncodedBuffer();
			byte[] processed = arEncAfterXdrEncoding(params);
			int start = headerIndex;
			headerIndex = 0;
			if (processed != params && processed != getBufferArray()) {
				setBufferIndex(start);
				putBytes(processed, 0, processed.length);
			}
			if (getBufferIndex() > bufferSize) {
				// a grown buffer goes out in fragments of the initial size
				byte[] record = getBufferArray();
				int end = getBufferIndex();
				setBuffer(ArSoftByteArrayManager.get(bufferSize, false));
				setBufferIndex(4);
				putBytes(record, 4, end - 4);
				ArSoftByteArrayManager.release(record);
			}
		}
		headerIndex = 0;
		super.endEncoding();
	}

	/**
	 * Returns the encoded parameters. When some were set aside, the buffer is made to hold the
	 * header and all parameters again (through changeBufferIfNeeded() or a larger pooled array).
	 */
	protected byte[] getEncodedBuffer() {
		byte[] xdrBuf = getBufferArray();
		int len = getBufferIndex() - headerIndex;
		if (!isDataNotInXdrBuffer()) {
			byte[] params = new byte[len];
			System.arraycopy(xdrBuf, headerIndex, params, 0, len);
			return params;
		}
		pending = StringByteUtil.checkAndExpandByteBufferCapacity(pending, len);
		pending.put(xdrBuf, headerIndex, len);
		byte[] params = new byte[pending.position()];
		pending.position(0);
		pending.get(params);
		pending = null;
		int needed = headerIndex + params.length;
		setBufferIndex(headerIndex);
		if (getBufferArray().length < needed) {
			changeBufferIfNeeded(params.length, true);
		}
		if (getBufferArray().length < needed) {
			byte[] larger = ArSoftByteArrayManager.get(needed, needed + bufferSize, false);
			System.arraycopy(getBufferArray(), 0, larger, 0, headerIndex);
			replaceBuffer(larger);
		}
		System.arraycopy(params, 0, getBufferArray(), headerIndex, params.length);
		setBufferIndex(needed);
		setBufferHighmark(getBufferArray().length - 4);
		return params;
	}

	/** Writes raw bytes at the buffer index, sending full buffers as fragments. */
	private void putBytes(byte[] src, int offset, int len) throws OncRpcException, IOException {
		while (len > 0) {
			if (getBufferIndex() >= getBufferHighmark() + 4) {
				flush(false);
			}
			int n = Math.min(getBufferHighmark() + 4 - getBufferIndex(), len);
			System.arraycopy(src, offset, getBufferArray(), getBufferIndex(), n);
			setBufferIndex(getBufferIndex() + n);
			offset += n;
			len -= n;
		}
	}

	/** Returns a copy of the record mark and call header, or null before any parameters. */
	protected byte[] getHeaderBuf() {
		if (headerIndex == 0) {
			return null;
		}
		byte[] header = new byte[headerIndex];
		System.arraycopy(getBufferArray(), 0, header, 0, headerIndex);
		return header;
	}

	/**
	 * goal here is to make room for the parameters; returns the new buffer size or 0 if unchanged.
	 * The base version never resizes.
	 */
	int changeBufferIfNeeded(int dataLen, boolean xdrApplied) {
		return 0;
	}

	protected byte[] getBufferArray() {
		return super.getBuffer();
	}

	protected void replaceBuffer(byte[] newBuf) {
		super.setBuffer(newBuf);
	}

	public boolean isArProcessOn() {
		return arProcessOn;
	}

	public void setArProcessOn(boolean arProcessOn) {
		this.arProcessOn = arProcessOn;
	}

	protected boolean isDataNotInXdrBuffer() {
		return dataNotInXdrBuffer;
	}

	protected void setDataNotInXdrBuffer(boolean dataNotInXdrBuffer) {
		this.dataNotInXdrBuffer = dataNotInXdrBuffer;
	}

	protected void resetArFlags() {
		setDataNotInXdrBuffer(false);
	}

	public boolean isArEncryptionOn() {
		return arEncryptionOn;
	}

	public void setArEncryptionOn(boolean arEncryptionOn) {
		this.arEncryptionOn = arEncryptionOn;
	}

	int getBufferSize() {
		return bufferSize;
	}

	void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
}
