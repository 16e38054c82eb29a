package com.zaldetra.arsys.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class contains methods which will format and parse a {@linkplain Date date} from a {@linkplain String string}
 * according to a {@linkplain Locale locale} chosen to reflect the appropriate  rules for a region.
 * <p>
 * 
 */
public final class LocaleUtil {

	/**
	 * Corresponds to the timestamps used to represent a combination of date and time on the Remedy server.
	 */
	public static final int DATETIME = 0;
	/**
	 * Corresponds to the timestamps used to represent only the date portion of a Date value
	 * on the Remedy server.
	 */
	public static final int DATE_ONLY = 1;
	/**
	 * Corresponds to the timestamps used to represent only the time portion of a Date value
	 * on the Remedy server.
	 */
	public static final int TIME_ONLY = 2;

	// order styles from shortest output, to longest
	private static final int[] dateStyleOrder = new int[] { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG,
			DateFormat.FULL };
	/**
	 * An override on the default format of dates.
	 */
	private static String customDateFormat = null;
	/**
	 * An override on the default format of times.
	 */
	private static String customTimeFormat = null;

	/**
	 * During DATETIME parsing, the empty entry leaves just the date pattern after trim(), so
	 * date-only text is also accepted there.
	 */
	private static String[] timePatterns = { "H:mm:ss", "H:mm", "" };
	/**
	 * Tried in this order after the locale's own separators; see parseDateTime.
	 */
	private static final char[] dateSeparators = { '/', '-', '.' };

	// cache date and time formats
	private static DateFormat cachedDateFormat = null;

	private static DateFormat cachedTimeFormat = null;

	private static DateFormat cachedDateTimeFormat = null;

	private static Locale currentLocale = null;

	/**
	 * Must stay after currentLocale. The constructor assigns currentLocale, and an initializer
	 * running after it would reset the field to null.
	 */
	private static final LocaleUtil INSTANCE = new LocaleUtil();

	private LocaleUtil() {
		setLocale(Locale.getDefault());
	}
	/**
	 * Format a <code>Date</code> as a <code>String</code> using the current <code>Locale</code> and
	 * {@link Date#Date()} if the value is <code>null</code>.
	 * 
	 * @param date An object <code>Date</code> to format.
	 * @return A <code>String</code> representation of the date according to the current <code>Locale</code>.
	 */
	public static String formatDate(Date date) {
		if (date != null) {
			return getDateFormat().format(date);
		} else {
			return getDateFormat().format(new Date());
		}

	}
	/**
	 * Format a <code>Date</code> as a <code>String</code> using the current <code>Locale</code> and
	 * {@link Date#Date()} if the value is <code>null</code>.
	 * 
	 * @param date An object <code>Date</code> to format.
	 * @return A <code>String</code> representation of the date according to the current <code>Locale</code>.
	 */
	public static String formatDateTime(Date date) {
		if (date != null) {
			// Uses the separate date and time formats joined by one space, not the cached
			// date-time format.
			return getDateFormat().format(date) + " " + getTimeFormat().format(date);
		} else {
			Date currentDate = new Date();
			return getDateFormat().format(currentDate) + " " + getTimeFormat().format(currentDate);
		}

	}
	/**
	 * Format a <code>Date</code> as a <code>String</code> using the current <code>Locale</code> and
	 * {@link Date#Date()} if the value is <code>null</code>.
	 * 
	 * @param date An object <code>Date</code> to format.
	 * @return A <code>String</code> representation of the time according to the current <code>Locale</code>.
	 */
	public static String formatTime(Date date) {
		if (date != null) {
			return getTimeFormat().format(date);
		} else {
			return getTimeFormat().format(new Date());
		}
	}
	/**
	 * @return the customDateFormat
	 */
	public static String getCustomDateFormat() {
		return customDateFormat;
	}

	/**
	 * @return the customTimeFormat
	 */
	public static String getCustomTimeFormat() {
		return customTimeFormat;
	}

	/**
	 * Return the current date-time format used for displaying dates and times.
	 * 
	 * @return <code>DateTimeFormat</code>
	 */
	private static DateFormat getCachedDateTimeFormat() {
		if (cachedDateTimeFormat == null) {
			// Built from the date and time patterns in effect at first use; setLocale,
			// setCustomDateFormat and setCustomTimeFormat clear it.
			initCachedDateTimeFormat(((SimpleDateFormat) getDateFormat()).toPattern() + " "
					+ ((SimpleDateFormat) getTimeFormat()).toPattern());
		}
		return cachedDateTimeFormat;
	}

