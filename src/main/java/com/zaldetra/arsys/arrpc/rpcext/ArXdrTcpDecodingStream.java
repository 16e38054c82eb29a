package com.zaldetra.arsys.arrpc.rpcext;

import com.zaldetra.arsys.utils.LogBytes;
import com.zaldetra.arsys.utils.StringByteUtil;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrTcpDecodingStream;
import org.apache.log4j.Logger;

public class ArXdrTcpDecodingStream extends XdrTcpDecodingStream {
	private static Logger log = Logger.getLogger(ArXdrTcpDecodingStream.class);
	/**
	 * Both switches default to on.
	 */
	private boolean arEncryptionOn = true;
	private boolean arProcessOn = true;
    private transient boolean xdrDecodeDone = false;
	private transient boolean dataNotInXdrBuffer = false;
	private int headerIndex;
	private int bufferSize;
	 private boolean debugHexDump = false;
	/**
	 * Constructs an {@link ArXdrTcpDecodingStream} given an unconnected socket
	 * and a buffer size.
	 * 
	 * @param socket
	 *            Unconnected socket to associate the {@link ArXdrTcpDecodingStream}
	 *            with.
	 * @param bufferSize
	 *            Initial size of internal buffer.
	 * @exception IOException
	 *                I/O error occurred while creating {@link ArXdrTcpDecodingStream}
	 *                stream.
	 */
	public ArXdrTcpDecodingStream(Socket socket, int bufferSize) throws IOException {
		super(socket, bufferSize);
	
		// bufferSize is recorded for fragment handling. Only that method's result can raise it.
		setBufferSize(bufferSize);
	}
	/**
	 * Constructs an {@link ArXdrTcpDecodingStream} given an unconnected socket
	 * and a buffer to be used for internal buffering.
	 * 
	 * @param socket
	 *            Unconnected socket to associate the {@link ArXdrTcpDecodingStream}
	 *            with.
	 * @param buffer
	 *            Buffer to be used by internal buffering.
	 * @exception IOException
	 *                I/O error occurred while creating {@link ArXdrTcpDecodingStream}
	 *                stream.
	 */
	protected ArXdrTcpDecodingStream(Socket socket, byte[] buffer)
			throws IOException {
		super(socket, buffer);
		setBufferSize(buffer.length);
	}
	
	
	/**
	 * The current read position is taken as the header end. The payload after it is passed through
	 * arEncBeforeUnXdrDecoding() and written back, and the index and high mark are reset to cover
	 * it.
	 */
	public void arExcBeforeUnXdrDecodeParams(XdrAble args) throws OncRpcException, IOException {
		setXdrDecodeDone(false);
		headerIndex = getBufferIndex();
		if(isArEncryptionOn()) {
			byte[] plain = arEncBeforeUnXdrDecoding(getDecodedBuffer());
			// The result is copied in place only when it fits with room to spare. Otherwise a new
			// array of header plus result replaces the buffer, for example 24 + 1000 bytes.
			if(super.getBuffer().length > plain.length + headerIndex) {
				//if after decryption we need to revise the buffer content further, the buffer should be large enough
				System.arraycopy(plain, 0, super.getBuffer(), headerIndex, plain.length);
			} else {
				byte[] expectedBuf = new byte[headerIndex + plain.length];
				System.arraycopy(super.getBuffer(), 0, expectedBuf, 0, headerIndex);
				System.arraycopy(plain, 0, expectedBuf, headerIndex, plain.length);
				super.setBuffer(expectedBuf);
			}
			setBufferIndex(headerIndex);//set the index before the high mark
			// The high mark sits 4 below the data end, for example 24 + 1000 - 4 = 1020.
			setBufferHighmark(headerIndex + plain.length - 4);
		}
	}
	/**
	 * Processes the received buffer before it is un-xdr'ed; subclasses
	 * override this to apply their processing.
	 * @param recBuf
	 * @return
	 * @throws OncRpcException
	 * @throws IOException 
	 */
	protected byte[] arEncBeforeUnXdrDecoding(byte[] recBuf) throws OncRpcException, IOException {
		// The base version returns its input unchanged.
		if(isArProcessOn()) { System.out.println("Need to overrid! ArXdrTcpDecodingStream.arEncBeforeUnXdrDecoding() to apply ArXdrEnc processes the data before unxdr the data."); }
		return recBuf;
	}
	protected byte[] getDecodedBuffer(){
		byte[] recBuf = null;
		// This calls the overridden getBuffer(), which may read further fragments from the socket
		// when encryption is on.
		byte[] xdrBuf = getBuffer();
		 if (debugHexDump) {
			  LogBytes.printByteArrayAsHex(xdrBuf, "ArXdrTcpDecodingStream.getDecodedBuffer- unxdr buffer");
		 }
		if(!isDataNotInXdrBuffer()){
			// This relies on headerIndex having just been set to the current index. For example, a
			// high mark of 1020 and an index of 24 give 1000 bytes.
			int len = (getBufferHighmark() + 4 - getBufferIndex());
			recBuf = new byte[len];
			System.arraycopy(xdrBuf, headerIndex, recBuf,0, len);
		} else {
			// When fragments were gathered, getBuffer() has already returned the payload alone,
			// without the header.
			recBuf = xdrBuf;
		}
		     if (debugHexDump) {
			      LogBytes.printByteArrayAsHex(recBuf, "ArXdrTcpDecodingStream.getDecodedBuffer- param arBuffer for decryption");
		     }
		return recBuf;
	}
	
