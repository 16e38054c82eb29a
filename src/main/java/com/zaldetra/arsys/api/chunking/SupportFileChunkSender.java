/*
 * Streams a local file to the server for the support-file create and set calls. init stores the
 * path. The first call to loadOneChunkToParamIn opens the file and records its length, and each
 * call after that reads the next slice into the request until the done flag is set. end closes the
 * streams.
 */
package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.apitransport.chunking.ARChunkProcessorBase;
import com.zaldetra.arsys.apitransport.chunking.IARChunkSendable;
import com.zaldetra.arsys.arrpc.ArSetCreateSupportFile12In;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrIn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class SupportFileChunkSender extends ARChunkProcessorBase implements IARChunkSendable {

	private static Logger logger = Logger
			.getLogger(SupportFileChunkSender.class);

	private String filePath;
	/**
	 * This starts at the file length and drops by each slice size.
	 */
	private long remainingSize;
	private BufferedInputStream inputStream;
	private FileInputStream fileStream;

	@Override
	public void init(Object arg) {
		filePath = (String) arg;
		logger.debug("Support File output path is " + filePath);
	}

	@Override
	public void loadOneChunkToParamIn(int chunkSizeRead, ArRpcXdrIn paramRaw) throws ARException {		
		// The payload limit is chunkSizeRead less 500, for example 9500 bytes from 10000.
		int chunkSize = chunkSizeRead - 500;
		byte[] buf = null;		
		try {
			// The file is opened on the first call and marked not done. A file that fits in one
			// chunk is then flagged done a few lines below, in the same call.
			if( inputStream == null  ){
				File file = new File(filePath);
				remainingSize = file.length();			
				fileStream = new FileInputStream(file);			
				inputStream = new BufferedInputStream(fileStream);
				setChunkingDone(false, paramRaw.getControl());
			}
			int len;
			// A 20000-byte file with a limit of 9500 goes out as slices of 9500, 9500 and 1000
			// bytes.
			if (remainingSize <= chunkSize) {				
				setChunkingDone(true, paramRaw.getControl() );
				len = (int) remainingSize;
			} else {
				len = chunkSize;
			}
			buf= new byte[len];		
			inputStream.read(buf, 0, len);
		} catch (IOException e) {
			// Any I/O failure during opening or reading is rethrown as an ARException.
			throw new ARException(2, 295, e.getLocalizedMessage());
		}	
		((ArSetCreateSupportFile12In) paramRaw).setImportBuf(buf);	
		remainingSize -= buf.length;

	}	

	@Override
	public void end() {
		// If no chunk was ever loaded, no stream was opened and there is nothing to close.
		if(inputStream != null) {
			try {
				inputStream.close();
				fileStream.close();
			} catch (IOException e) {
				logger.info("Cannot close the input stream for the support file " + filePath);
			}
		}
	}

}
