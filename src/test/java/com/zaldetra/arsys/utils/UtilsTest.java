/*
 * Checks LocaleUtil's static date formatting and parsing, CatalogReader message lookup,
 * ARMachineGUID creation and reuse under a temporary directory, and the logBytes system property.
 * Several tests change static or JVM-wide state, such as locales, custom formats, system
 * properties and logger levels. They set what they rely on and restore it in finally blocks.
 */
package com.zaldetra.arsys.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldetra.arsys.arencrypt.PasswordFieldEncryption;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class UtilsTest {

    @Test
    public void localeUtilFormatsAndParsesADate() {
        // LocaleUtil keeps its locale and formats in static state shared across tests, so both are
        // set here before use.
        LocaleUtil.setLocale(Locale.US);
        LocaleUtil.setDateFormat(null);
        // The calendar uses the default time zone, so this is local midnight on that day.
        Date date = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();
        assertEquals("3/5/2024", LocaleUtil.formatDate(date));
        assertEquals(date, LocaleUtil.parseDateTime("3/5/2024", LocaleUtil.DATE_ONLY, Locale.US));
        // A pure number is read as seconds since the epoch: 1700000000 seconds gives 1700000000000
        // milliseconds.
        assertEquals(1700000000000L, LocaleUtil.parseDateTime("1700000000", LocaleUtil.DATETIME).getTime());
    }

    @Test
    public void localeUtilFollowsLocaleAndCustomFormatChanges() {
        Locale jvmDefault = Locale.getDefault();
        // The JVM default locale is saved and set to US here, then restored in finally so other
        // tests do not inherit it.
        Locale.setDefault(Locale.US);
        try {
            Date date = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30).getTime();
            LocaleUtil.setLocale(Locale.US);
            assertEquals("3/5/2024 2:30:00 PM", LocaleUtil.formatDateTime(date));
            // A locale given as a string gives day.month.year dates and a 24-hour clock.
            LocaleUtil.setLocale("de_DE");
            assertEquals("05.03.2024 14:30:00", LocaleUtil.formatDateTime(date));
            LocaleUtil.setLocale(Locale.US);
            LocaleUtil.setCustomDateFormat("yyyy-MM-dd");
            LocaleUtil.setCustomTimeFormat("HH:mm");
            // With custom date and time formats set, DATETIME text is read as date, a space, then
            // time.
            assertEquals(date, LocaleUtil.parseDateTime("2024-03-05 14:30", LocaleUtil.DATETIME));
            LocaleUtil.setCustomDateFormat("dd.MM.yyyy");
            assertEquals(date, LocaleUtil.parseDateTime("05.03.2024 14:30", LocaleUtil.DATETIME));
            // Clearing the custom date format brings back the locale's own date format.
            LocaleUtil.setCustomDateFormat(null);
            assertEquals("3/5/2024", LocaleUtil.formatDate(date));
        } finally {
            LocaleUtil.setCustomDateFormat(null);
            LocaleUtil.setCustomTimeFormat(null);
            Locale.setDefault(jvmDefault);
        }
    }

    @Test
    public void catalogReaderGivesTheTextOrNotInCatalog() {
        assertEquals("Invalid RPC queue number", CatalogReader.getInstance().getMessage(8201));
        // An unknown number gives fallback text that includes the number.
        assertEquals("Message not in catalog; Message number = 1234567", CatalogReader.getInstance().getMessage(1234567));
    }

    @Test
    public void machineGuidIsMadeOnceAndReused() throws Exception {
        File dir = Files.createTempDirectory("guid").toFile();
        // The property points ARMachineGUID at the temporary directory, where it writes exactly
        // one file.
        System.setProperty(ARConfigPersistence.DIR_PROPERTY, dir.getPath());
        try {
            String guid = ARMachineGUID.setMachineGuid();
            assertTrue(guid, guid.startsWith("AP"));
            assertEquals(1, dir.listFiles().length);
            // The second call reads the stored GUID back instead of making a new one.
            assertEquals(guid, ARMachineGUID.setMachineGuid());
        } finally {
            System.clearProperty(ARConfigPersistence.DIR_PROPERTY);
            // Files are deleted before the directory because File.delete does not remove a
            // directory that still has entries.
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    @Test
    public void logBytesPropertyTurnsOnThePasswordByteDumps() {
        Logger logger = Logger.getLogger(PasswordFieldEncryption.class);
        Level level = logger.getLevel();
        // The logger is set to DEBUG and the property is set before the object is built; with
        // both, and true passed to the constructor, debugLogging ends up true.
        logger.setLevel(Level.DEBUG);
        System.setProperty("com.zaldetra.arsys.logBytes", "true");
        try {
            // The anonymous subclass exposes the inherited debugLogging field for the assertion.
            assertTrue(new PasswordFieldEncryption(true) {
                boolean dumps() {
                    return debugLogging;
                }
            }.dumps());
        } finally {
            System.clearProperty("com.zaldetra.arsys.logBytes");
            logger.setLevel(level);
        }
    }
}
