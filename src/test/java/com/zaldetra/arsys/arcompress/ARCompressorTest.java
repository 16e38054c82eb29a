/*
 * Runs data through ARCompressor and then ARDecompressor. Repetitive input must shrink and come
 * back unchanged, empty input must inflate to nothing, and cut-off compressed data must be
 * refused.
 */
package com.zaldetra.arsys.arcompress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldetra.arsys.utils.ARByteArrayBuffer;

import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.junit.Test;

public class ARCompressorTest {

    @Test
    public void deflateThenInflateGivesTheInputBack() throws DataFormatException {
        byte[] input = new byte[20000];
        for (int i = 0; i < input.length; i++) {
            // The values cycle through 0 to 6, so the input repeats often and must compress below
            // its 20000 bytes.
            input[i] = (byte) (i % 7);
        }
        ARCompressor compressor = new ARCompressor();
        compressor.setInput(input);
        ARByteArrayBuffer buf = new ARByteArrayBuffer();
        // Deflating into a buffer returns the number of bytes written, which equals the buffer
        // length.
        int size = compressor.deflate(buf);
        assertEquals(buf.getBuffer().length, size);
        assertTrue(size < input.length);

        ARDecompressor decompressor = new ARDecompressor();
        decompressor.setInput(buf.getBuffer());
        assertArrayEquals(input, decompressor.inflate());
        decompressor.end();
    }

    @Test
    public void emptyInputInflatesToNothing() throws DataFormatException {
        ARDecompressor decompressor = new ARDecompressor();
        // Deflating without any input set still gives a valid stream, and it inflates to zero
        // bytes.
        decompressor.setInput(new ARCompressor().deflate());
        assertEquals(0, decompressor.inflate().length);
        decompressor.end();
    }

    @Test(expected = DataFormatException.class)
    public void truncatedInputIsRefused() throws DataFormatException {
        ARCompressor compressor = new ARCompressor();
        compressor.setInput("some text to compress, some text to compress".getBytes());
        byte[] compressed = compressor.deflate();
        ARDecompressor decompressor = new ARDecompressor();
        // Only the first half of the compressed bytes is kept, so inflating must throw
        // DataFormatException rather than return partial output.
        decompressor.setInput(Arrays.copyOf(compressed, compressed.length / 2));
        decompressor.inflate();
    }
}
