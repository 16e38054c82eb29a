/*
 * Writes each chunk's output buffer from a chunked AR_GET_SUPPORT_FILE reply to the path given to
 * init, in arrival order. The file is opened on the first non-empty chunk and kept open across
 * calls. end flushes and closes it.
 */
package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.apitransport.chunking.ARChunkReceiveProcessor;
import com.zaldetra.arsys.arrpc.ArGetSupportFile12Out;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

 public class SupportFileWriteProcessor extends ARChunkReceiveProcessor {

	private static Logger logger = Logger
			.getLogger(SupportFileWriteProcessor.class);

	private String outputPath;
	/**
	 * This stays null until a chunk with bytes arrives.
	 */
	private FileOutputStream outputStream = null;

	@Override
	public void init(Object arg) {
		outputPath = (String) arg;
		logger.debug("Support File output path is " + outputPath);
	}

	@Override
	public void retrieveChunkingData(ArRpcXdrOut paramOut) throws ARException {
		super.retrieveChunkingData(paramOut);
		ArGetSupportFile12Out out = (ArGetSupportFile12Out) paramOut;
		byte[] buf = out.getOutputBuf();

		// Empty chunks are skipped, so if no bytes ever arrive, no file is created.
		if (buf == null || buf.length == 0) {
			return;
		}

		try {
			if (outputStream == null) {
				// Opening with FileOutputStream(path) truncates any existing file at that path.
				outputStream = new FileOutputStream(outputPath);				
			}
      		outputStream.write(buf);
		} catch (IOException e) {
			// Open and write failures are rethrown as an ARException.
			throw new ARException(2, 301, e.getLocalizedMessage());
		}

	}

	@Override
	public void end() {
		// This is skipped when no chunk opened the file.
		if(outputStream != null) {
			try {
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				logger.info("Cannot close the input stream for the support file " + outputPath);
  			}
		}
	}
}
