package com.zaldetra.arsys.api.apiconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldetra.arsys.api.AttachmentValue;
import org.junit.Test;

import java.util.Arrays;

public class ArAttachmentInfoTest {

    @Test
    public void compressesAndGivesBackSizes() throws Exception {
        byte[] data = new byte[4000];
        Arrays.fill(data, (byte) 'a');
        ArAttachmentInfo packed = new ArAttachmentInfo(new AttachmentValue("a.txt", data), "utf-8",
            ArAttachmentInfo.COMPRESS);

        assertEquals("a.txt", packed.getName());
        assertEquals(4000, packed.getOriginalSize());
        assertEquals(packed.getValue().length, packed.getCompressedSize());
        assertTrue(packed.getCompressedSize() < 4000);

        ArAttachmentInfo unpacked = new ArAttachmentInfo(packed, "utf-8", ArAttachmentInfo.UNCOMPRESS);
        assertArrayEquals(data, unpacked.getValue());
    }
}
