/*
 * Carries one chunk of a multiple-images reply: existence flags, per-image string properties,
 * timestamps, sizes, an untyped property value and a run of image bytes in buf. Both directions
 * use one fixed order that differs from the declaration order: inherited control, existList, the
 * eight string lists, the timestamps, the two ArVariantXdr values, buf, and the inherited status
 * last.
 */
package com.zaldetra.arsys.arrpc;

import com.zaldetra.arsys.arrpc.xdr.ArRpcControlStruct;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;
import com.zaldetra.arsys.arrpc.xdr.ArVariantXdr;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Reply of get multiple images (166), one chunk: the images' properties and a run of their bytes.
 */
public class ArGetMultipleImages15Out extends ArRpcXdrOut {
    public ArBooleanList existList = new ArBooleanList();
    public String[] imageNameList;
    public String[] imageTypeList;
    public long[] timestampList;
    public String[] descriptionList;
    public String[] helpTextList;
    public String[] ownerList;
    public String[] lastChangedList;
    public String[] changeDiaryList;
    public Object objPropListList;
    public int[] imageSizeList;
    public String[] checkSumList;
    /**
     * Starts empty, so a reply built with the no-argument constructor encodes zero bytes of image
     * data.
     */
    private byte[] buf = new byte[0];

    public ArGetMultipleImages15Out() {
    }

    /**
     * Stores every argument as given, nulls included, with no copying; xdrEncode later writes a
     * null timestampList or buf as empty.
     */
    public ArGetMultipleImages15Out(ArRpcControlStruct control, ArBooleanList existList, String[] imageNameList,
            String[] imageTypeList, long[] timestampList, String[] descriptionList, String[] helpTextList,
            String[] ownerList, String[] lastChangedList, String[] changeDiaryList, Object objPropListList,
            int[] imageSizeList, String[] checkSumList, byte[] buf, ArStatusList status) {
        this.control = control;
        this.existList = existList;
        this.imageNameList = imageNameList;
        this.imageTypeList = imageTypeList;
        this.timestampList = timestampList;
        this.descriptionList = descriptionList;
        this.helpTextList = helpTextList;
        this.ownerList = ownerList;
        this.lastChangedList = lastChangedList;
        this.changeDiaryList = changeDiaryList;
        this.objPropListList = objPropListList;
        this.imageSizeList = imageSizeList;
        this.checkSumList = checkSumList;
        this.buf = buf;
        this.status = status;
    }

    public byte[] getBuf() {
        return buf;
    }

    public void setBuf(byte[] buf) {
        this.buf = buf;
    }

    public void xdrEncode(XdrEncodingStream xdr) throws OncRpcException, IOException {
        control.xdrEncode(xdr);
        existList.xdrEncode(xdr);
        // The array literal fixes the string-list order that xdrDecode repeats, so checkSumList
        // comes right after changeDiaryList even though it is declared later.
        for (String[] list : new String[][] { imageNameList, imageTypeList, descriptionList, helpTextList,
                ownerList, lastChangedList, changeDiaryList, checkSumList }) {
            ArVariantXdr.encodeStrings(xdr, list);
        }
        // A null timestampList is written as count 0 and reads back as an empty array, not null;
        // three timestamps take 4 + 3 × 8 = 28 bytes.
        int n = timestampList == null ? 0 : timestampList.length;
        xdr.xdrEncodeInt(n);
        for (int i = 0; i < n; i++) {
            xdr.xdrEncodeLong(timestampList[i]);
        }
        // Both values go through the generic encoder, objPropListList first; xdrDecode takes them
        // back in that order.
        ArVariantXdr.encode(xdr, objPropListList);
        ArVariantXdr.encode(xdr, imageSizeList);
        // A null buf is sent as zero-length opaque data, so decoding yields an empty array where
        // null was encoded.
        xdr.xdrEncodeDynamicOpaque(buf == null ? new byte[0] : buf);
        status.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr) throws OncRpcException, IOException {
        control.xdrDecode(xdr);
        // A new ArBooleanList is made here, so a list obtained before decoding keeps its old
        // flags.
        existList = new ArBooleanList();
        existList.xdrDecode(xdr);
        imageNameList = ArVariantXdr.decodeStrings(xdr);
        imageTypeList = ArVariantXdr.decodeStrings(xdr);
        descriptionList = ArVariantXdr.decodeStrings(xdr);
        helpTextList = ArVariantXdr.decodeStrings(xdr);
        ownerList = ArVariantXdr.decodeStrings(xdr);
        lastChangedList = ArVariantXdr.decodeStrings(xdr);
        changeDiaryList = ArVariantXdr.decodeStrings(xdr);
        checkSumList = ArVariantXdr.decodeStrings(xdr);
        timestampList = new long[xdr.xdrDecodeInt()];
        for (int i = 0; i < timestampList.length; i++) {
            timestampList[i] = xdr.xdrDecodeLong();
        }
        objPropListList = ArVariantXdr.decode(xdr);
        // The cast throws ClassCastException if the generic decoder returns anything other than an
        // int array.
        imageSizeList = (int[]) ArVariantXdr.decode(xdr);
        buf = xdr.xdrDecodeDynamicOpaque();
        status.xdrDecode(xdr);
    }
}