	  @Override
	  public byte[] getBuffer() {
    byte[] ret = null;
if(isArEncryptionOn() &&
       getBufferIndex() < getBufferHighmark() && !isLastFragment()){
		ret = arHandleFragment();
		//prevent further treatment in arHandleFragment since here the buffer is setup to accomdate all sources of buffers
		setDataNotInXdrBuffer(true);
            }else{
                ret = super.getBuffer();                
            }
	return ret; 
    }
    
	/**
	 * The loop ends only when fill() throws, and that exception is swallowed. The joined payload
	 * is written back behind the header only if it fits in bufferSize. In this class
	 * changeBufferIfNeeded() returns 0, so bufferSize never grows here.
	 */
	protected byte[] arHandleFragment() {
	    byte[] expectedBuf = null;
		int newByteBufLen = StringByteUtil.getNewBufferCapacityForExpanding(bufferSize, 0);
		     if (log.isDebugEnabled()) {
			      if (newByteBufLen > 500000) log.debug("handle fragment sets capacity to " +newByteBufLen);
		     }
		ByteBuffer fullBufIncludedPrevious = ByteBuffer.allocate(newByteBufLen);		
		int prevInd = getBufferIndex();
		byte[] prevHeadBuf = new byte[prevInd];
		int currHeight = prevInd;
		System.arraycopy(super.getBuffer(), 0, prevHeadBuf, 0, prevInd);
		boolean stillLoop = true;
		// collect fragments until fill() fails, then put them back into the buffer
		do{
			// These are the bytes of the current fragment that have not yet been consumed. The
			// first round starts at the header end.
			int accummLen = (getBufferHighmark() + 4 - currHeight);
		    if (log.isDebugEnabled()) {
			      if (accummLen > 500000) log.debug("checkAndExpandByteBufferCapacity to " +accummLen);
             }
			// The capacity must grow before put(), or put() would throw BufferOverflowException.
			fullBufIncludedPrevious = StringByteUtil.checkAndExpandByteBufferCapacity(fullBufIncludedPrevious, accummLen);
			fullBufIncludedPrevious.put(super.getBuffer() , currHeight, accummLen); 
			try {
				fill();				
				currHeight = getBufferIndex();
			} catch (Exception e) {
				int position = fullBufIncludedPrevious.position();
				expectedBuf = new byte[position];
				fullBufIncludedPrevious.position(0);
				fullBufIncludedPrevious.get(expectedBuf);
				if(bufferSize <= position + headerIndex) {
					int after = changeBufferIfNeeded(position + prevInd + 4, super.getBuffer());//RPC tcp has 4 more bytes encoding this bufSize.
					if(after > 0) {
						bufferSize = after;
					}
				}
				if(bufferSize > position + headerIndex){
					setBufferIndex(prevInd);
					// The high mark sits 4 below the end of the joined payload.
					setBufferHighmark( prevInd + position- 4);
					System.arraycopy(prevHeadBuf , 0, super.getBuffer(), 0, prevInd);
					System.arraycopy(expectedBuf, 0, super.getBuffer(), prevInd, position);
				}
				stillLoop = false;
			} 
		}while(stillLoop);
        return expectedBuf;
	}
    
         /**
         * goal here is to handle fragmentation; returns the new buffer size or 0 if unchanged
         * 
         * @param dataLen
         * @param includingH
         * @return 
         */  
    int changeBufferIfNeeded(int dataLen, byte[] includingH){
        // The base version never resizes. Subclasses override it to return the new size.
        return 0;
    }

	public boolean isArProcessOn() {
		return arProcessOn;
	}

	public void setArProcessOn(boolean arProcessOn) {
		this.arProcessOn = arProcessOn;
	}
	protected boolean isDataNotInXdrBuffer(){
		return dataNotInXdrBuffer;
	}
	 protected void setDataNotInXdrBuffer(boolean dataNotInXdrBuffer){
		 this.dataNotInXdrBuffer = dataNotInXdrBuffer;
	 }
	 
	  protected boolean isXdrDecodeDone() {
		return xdrDecodeDone;
	}
	  protected void setXdrDecodeDone(boolean xdrDecodeDone) {
		this.xdrDecodeDone = xdrDecodeDone;
	}
	  
	 protected void resetArFlags() {
		 setXdrDecodeDone(false);
		 setDataNotInXdrBuffer(false);
	}
	
	 /**
     * re-decodes the string through windows-31j when the character encoding is EUC_JP
     */
    @Override
	public String xdrDecodeString() throws OncRpcException, IOException {
    	String str = super.xdrDecodeString();
    	// This applies only when the character encoding is exactly "EUC_JP". Characters that SJIS
    	// cannot encode become the charset's replacement byte.
    	if("EUC_JP".equals(getCharacterEncoding())) {
    		str = new String(str.getBytes("SJIS"), "windows-31j");
    	}
    	return str;
    }
    
	  public boolean isArEncryptionOn() {
		return arEncryptionOn;
	}
	  public void setArEncryptionOn(boolean arEncryptionOn) {
		this.arEncryptionOn = arEncryptionOn;
	}
	 int getBufferSize() {
		return bufferSize;
	}void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
}
