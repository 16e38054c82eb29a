/*
 * Compresses the import buffer once, on the first round, and feeds it to the server in slices.
 * Each call places the next slice into the ArImport15In and sets the chunking-done flag when the
 * final slice is loaded. remainingLength and totalByteBuf carry the read position between calls.
 */
package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.apitransport.chunking.ARChunkProcessorBase;
import com.zaldetra.arsys.apitransport.chunking.IARChunkSendable;
import com.zaldetra.arsys.arcompress.ARCompressor;
import com.zaldetra.arsys.arrpc.ArImport15In;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;

import java.nio.ByteBuffer;

public class ImportChunkSender extends ARChunkProcessorBase implements IARChunkSendable{

	private int remainingLength;
	private ByteBuffer totalByteBuf;

	@Override
	public void loadOneChunkToParamIn(int chunkSizeRead, ArRpcXdrIn paramIn) throws ARException {		
		byte[] buf = ((ArImport15In) paramIn).getImportBuf();
		// A null or empty import buffer loads nothing and leaves the done flag untouched.
		if (buf == null || buf.length == 0) {
			return;
		}
		// The payload limit is chunkSizeRead less 500, so 10000 gives 9500.
		int chunkSize = chunkSizeRead - 500;
		byte chunkedBuf[] = null;
		if (isFirstRound()) {
			ARCompressor compressor = new ARCompressor();

			compressor.setInput(buf);
			byte[] compressedBuf = compressor.deflate();

			remainingLength = compressedBuf.length;

			// If the compressed data fits in one chunk, it is sent whole and totalByteBuf is never
			// allocated.
			if (remainingLength <= chunkSize) {
				setChunkingDone(true, paramIn.getControl());
				chunkedBuf = compressedBuf;
			} else {
				setChunkingDone(false, paramIn.getControl());
				totalByteBuf = ByteBuffer.allocate(compressedBuf.length);
				totalByteBuf.put(compressedBuf);
				// The position is rewound after the put so that the reads below start at byte 0.
				totalByteBuf.position(0);
			}
		}
		if (chunkedBuf == null) {
			int len;
			// For 20000 compressed bytes and a limit of 9500, the slices are 9500, 9500 and 1000,
			// and done is set on the third slice.
			if (remainingLength <= chunkSize) {
				len = remainingLength;
				setChunkingDone(true, paramIn.getControl());
			} else {
				len = chunkSize;
			}
			chunkedBuf = new byte[len];
			totalByteBuf.get(chunkedBuf, 0, len);

		}
		((ArImport15In) paramIn).setImportBuf(chunkedBuf);
		// After a single-chunk send this reaches 0.
		remainingLength -= chunkedBuf.length;

	}
}
