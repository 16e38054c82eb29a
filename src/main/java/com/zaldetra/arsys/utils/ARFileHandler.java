package com.zaldetra.arsys.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads and writes whole files.
 */
public class ARFileHandler {

    private ARFileHandler() {
    }

    /** Reads a text file in the platform's default character set. */
    public static String readTextFile(String fileName) throws IOException {
        return new String(readBytesFromFile(fileName), Charset.defaultCharset());
    }

    /** Reads a text file written in the given character set; an unknown one throws UnsupportedEncodingException. */
    public static String readAndConvertTextFile(String fileName, String charset) throws IOException {
        return new String(readBytesFromFile(fileName), charset);
    }

    public static byte[] readBytesFromFile(String fileName) throws IOException {
        return Files.readAllBytes(Paths.get(fileName));
    }

    public static void writeBytesIntoFile(byte[] bytes, String fileName) throws IOException {
        Files.write(Paths.get(fileName), bytes);
    }
}
