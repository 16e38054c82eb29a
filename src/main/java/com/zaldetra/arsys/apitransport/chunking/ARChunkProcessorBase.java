package com.zaldetra.arsys.apitransport.chunking;

import com.zaldetra.arsys.arrpc.ArBoolean;
import com.zaldetra.arsys.arrpc.xdr.ArRpcControlStruct;

import java.nio.ByteBuffer;

/**
 * Archunk processor base.
 */
public abstract class ARChunkProcessorBase implements IARChunkable {
		
	/** The compressed. */
	private boolean compressed=false;
	
	/** The chunking done. */
	private boolean chunkingDone; 
	
	/** The round number. */
	private int roundNumber=0;
	
	/** The server char set name. */
	private String serverCharSetName;
	
	/** The total byte buf. */
	protected ByteBuffer totalByteBuf;
		
	/** The returned byte array. */
	protected byte[] returnedByteArray;
	
	/* (non-Javadoc)
	 * @see com.zaldetra.arsys.apitransport.chunking.IARChunkable#hasNextRound()
	 */
	@Override
	public boolean hasNextRound() {
		// This stays true until a done flag has been set.
		return !isChunkingDone();
	}

	/* (non-Javadoc)
	 * @see com.zaldetra.arsys.apitransport.chunking.IARChunkable#nextRound()
	 */
	@Override
	public void nextRound() {
		// The round number starts at 0, so the first call gives 1, which is what isFirstRound
		// tests for.
		roundNumber++;
	}

	/* (non-Javadoc)
	 * @see com.zaldetra.arsys.apitransport.chunking.IARChunkable#isFirstRound()
	 */
	@Override
	public boolean isFirstRound() {
		return roundNumber==1;
	}

	/**
	 * Checks if is only one round.
	 *
	 * @return true, if is only one round
	 */
	protected boolean isOnlyOneRound() {
		// Only one round means the first round also carried the done flag.
		return (roundNumber== 1 && chunkingDone);
	}

	
	/* (non-Javadoc)
	 * @see com.zaldetra.arsys.apitransport.chunking.IARChunkable#getRoundNumber()
	 */
	@Override
	public int getRoundNumber() {
		return roundNumber;
	}

	/* (non-Javadoc)
	 * @see com.zaldetra.arsys.apitransport.chunking.IARChunkable#setRoundNumber(int)
	 */
	@Override
	public void setRoundNumber(int i) {
		// This lets callers reset or force the round count. isFirstRound and isOnlyOneRound read
		// it directly.
		roundNumber = i;
	}

	/**
	 * Gets the server char set name.
	 *
	 * @return the server char set name
	 */
	protected String getServerCharSetName() {
		return serverCharSetName;
	}

	/* (non-Javadoc)
	 * @see com.zaldetra.arsys.apitransport.chunking.IARChunkable#setServerCharSetName(java.lang.String)
	 */
	@Override
	public void setServerCharSetName(String newServerCharSetName) {
		serverCharSetName = newServerCharSetName;
	}

/** 
 * close/free any I/O stream,system resources.	
 */	
	@Override
	public void end() {
	}
	
	/**
	 * Sets the compressed.
	 *
	 * @param b the new compressed
	 */
	protected void setCompressed(boolean b) {
		compressed = b;
	}

	/**
	 * Checks if is chunking done.
	 *
	 * @return true, if is chunking done
	 */
	protected boolean isChunkingDone() {
		return chunkingDone;
	}

	/**
	 * Sets the chunking done.
	 *
	 * @param b the new chunking done
	 */
	protected void setChunkingDone(boolean b) {
		chunkingDone = b;
	}	
	
	/**
	 * Sets the chunking done.
	 *
	 * @param b the b
	 * @param control the control
	 */
	protected void setChunkingDone(boolean b, ArRpcControlStruct control) {
		// This keeps the local flag and the control's done flag in step. The control flag is
		// encoded as byte 1 for done and 0 otherwise.
		setChunkingDone(b);
		ArBoolean done = null;
		if (b) {
			done = new ArBoolean((byte)1);
		} else {
			done = new ArBoolean((byte)0);
		}
		control.setDone(done);

	}

	
	/**
	 * Checks if is compressed.
	 *
	 * @return true, if is compressed
	 */
	protected boolean isCompressed() {
		return compressed;
	}

	/* (non-Javadoc)
	 * @see com.zaldetra.arsys.apitransport.chunking.IARChunkable#init(java.lang.Object)
	 */
	@Override
	public void init(Object param) {

	}

}
