/*
 * Base for receive-side chunk processors. Each round's retrieveChunkingData reads the reply's done
 * flag to end chunking, and inflateBytes decompresses gathered bytes; subclasses override both
 * hooks to buffer and hand back data.
 */
package com.zaldetra.arsys.apitransport.chunking;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.arcompress.ARDecompressor;
import com.zaldetra.arsys.arrpc.ArBoolean;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.util.zip.DataFormatException;

import org.apache.log4j.Logger;

/**
 * Archunk receive processor base.
 */
public abstract class ARChunkReceiveProcessor extends ARChunkProcessorBase implements
		IARChunkReceivable { 
			
	private static Logger logger = Logger.getLogger(ARChunkArrayBuffer.class);
	
	/**
	 * Instantiates a new archunk receive processor base.
	 */
	public ARChunkReceiveProcessor()
	{

	}

	@Override
	public void retrieveChunkingData(ArRpcXdrOut out)
		throws ARException
	{
		//Check chunking done
		ArBoolean done = out.getControl().getDone();
		// Only a value of 1 marks the last chunk; any other value leaves chunkingDone as it was,
		// so hasNextRound stays true.
		if (done.value ==1)
			setChunkingDone(true);

	}

	/**
	 * Does nothing by default; subclasses act here after the last round.
	 */
	@Override
	public void postProcess(ArRpcXdrOut out) throws ARException {

	}


	
	
	/**
	 * Inflate bytes.
	 *
	 * @param compressedBytes the compressed bytes
	 * @return the byte[]
	 * @throws ARException the AR exception
	 */
	byte[] inflateBytes(byte[] compressedBytes)
			throws ARException
	{
		ARDecompressor decompressor = null;
		byte[] ret = null;
		// Null input returns null without creating a decompressor.
		if (compressedBytes != null) {
			decompressor = new ARDecompressor();
			decompressor.setInput(compressedBytes);
			try{
			ret = decompressor.inflate();
			} catch (DataFormatException e) {
				
				logger.error("inflateBytes: received DataFormatException: "+e.getMessage());
				// Wraps the format error as an ARException so callers handle one exception type.
				throw new ARException(2, 160, e.getMessage());
				
			} finally {
				// Runs on success and failure alike, so the decompressor is always ended.
				decompressor.end();
				decompressor = null;
			}
		}
		
		return ret;
	}

}