	/**
	 * Return the current date format used for displaying dates.
	 * 
	 * @return <code>DateTimeFormat</code>
	 */
	public static DateFormat getDateFormat() {
		if (cachedDateFormat == null) {
			if (customDateFormat == null) {
				// The locale's SHORT style is widened to four-digit years.
				cachedDateFormat = getDateFormat(DateFormat.SHORT);
			} else {
				cachedDateFormat = getDateFormat(customDateFormat);
			}

		}

		return cachedDateFormat;
	}

	/**
	 * Return the current date format used for parsing dates.
	 * 
	 * @param style
	 *            Style of formatting, using typsafe enum
	 * @return <code>DateTimeFormat</code>
	 */
	public static DateFormat getDateFormat(int style) {
		DateFormat format = DateFormat.getDateInstance(style, currentLocale);
		if (style == DateFormat.SHORT) {
			// Support 4 digit years
			if (format instanceof SimpleDateFormat) {
				SimpleDateFormat sdf = (SimpleDateFormat) format;
				String pattern = sdf.toPattern();
				if (!pattern.contains("yyyy")) {
					// Each "yy" becomes "yyyy", for example "M/d/yy" becomes "M/d/yyyy". Patterns
					// already containing "yyyy" are left unchanged.
					sdf.applyPattern(pattern.replaceAll("yy", "yyyy"));
				}
			}
		}
		return format;
	}

	/**
	 * Return the current date format used for parsing dates.
	 * 
	 * @param pattern
	 * @return <code>DateTimeFormat</code>
	 */
	public static DateFormat getDateFormat(String pattern) {
		// A null pattern returns the cached format.
		if (pattern == null) {
			return getDateFormat();
		}
		// The MEDIUM instance only supplies currentLocale's symbols; its pattern is replaced
		// completely. An invalid pattern makes applyPattern throw IllegalArgumentException.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale);
		if (dateFormat instanceof SimpleDateFormat) {
			SimpleDateFormat sdf = (SimpleDateFormat) dateFormat;
			sdf.applyPattern(pattern);
		}
		return dateFormat;
	}


	/**
	 * Return the date-time format used for parsing dates and times.
	 * 
	 * @param dateStyle
	 * @param timeStyle
	 * @return <code>DateTimeFormat</code>
	 */
	public static DateFormat getDateTimeFormat(int dateStyle, int timeStyle) {
		DateFormat format = SimpleDateFormat.getDateTimeInstance(dateStyle, timeStyle, currentLocale);
		if (dateStyle == DateFormat.SHORT) {
			// Support 4 digit years
			if (format instanceof SimpleDateFormat) {
				SimpleDateFormat sdf = (SimpleDateFormat) format;
				String pattern = sdf.toPattern();
				if (!pattern.contains("yyyy")) {
					sdf.applyPattern(pattern.replaceAll("yy", "yyyy"));
				}
			}
		}
		return format;
	}
	/**
	 * Return an instance of this class.
	 * 
	 * @return Instance.
	 */
	public static synchronized LocaleUtil getInstance() {
		return INSTANCE;
	}
	/**
	 * Returns the current client <code>Locale</code>.
	 * 
	 * @return The current <code>Locale</code>.
	 */
	public static Locale getLocale() {
		return currentLocale;
	}
	/**
	 * Parses a local String to set the {@link Locale}.
	 * 
	 * @param localeName The <code>String</code> representation of the <code>Locale</code>.
	 * @return The <code>Locale</code>.
	 */
	public static Locale parseLocale(String localeName) {
		Locale locale = null;
		// Examples: "de_CH" gives de/CH, and "en_US.UTF-8" gives en/US. A bare "UTF-8" gives null.
		// Three or more tokens, like "ja_JP_JP", also give null.
		if (localeName != null && !"".equals(localeName)) {
			String[] tokens = localeName.split("_");

			switch (tokens.length) {
			case 1:
				// some clients pass just the language
				if (tokens[0] != null && !tokens[0].equalsIgnoreCase("UTF-8")) {
					locale = new Locale(tokens[0]);
				}
				break;
			case 2:
				// some clients pass the language > region
				int i = -1;
				// Drops a charset suffix after '.', so "US.UTF-8" becomes region "US".
				String region = (((i = tokens[1].indexOf('.')) >= 0) ? (tokens[1].substring(0, i)) : (tokens[1]));
				locale = new Locale(tokens[0], region);
				break;
			}
		}
		return locale;

	}
	/**
	 * Return the time format used by the system for displaying times.
	 * 
	 * @return <code>DateFormat</code>
	 */

