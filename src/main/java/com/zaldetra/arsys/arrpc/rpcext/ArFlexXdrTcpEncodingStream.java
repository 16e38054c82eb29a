/*
 * Extends the AR TCP encoding stream so that its buffer can be resized to fit a message, taking
 * arrays from and returning them to ArSoftByteArrayManager. changeBufferIfNeeded uses the data
 * length, the current size and two switches to decide whether to swap in a pooled array. The two
 * switches are useFlexXdrStreamBuffer and the inherited AR process flag. It can keep the XDR
 * header in front of the new array. arEncAfterXdrEncoding lays out header, payload and a padded
 * length text, but only when isEncodingProcessReady is overridden to return true. Each swap goes
 * through replaceBuffer, which hands the old array back to the pool.
 */
package com.zaldetra.arsys.arrpc.rpcext;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.acplt.oncrpc.OncRpcException;
import org.apache.log4j.Logger;

/**
 * enhanced the out-of-box {@link org.acplt.oncrpc.XdrTcpEncodingStream} to make sure 
 * the buffer has enough space before an encryption can be applied to the entire RPC message. 
 */
public class ArFlexXdrTcpEncodingStream   extends ArXdrTcpEncodingStream {
	  private static Logger log = Logger.getLogger(ArFlexXdrTcpEncodingStream.class);
	    /**
	     * Upper bound of a response; the stream limit is kept 128 bytes above it, and
	     * setMaxResponseSize restores that gap whenever the response size changes.
	     */
	    protected int maxResponseSize = 500000;
	    protected int maxXdrEncodingStreamSize =  maxResponseSize + 128;
	    
	    /**
	     * Added to the target size to form the upper end of the range a pooled array may have, so
	     * a somewhat larger reused array can be taken.
	     */
	    protected int minXdrEncodingStreamSize = 4096;
	    protected int marginSize = 1024+128;
	    /**
	     * Off by default; together with the AR process flag it gates every resize in
	     * changeBufferIfNeeded and needsBufferChange.
	     */
	    private boolean useFlexXdrStreamBuffer;

	    public ArFlexXdrTcpEncodingStream(Socket socket, int bufferSize) throws IOException {
	        // Takes a zero-filled pooled array of exactly bufferSize; sizes under 128 get a fresh
	        // array instead.
	        super(socket, ArSoftByteArrayManager.get(bufferSize, true));
	    }

	    int getMaxResponseSize() {
	        return maxResponseSize;
	    }

	    void setMaxResponseSize(int maxResponseSize) {
	        this.maxResponseSize = maxResponseSize;
	        //in case only the response size is changed
	        setMaxXdrEncodingStreamSize(maxResponseSize + 128);
	    }
	    int getMinXdrEncodingStreamSize() {
	        return minXdrEncodingStreamSize;
	    }

	    void setMinXdrEncodingStreamSize(int minXdrEncodingStreamSize) {
	        this.minXdrEncodingStreamSize = minXdrEncodingStreamSize;
	    }

	    boolean isUseFlexXdrStreamBuffer() {
	        return useFlexXdrStreamBuffer;
	    }

	    void setUseFlexXdrStreamBuffer(boolean useFlexXdrStreamBuffer) {
	        this.useFlexXdrStreamBuffer = useFlexXdrStreamBuffer;
	    }

	    int getMarginSize() {
	        return marginSize;
	    }

	    int getMaxXdrEncodingStreamSize() {
	        return maxXdrEncodingStreamSize;
	    }

	    void setMaxXdrEncodingStreamSize(int maxXdrEncodingStreamSize) {
	        this.maxXdrEncodingStreamSize = maxXdrEncodingStreamSize;
	    }


	    @Override
	    protected byte[] arEncAfterXdrEncoding(byte[] buf) throws OncRpcException,
	            IOException {
	        // isEncodingProcessReady returns false in this class, so this block runs only in a
	        // subclass that overrides it; otherwise the current buffer is returned unchanged.
	        if (isArProcessOn() && isEncodingProcessReady() && isDataNotInXdrBuffer()) {
	            byte[] xdrHeader = getHeaderBuf();
	            if (xdrHeader != null) {
	                int totalBufSize = xdrHeader.length + buf.length;
	                // Room for the header and payload, four bytes for the written length and 128
	                // spare bytes; a 28-byte header and a 1000-byte payload give totalBufSize 1028
	                // and len 1160.
	                int len = totalBufSize + 4 + 128;
	                if (log.isTraceEnabled()) {
	                    log.trace("+++++++ArFlexXdrTcpEncodingStream.arEncAfterXdrEncoding() xdrHeader.length=" + xdrHeader.length + " arBuffer.length=" + buf.length + " Buffer len changed to " + len + " bytes ");
	                }

	                if(!isArEncryptionOn()) {
	                    ByteBuffer arEncbuffer = ByteBuffer.allocate(len);
	                    arEncbuffer.put(xdrHeader);
	                    arEncbuffer.put(buf);
	                    // The length is written as decimal digits, not as a binary int: 1028
	                    // becomes the four bytes of "1028", while "96" gets two zero bytes after
	                    // it.
	                    byte[] highMark = Integer.toString(totalBufSize).getBytes();
	                    arEncbuffer.put(Integer.toString(totalBufSize).getBytes());
	                    // pad the written length to 4 bytes
	                    if (highMark != null && highMark.length < 4) {
	                        if (log.isTraceEnabled()) {
	                            log.trace("++++++highMark.length = " + highMark.length);
	                        }
	                        byte[] piece = new byte[4 - highMark.length];
	                        arEncbuffer.put(piece);
	                    }
	                    replaceBuffer(arEncbuffer.array());
	                    // The index points just past the payload and the high mark at len minus 4
	                    // (1156 in the example), so the length text lies beyond the data.
	                    setBufferIndex(totalBufSize);
	                    setBufferHighmark((len - 4));
                }
	            }
	        }
	        return getBuffer();
	    }

