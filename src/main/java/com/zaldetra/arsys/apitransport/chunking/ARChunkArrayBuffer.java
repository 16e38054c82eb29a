package com.zaldetra.arsys.apitransport.chunking;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;
import com.zaldetra.arsys.utils.StringByteUtil;

import org.apache.log4j.Logger;

/**
 * Archunk array buffer.
 */
public abstract class ARChunkArrayBuffer extends ARChunkReceiveProcessor
{

	private static Logger logger = Logger.getLogger(ARChunkArrayBuffer.class);
	/** The bytes buffer. */
	protected byte[] bytesBuffer;
	
	/** The header len. */
	private int headerLen;

	/* (non-Javadoc)
	 * @see com.zaldetra.arsys.apitransport.chunking.ARChunkReceiveProcessor#retrieveChunkingData(com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut)
	 */
	@Override
	public void retrieveChunkingData(ArRpcXdrOut xdrOut)
		throws ARException
	{
		// The base call runs first so the done flag is read even when this round carries no output
		// bytes.
		super.retrieveChunkingData(xdrOut);
		byte[] receivedBuf = getOutPutByteBuffer(xdrOut);
		if (receivedBuf == null) {
			return;
		}
		logger.debug("retrieveChunkingData: received data len= "+receivedBuf.length);
		// The header is stripped only from the first chunk and later chunks are appended whole.
		// With headerLen 8 and 100 bytes received, the buffer starts at 92 bytes.
		if (bytesBuffer == null) {
			int l = getHeaderLen();
			bytesBuffer = StringByteUtil.getByteArrays(receivedBuf, l, receivedBuf.length - l);
			logger.debug("retrieveChunkingData: headerLen="+l+" buffer len="+bytesBuffer.length);
		} else {
			// concatenate the newly received bytes with previous received bytes.
			bytesBuffer = StringByteUtil.concatenateByteArrays(bytesBuffer, receivedBuf);
			logger.debug("retrieveChunkingData: concatenated buffer len="+bytesBuffer.length);
		}

	}

	/* (non-Javadoc)
	 * @see com.zaldetra.arsys.apitransport.chunking.ARChunkReceiveProcessor#postProcess(com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut)
	 */
	@Override
	public void postProcess(ArRpcXdrOut xdrOut)
		throws ARException
	{

		if (isCompressed()) {
			if (bytesBuffer != null) {
				logger.debug("postProcess: compressed data, len="+bytesBuffer.length);
			}

			// This inflates only after every chunk has been joined. A null buffer stays null.
			bytesBuffer = inflateBytes(bytesBuffer);
			if (bytesBuffer != null) {
				logger.debug("postProcess: decompressed data, len="+bytesBuffer.length);
			}
		}

		// The subclass gets back the assembled, and possibly inflated, buffer.
		setBackOutPutByteBuffer(xdrOut);
	}

	/**
	 * Gets the output byte buffer.
	 *
	 * @param xdrOut the xdr out
	 * @return the output byte buffer
	 */
	protected abstract byte[] getOutPutByteBuffer(ArRpcXdrOut xdrOut);
	
	/**
	 * Sets the back output byte buffer.
	 *
	 * @param xdrOut the new back output byte buffer
	 */
	protected abstract void setBackOutPutByteBuffer(ArRpcXdrOut xdrOut);
	
	/**
	 * Gets the header len.
	 *
	 * @return the header len
	 */
	int getHeaderLen() {
		return headerLen;
	}
	
	/**
	 * Sets the header len.
	 *
	 * @param headerLen the new header len
	 */
	protected void setHeaderLen(int headerLen) {
		this.headerLen = headerLen;
	}



}