	public static DateFormat getTimeFormat() {
		if (cachedTimeFormat == null) {
			if (customTimeFormat == null) {
				// The default style of currentLocale.
				cachedTimeFormat = DateFormat.getTimeInstance(DateFormat.DEFAULT, currentLocale);
			} else {
				cachedTimeFormat = getTimeFormat(customTimeFormat);
			}

		}

		return cachedTimeFormat;
	}

	/**
	 * 
	 * @param timeFormat
	 * @return <code>DateFormat</code>
	 */
	public static DateFormat getTimeFormat(String timeFormat) {
		if (timeFormat == null) {
			return getTimeFormat();
		}
		// The instance only supplies currentLocale's symbols; its pattern is replaced.
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.DEFAULT, currentLocale);
		if (dateFormat instanceof SimpleDateFormat) {
			SimpleDateFormat sdf = (SimpleDateFormat) dateFormat;
			sdf.applyPattern(timeFormat);
		}
		return dateFormat;
	}
	/**
	 * Attempt to create a <code>Date</code> object from a String, taking into account:
	 * <ul>
	 * <li>It could be a String number of milliseconds; OR</li>
	 * <li>We don't know whether to expect date, time, or date-time intended to match the default locale; AND</li>
	 * <li>We don't know what the order of the date parts are.</li>
	 * </ul>
	 * 
	 * @param dateTime <code>String</code> to be parsed
	 * @param type Type of timestamp, using typesafe enum
	 * @return Date
	 */
	public static Date parseDateTime(String dateTime, int type) {
		return parseDateTime(dateTime, type, true);
	}
	/**
	 * Attempt to create a <code>Date</code> object from a String, taking into account:
	 * <ul>
	 * <li>It could be a String number of milliseconds; OR</li>
	 * <li>We don't know whether to expect date, time, or date-time intended to match the default locale; AND</li>
	 * <li>We don't know what the order of the date parts are.</li>
	 * </ul>
	 * 
	 * @param dateTime <code>String</code> to be parsed
	 * @param type Type of timestamp, using typesafe enum
	 * @param lenient passed on as the lenient flag
	 * @return Date
	 */
	public static Date parseDateTime(String dateTime, int type, boolean lenient) {
		return parseDateTime(dateTime, type, currentLocale, lenient);
	}
	/**
	 * Attempt to create a <code>Date</code> object from a String, taking into account:
	 * <ul>
	 * <li>It could be a String number of milliseconds; OR</li>
	 * <li>We don't know whether to expect date, time, or date-time intended to match the <code>Locale</code>; AND</li>
	 * <li>We don't know what the order of the date parts are.</li>
	 * </ul>
	 * 
	 * @param dateTime <code>String</code> to be parsed
	 * @param type Type of timestamp, using typesafe enum
	 * @param locale <code>Locale</code> that determines the local conventions to use when parsing dates
	 * @return Date
	 */
	public static Date parseDateTime(String dateTime, int type, Locale locale) {
		return parseDateTime(dateTime, type, locale, true);
	}

    /**
     * Attempt to create a <code>Date</code> object from a String, taking into account:
     * <ul>
     * <li>It could be a String number of milliseconds; OR</li>
     * <li>We don't know whether to expect date, time, or date-time intended to match the <code>Locale</code>; AND
     * </li>
     * <li>We don't know what the order of the date parts are.</li>
     * </ul>
     * 
     * @param dateTime <code>String</code> to be parsed
     * @param type Type of timestamp, using typesafe enum
     * @param locale <code>Locale</code> that determines the local conventions to use when parsing dates
     * @param lenient ignored; parsing is always done non-leniently
     * @return Date
     */
    public static Date parseDateTime(String dateTime, int type, Locale locale, boolean lenient) {
        // first test for a String format of milliseconds, or seconds, since
        // 1970 (Unix time)
        try {
            // Any all-digit string, including a signed one like "-1", is taken as an epoch value.
            // Exactly 10 characters means seconds, so "1700000000" becomes 1,700,000,000,000 ms;
            // any other length is already milliseconds.
            long value = Long.parseLong(dateTime);
            if (dateTime.length() == 10) {
                // passed in seconds, change to milliseconds
                value = value * 1000L;

            }
            return new Date(value);
        } catch (NumberFormatException nfe) {
            // try to parse the String as a date/time
            Date optionDate = null;

            // Separator 0 tries the locale's own separators first; each entry of dateSeparators is
            // tried only if that fails.
            optionDate = parseWithStyle(dateTime, type, locale, (char) 0);
            if (optionDate != null) {
                return optionDate; // we look for the first one
            }

            for (char sep : dateSeparators) {
                optionDate = parseWithStyle(dateTime, type, locale, sep);
                if (optionDate != null) {
                    return optionDate;
                }
            }

            // Null when no style or separator matched.
            return null;
        }
    }

    /**
     * Attempt to create a <code>Date</code> object from a String using a specified date-time style.
     * 
     * @param dateTime <code>String</code> to be parsed
     * @param type Type of timestamp, using an enum
     * @param locale <code>Locale</code> that determines the local conventions to use when parsing dates
     * @param separator date separator to put into the patterns, or 0 to keep the locale's separators
     * @return <code>Date</code>
     */
    private static Date parseWithStyle(String dateTime, int type, Locale locale, char separator) {
        Date parsedDate = null;
        boolean anyPatternSucceeded = false;
        switch (type) {
            case DATETIME:
                // if there is a custom date-time format
                if ((getCustomDateFormat() != null) || (getCustomTimeFormat() != null)) {
                    parsedDate = parseQuietly(getCachedDateTimeFormat(), dateTime);
                }
                // if there is no custom format, or is was unsuccessful, try
                // default
                // date-time formats per the locale passed in
                if (parsedDate == null) {

                    DateFormat dateFormat = null;
                    DateFormat tempDateTime = null;
                    int dateStyle;
                    int timeStyle;
                    String datePart = null;
                    String timePart = null;
                    // Date styles run from SHORT to FULL. For each one, the inner loop tries 4
                    // locale time styles and then 3 explicit time patterns, so there are up to 28
                    // attempts per separator.
                    for (int i = 0; i < dateStyleOrder.length && anyPatternSucceeded == false; i++) {
                        dateStyle = dateStyleOrder[i];
                        dateFormat = DateFormat.getDateInstance(dateStyle, locale);

                        if (dateFormat instanceof SimpleDateFormat) {
                            SimpleDateFormat sdf = (SimpleDateFormat) dateFormat;
                            datePart = sdf.toPattern();
                        }

                        for (int j = 0; j < dateStyleOrder.length + timePatterns.length && anyPatternSucceeded == false; j++) {
                            // try the locale's date-time formats first
                            ParsePosition pp = new ParsePosition(0);
                            try {
                                if (j < dateStyleOrder.length) {
                                    timeStyle = dateStyleOrder[j];

                                    tempDateTime = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);

                                    if (tempDateTime instanceof SimpleDateFormat) {
                                        SimpleDateFormat sdf = (SimpleDateFormat) tempDateTime;
                                        timePart = sdf.toPattern();

                                    }
                                    // timePart holds the whole date-time pattern here, so the
                                    // separator is substituted across both the date and time
                                    // portions.
                                    timePart = applySeparator(timePart, separator);
                                    ((SimpleDateFormat) tempDateTime).applyPattern(timePart);
                                    tempDateTime.setLenient(false);
                                    parsedDate = tempDateTime.parse(dateTime, pp);
                                    // if this was really a date format, it will consume the whole string. If not,
                                    // parsedDate is set, but the parse index will not equal the length of the string.
                                    if (pp.getIndex() == dateTime.length()) {
                                        anyPatternSucceeded = true;
                                    }
                                } else {
                                    // Safe to repeat on each pass: once datePart contains the
                                    // separator, applySeparator returns it unchanged.
                                    datePart = applySeparator(datePart, separator);
                                    timePart = ((datePart + " " + timePatterns[j - dateStyleOrder.length]).trim());
                                    tempDateTime = new SimpleDateFormat(timePart, locale);
                                    tempDateTime.setLenient(false);
                                    parsedDate = tempDateTime.parse(dateTime, pp);
                                    // if this was really a date format, it will consume the whole string. If not,
                                    // parsedDate is set, but the parse index will not equal the length of the string.
                                    if (pp.getIndex() == dateTime.length()) {
                                        anyPatternSucceeded = true;
                                    }
                                }

                            } catch (Exception e) {
                                // we'll just loop again
                            }

                        }
                        // we'll try the next style if unsuccessful				

                    }

                }
                break;
            case DATE_ONLY:

                // try the users custom format first
                if (getCustomDateFormat() != null) {
                    parsedDate = parseQuietly(getDateFormat(), dateTime);

                }
                // try system format formats
                if (parsedDate == null) {
                    String datePart = null;
                    for (int i = 0; i < dateStyleOrder.length && anyPatternSucceeded == false; i++) {
                        int dateStyle = dateStyleOrder[i];
                        try {
                            DateFormat dateFormat = DateFormat.getDateInstance(dateStyle, locale);
                            if (dateFormat instanceof SimpleDateFormat) {
                                SimpleDateFormat sdf = (SimpleDateFormat) dateFormat;
                                datePart = sdf.toPattern();
                            }
                            datePart = applySeparator(datePart, separator);
                            ((SimpleDateFormat) dateFormat).applyPattern(datePart);

                            dateFormat.setLenient(false);

                            // throws an exception if parsing fails, so this will never be null
                            parsedDate = dateFormat.parse(dateTime);
                            anyPatternSucceeded = true;
                            // a date given with the first era name is turned into a year before year 1
                            String firstEra = ((SimpleDateFormat) dateFormat).getDateFormatSymbols().getEras()[0];
                            int idx = dateTime.indexOf(firstEra);

                            if (idx > -1) {
                                Calendar calendar = Calendar.getInstance(locale);
                                calendar.setTime(parsedDate);
                                int year = calendar.get(Calendar.YEAR);
                                calendar.set(Calendar.YEAR, -(year - 1));

                                return calendar.getTime();
                            }

                        } catch (ParseException e) {
                            // We'll just try the next style.
                             
                        }
                    }
                }

                break;
            case TIME_ONLY:
                // try the users custom format first
                if (getCustomTimeFormat() != null) {
                    parsedDate = parseQuietly(getTimeFormat(), dateTime);
                }

                if (parsedDate == null) {
                    int style;
                    // try default time formats per the locale passed in
                    for (int i = 0; i < dateStyleOrder.length && anyPatternSucceeded == false; i++) {
                        style = dateStyleOrder[i];
                        DateFormat df = DateFormat.getTimeInstance(style, locale);
                        df.setLenient(false);
                        ParsePosition pp = new ParsePosition(0);
                        parsedDate = df.parse(dateTime, pp);
                        // A partial match still leaves parsedDate set while the remaining styles
                        // are tried.
                        if (pp.getIndex() == dateTime.length()) {
                            anyPatternSucceeded = true;
                        }

                    }
                    if (anyPatternSucceeded == false) {
                        // if still no matches, try an ordered list of format patterns
                        for (int i = 0; i < timePatterns.length && anyPatternSucceeded == false; i++) {
                            try {
                                DateFormat df = new SimpleDateFormat(timePatterns[i], locale);
                                ParsePosition pp = new ParsePosition(0);
                                df.setLenient(false);
                                parsedDate = df.parse(dateTime, pp);
                                if (pp.getIndex() == dateTime.length()) {
                                    anyPatternSucceeded = true;
                                } else {
                                    // Partial matches are cleared so that only a full-length parse
                                    // is returned from this loop.
                                    parsedDate = null;
                                }
                            } catch (Exception e) {
                                // Exceptions are a failure we just loop again...no
                                // need to log this.
                                 
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return parsedDate;
    }

	/**
	 * Set a format to be used when translating a {@linkplain String string} into a {@linkplain Date date}
	 * within the {@linkplain #formatDate(Date)} method.
	 * 
	 * @param customDateFormat The <code>String</code> defining the pattern to be used.
	 * @see #formatDate(Date)
	 */

	public static void setCustomDateFormat(String customDateFormat) {
		LocaleUtil.customDateFormat = customDateFormat;
		cachedDateTimeFormat = null;
		// The field is assigned before the pattern is applied, so an invalid pattern leaves
		// customDateFormat set while the cached format stays as it was. Null clears the cached
		// format, and the locale's format is built again at next use.
		setDateFormat(customDateFormat == null ? null : getDateFormat(customDateFormat));
	}
	/**
	 * Set a format to be used when translating a {@linkplain String string} into a time
	 * within the {@linkplain #formatTime(Date)} method.
	 * 
	 * @param customTimeFormat The <code>String</code> defining the time format to be used.
	 * @see #formatTime(Date)
	 */

	public static void setCustomTimeFormat(String customTimeFormat) {
		LocaleUtil.customTimeFormat = customTimeFormat;
		cachedDateTimeFormat = null;
		setTimeFormat(customTimeFormat == null ? null : getTimeFormat(customTimeFormat));
	}

	/**
	 * Builds and caches the date-time format
	 * 
	 * @param pattern
	 */
	private static void initCachedDateTimeFormat(String pattern) {
		try {
			// If this fails the cache stays null. parseQuietly then catches the resulting
			// exception and returns null, so DATETIME falls back to the locale styles.
			cachedDateTimeFormat = new SimpleDateFormat(pattern, LocaleUtil.getLocale());
		} catch (Exception e) {
			// will leave it null if pattern is wrong

		}

	}

	/**
	 * Sets the default date text entry format according to <code> Locale </code>
	 */
	public static void setDateFormat(DateFormat dateFormat) {
		cachedDateFormat = dateFormat;
	}
	/**
	 * Sets the current locale.
	 * 
	 * @param defaultLocale The <code>Locale</code> to be set.
	 */
	public static void setLocale(Locale defaultLocale) {
		currentLocale = defaultLocale;
		// formats cached for the previous locale are built again at next use
		cachedDateFormat = null;
		cachedTimeFormat = null;
		cachedDateTimeFormat = null;

	}
	/**
	 * Sets the current locale.
	 * 
	 * @param defaultLocale The <code>Locale</code> as a String to be set.
	 */
	public static void setLocale(String defaultLocale) {
		// A name that cannot be parsed falls back to the JVM default; setLocale(Locale) stores
		// null as given.
		currentLocale = parseLocale(defaultLocale);
		if (currentLocale == null) {
			currentLocale = Locale.getDefault();
		}
		setLocale(currentLocale);
	}

	/**
	 * Sets the default time text entry format according to <code> Locale </code>
	 */
	public static void setTimeFormat(DateFormat format) {
		cachedTimeFormat = format;
	}

	/**
	 * Given a format pattern with arbitrary date separators between the
	 * year, month, and day fields, replace the separator characters with
	 * a specific separator character.
	 * 
	 * @param pattern the format pattern
	 * @param sep the chosen separator
	 * @return the modified pattern
	 */
	private static String applySeparator(String pattern, char sep) {
		StringBuffer buf = new StringBuffer(pattern.length());
		// Substitution happens only for a nonzero separator that the pattern does not already
		// contain. Example: "dd.MM.yyyy" with '/' gives "dd/MM/yyyy". Every '/', '-' and '.' is
		// replaced, including those in the time portion or in quoted text.
		if (sep != 0 && pattern.indexOf(sep) == -1) {
			char[] ca = pattern.toCharArray();
			boolean isDateSep = false;
			for (int i = 0; i < ca.length; i++) {
				isDateSep = false;
				char c = ca[i];
				for (char sepc : dateSeparators) {
					if (c == sepc) {
						isDateSep = true;
						if (ca.length > i + 1 && ca[i + 1] == ' ') {
							// A space after a separator is dropped, so "d. MMMM yyyy" with '-'
							// gives "d-MMMM yyyy".
							i++; // skip spaces following the separator
						}
						break;
					}
				}
				buf.append(isDateSep ? sep : c);
			}
		} else {
			buf = new StringBuffer(pattern);
		}
		return buf.toString();
	}

	private static Date parseQuietly(DateFormat format, String dateTime) {
		Date parsedDate = null;
		try {
			// This changes the passed format itself, often a shared cached instance, which stays
			// non-lenient afterwards.
			format.setLenient(false);
			parsedDate = format.parse(dateTime);
		} catch (Exception e) {
			// failures intentionally ignored
			 
		}
		return parsedDate;
	}

}