	    public int changeBufferIfNeeded(int dataLen, boolean xdrApplied) {
	        int expectedXdrBufSize = 0;
	        // Zero data means nothing to fit; 0 is also returned when the switches are off or no
	        // change is needed, so callers can test for a positive result.
	        if (dataLen == 0) {
	            return expectedXdrBufSize;
	        }
	        if (isUseFlexXdrStreamBuffer() && isArProcessOn()) {

	            int utilizedStartAt = getBufferIndex();
	            int bufSize = getBufferSize();
	            int before = 0;
	            // Once the header is in the array, the real array length is compared rather than
	            // the size recorded by the base stream.
	            if (xdrApplied) {                
	                bufSize = getBuffer().length;
	            }
	            
	            // With both switches on, a 4096-byte buffer is kept for 4000 bytes of data (4128
	            // >= 4096) but replaced for 3000 bytes (3128 < 4096) or 5000 bytes, so it both
	            // shrinks and grows.
	            boolean bufferChange = needsBufferChange(dataLen, bufSize, xdrApplied ? getMinXdrEncodingStreamSize() : getMarginSize(), 128);
	            if (bufferChange) {
	                expectedXdrBufSize = addHeaderSpace(dataLen); //recalculate based on a newly required
	                // The target is data plus 128; a target equal to the current size or above the
	                // stream limit leaves the buffer alone but is still returned.
	                if  (expectedXdrBufSize != bufSize && expectedXdrBufSize <= getMaxXdrEncodingStreamSize() ){
	                    if (log.isTraceEnabled()) {
	                        StringBuilder sb = new StringBuilder();
	                        sb.append(" sending buffer change from ").append(bufSize).append(" to :" + expectedXdrBufSize).append(" bytes");
	                        log.trace(sb.toString());
	                    }
	                    
	                    // Accepts any pooled array from the target up to the target plus
	                    // minXdrEncodingStreamSize, e.g. 3128 to 7224 bytes, zero-filled when
	                    // reused.
	                    byte[] newBuf = ArSoftByteArrayManager.get(expectedXdrBufSize, expectedXdrBufSize + minXdrEncodingStreamSize, true);
	                    // a reused soft buffer may be slightly larger than requested
	                    expectedXdrBufSize = newBuf.length;
	                    if (xdrApplied) {
	                        byte[] xdrHeader = getHeaderBuf();
	                        if (xdrHeader != null) {
	                            before = xdrHeader.length;
	                            // The header is copied in front of the new array, so the reported
	                            // size includes it and the header keeps its offsets.
	                            expectedXdrBufSize = before + expectedXdrBufSize;
	                            ByteBuffer arEncbuffer = ByteBuffer.allocate(expectedXdrBufSize);
	                            arEncbuffer.put(xdrHeader);
	                            arEncbuffer.put(newBuf);
	                            replaceBuffer(arEncbuffer.array());
	                        } else {
	                            replaceBuffer(newBuf);
	                        }
	                    } else {
	                        replaceBuffer(newBuf);  
	                    }

	                    // The write position from before the swap is kept; only the header, when
	                    // present, is copied into the new array.
	                    setBufferIndex(utilizedStartAt);
	                    setBufferHighmark((expectedXdrBufSize - 4));
	                }
	            }
	        }
	        return expectedXdrBufSize;
	    }

	    private int addHeaderSpace(int dataLen) {
	        return dataLen + 128;
	    }

	    private boolean needsBufferChange(int required, int bufSize, int buffHasBufLen, int headerLen) {//header is never included in both bufferSize and required message/buffer
	        boolean bufferChange = true;
	        // An empty buffer always needs a change, even with both switches off.
	        if (bufSize == 0)
	        {
	            return bufferChange;
	        }
	        if (isArProcessOn() && isUseFlexXdrStreamBuffer()) {
	            if(required == bufSize ||
	               (required < bufSize && (required+ headerLen) >= bufSize)) {
	                bufferChange = false;
	            }
	            //both switches on but no change done coz the buffer is expected to cover the margin of need!
	            return bufferChange;
	        }
	        //both switches need to be on for the change!
	        return false;
	    }

	    protected  boolean isEncodingProcessReady(){
	        return false;
	    }

	    /**
	     * Releases the current buffer to {@link ArSoftByteArrayManager} for reuse and then replaces it.
	     * @param newBuf
	     */
	    @Override
	    protected void replaceBuffer(byte[] newBuf) {
	        // The old array goes back to the pool first and may be handed out by the next get, so
	        // no reference to it may be used after this call.
	        ArSoftByteArrayManager.release(super.getBufferArray());
	        super.replaceBuffer(newBuf);
	    }
	}
