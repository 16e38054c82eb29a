/*
 * Buffer for chunked AR_GET_MULTIPLE_IMAGES replies, set up as uncompressed with no header. On the
 * first round, getOutPutByteBuffer copies every list from the reply into cachedOut, with an empty
 * byte array in place of the image bytes. On every round it returns that chunk's raw bytes.
 * setBackOutPutByteBuffer later copies the cached lists onto the final reply and attaches the
 * inherited bytesBuffer. The lists therefore come from the first chunk and the image bytes from
 * the inherited buffer, and setBackOutPutByteBuffer depends on a first round having filled
 * cachedOut.
 */
package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.apitransport.chunking.ARChunkArrayBuffer;
import com.zaldetra.arsys.arrpc.ArGetMultipleImages15Out;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

public class ImageListChunkBuffer extends ARChunkArrayBuffer {
    /**
     * Set only on the first round; it stays null until then.
     */
    ArGetMultipleImages15Out cachedOut;

    public ImageListChunkBuffer() {
        setCompressed(false);
        setHeaderLen(0);
    }

    @Override
    protected byte[] getOutPutByteBuffer(ArRpcXdrOut out) {
        if (isFirstRound()) {
            ArGetMultipleImages15Out ori = (ArGetMultipleImages15Out) out;
            cachedOut = new ArGetMultipleImages15Out(
                    ori.control,
                    ori.existList,
                    ori.imageNameList,
                    ori.imageTypeList,
                    ori.timestampList,
                    ori.descriptionList,
                    ori.helpTextList,
                    ori.ownerList,
                    ori.lastChangedList,
                    ori.changeDiaryList,
                    ori.objPropListList,
                    ori.imageSizeList,
                    ori.checkSumList,
                    new byte[0],
                    ori.status);
        }
        // The raw bytes are returned on every round, the first included.
        return ((ArGetMultipleImages15Out) out).getBuf();
    }

    @Override
    protected void setBackOutPutByteBuffer(ArRpcXdrOut out) {
        ArGetMultipleImages15Out oro = (ArGetMultipleImages15Out) out;
        // Control and status are not copied back, so the reply passed in keeps its own values for
        // those.
        oro.existList = cachedOut.existList;
        oro.imageNameList = cachedOut.imageNameList;
        oro.imageTypeList = cachedOut.imageTypeList;
        oro.timestampList = cachedOut.timestampList;
        oro.descriptionList = cachedOut.descriptionList;
        oro.helpTextList = cachedOut.helpTextList;
        oro.ownerList = cachedOut.ownerList;
        oro.lastChangedList = cachedOut.lastChangedList;
        oro.changeDiaryList = cachedOut.changeDiaryList;
        oro.objPropListList = cachedOut.objPropListList;
        oro.imageSizeList = cachedOut.imageSizeList;
        oro.checkSumList = cachedOut.checkSumList;
        oro.setBuf(bytesBuffer);
    }
}
