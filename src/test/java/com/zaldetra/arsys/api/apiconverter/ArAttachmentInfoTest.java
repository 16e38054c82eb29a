/*
 * Checks ArAttachmentInfo, which compresses or inflates an attachment's bytes, held in memory or
 * in a file, according to the action constant passed to its constructors. Packed output from one
 * instance feeds another to check the round trip, and reported sizes are checked against the data
 * lengths. The files are temp files, deleted in finally.
 */
package com.zaldetra.arsys.api.apiconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldetra.arsys.api.AttachmentValue;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class ArAttachmentInfoTest {

    @Test
    public void compressesAndGivesBackSizes() throws Exception {
        // 4000 identical bytes compress well, so the compressed size must come out below the
        // original.
        byte[] data = new byte[4000];
        Arrays.fill(data, (byte) 'a');
        ArAttachmentInfo packed = new ArAttachmentInfo(new AttachmentValue("a.txt", data), "utf-8",
            ArAttachmentInfo.COMPRESS);

        assertEquals("a.txt", packed.getName());
        assertEquals(4000, packed.getOriginalSize());
        // The compressed size equals the length of the bytes the instance holds.
        assertEquals(packed.getValue().length, packed.getCompressedSize());
        assertTrue(packed.getCompressedSize() < 4000);

        // Passing the packed instance with UNCOMPRESS gives back exactly the original bytes.
        ArAttachmentInfo unpacked = new ArAttachmentInfo(packed, "utf-8", ArAttachmentInfo.UNCOMPRESS);
        assertArrayEquals(data, unpacked.getValue());
    }

    @Test
    public void filesAreCompressedAndInflatedInPlace() throws Exception {
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 'b');
        File file = File.createTempFile("attachment", ".bin");
        try {
            // Here the attachment names a file path instead of holding bytes; the packed value is
            // then written over that file.
            Files.write(file.toPath(), data);
            ArAttachmentInfo packed = new ArAttachmentInfo(new AttachmentValue("b.bin", file.getPath()), "utf-8",
                ArAttachmentInfo.COMPRESS);
            assertEquals(3000, packed.getOriginalSize());
            Files.write(file.toPath(), packed.getValue());
            // This constructor takes the name, original size, compressed size and path, and
            // rewrites the file with the inflated bytes; the instance isn't kept because only the
            // file is checked.
            new ArAttachmentInfo("b.bin", 3000, packed.getCompressedSize(), file.getPath(), ArAttachmentInfo.UNCOMPRESS);
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        } finally {
            file.delete();
        }
    }

    @Test
    public void callNumberFormPicksTheActionLikeTheCharsetForm() throws Exception {
        byte[] data = new byte[2000];
        Arrays.fill(data, (byte) 'c');
        // The two-argument form with 100 must equal the charset form, and the size check shows
        // that it compressed.
        ArAttachmentInfo packed = new ArAttachmentInfo(new AttachmentValue("c.txt", data), 100);
        assertEquals(new ArAttachmentInfo(new AttachmentValue("c.txt", data), 100, "utf-8"), packed);
        assertTrue(packed.getCompressedSize() < 2000);
    }

    @Test
    public void attachmentFilesAreInflatedFromTheValueAndLoaded() throws Exception {
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 'd');
        byte[] packed = new ArAttachmentInfo(new AttachmentValue("d.bin", data), "utf-8", ArAttachmentInfo.COMPRESS)
            .getValue();
        File file = File.createTempFile("attachment", ".bin");
        try {
            // The temp file is removed first, so the inflate step has to create it from the value.
            file.delete();
            AttachmentValue received = new AttachmentValue("d.bin", file.getPath());
            // The attachment names the file but carries the packed bytes as its value; UNCOMPRESS
            // writes the inflated bytes to that path.
            received.setValue(packed);
            new ArAttachmentInfo(received, "utf-8", ArAttachmentInfo.UNCOMPRESS);
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));

            ArAttachmentInfo loaded = new ArAttachmentInfo(new AttachmentValue("d.bin", file.getPath()), "utf-8",
                ArAttachmentInfo.NO_ACTION);
            assertArrayEquals(data, loaded.getValue());
            assertEquals(file.getPath(), loaded.getValueFileName());
        } finally {
            file.delete();
        }
    }
}
