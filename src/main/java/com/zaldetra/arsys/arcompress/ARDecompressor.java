package com.zaldetra.arsys.arcompress;

import com.zaldetra.arsys.utils.ARFileHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates zlib data made by {@link ARCompressor}.
 */
public class ARDecompressor {

    private final Inflater m_inflater = new Inflater();

    public void setInput(byte[] input) {
        m_inflater.setInput(input == null ? new byte[0] : input);
    }

    /** Returns the inflated input; truncated or corrupt input throws DataFormatException. */
    public byte[] inflate() throws DataFormatException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!m_inflater.finished()) {
            int n = m_inflater.inflate(buf);
            if (n == 0 && !m_inflater.finished() && (m_inflater.needsInput() || m_inflater.needsDictionary())) {
                throw new DataFormatException("compressed data ends early");
            }
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes the inflated input into file. */
    public void inflate(File file) throws DataFormatException, IOException {
        ARFileHandler.writeBytesIntoFile(inflate(), file.getPath());
    }

    /** Releases the inflater. */
    public void end() {
        m_inflater.end();
    }
}
