package com.zaldetra.arsys.arcompress;

import com.zaldetra.arsys.utils.ARByteArrayBuffer;
import com.zaldetra.arsys.utils.ARFileHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Compresses a byte array or a file's content into zlib format.
 */
public class ARCompressor {

    private byte[] m_input;

    public void setInput(byte[] input) {
        m_input = input;
    }

    /** Reads the whole file as the input. */
    public void setInput(File file) throws IOException {
        m_input = ARFileHandler.readBytesFromFile(file.getPath());
    }

    /** Returns the compressed input. */
    public byte[] deflate() {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(m_input == null ? new byte[0] : m_input);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                out.write(buf, 0, deflater.deflate(buf));
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }

    /** Puts the compressed input into result and returns its length. */
    public int deflate(ARByteArrayBuffer result) {
        byte[] compressed = deflate();
        result.setBuffer(compressed);
        return compressed.length;
    }
}
