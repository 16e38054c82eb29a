package com.zaldetra.arsys.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Keeps named values across runs in one properties file. The file lies in the folder named by
 * the system property {@value #DIR_PROPERTY}, by default the user's home folder.
 */
public class ARConfigPersistence {

    private static Logger logger = Logger.getLogger(ARConfigPersistence.class);

    public static final String DIR_PROPERTY = "com.zaldetra.arsys.configDir";
    private static final String FILE_NAME = ".arapiconfig.properties";

    private ARConfigPersistence() {
    }

    private static File getStoreFile() {
        return new File(System.getProperty(DIR_PROPERTY, System.getProperty("user.home")), FILE_NAME);
    }

    private static String getEntryName(String keyPath, String keyName) {
        return keyPath + "\\" + keyName;
    }

    private static synchronized Properties load() throws IOException {
        Properties props = new Properties();
        File file = getStoreFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            }
        }
        return props;
    }

    /**
     * Returns the value stored under keyPath and keyName, or null when none is stored. The value
     * comes back as it was stored; a caller that stored it encrypted decrypts it itself, so
     * password is not applied here.
     */
    public static String retrieveStoredKey(String keyPath, String keyName, String password) {
        try {
            return load().getProperty(getEntryName(keyPath, keyName));
        } catch (IOException e) {
            logger.debug("cannot read " + getStoreFile() + ": " + e);
            return null;
        }
    }

    /** Stores value under keyPath and keyName; returns false when the file could not be written. */
    public static synchronized boolean persistKeyValue(String keyPath, String keyName, String value) {
        File file = getStoreFile();
        try {
            Properties props = load();
            props.setProperty(getEntryName(keyPath, keyName), value);
            try (OutputStream out = new FileOutputStream(file)) {
                props.store(out, null);
            }
            return true;
        } catch (IOException e) {
            logger.debug("cannot write " + file + ": " + e);
            return false;
        }
    }
}
