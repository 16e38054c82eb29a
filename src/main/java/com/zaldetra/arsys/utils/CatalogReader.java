package com.zaldetra.arsys.utils;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.DefaultResourceLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * This class manages the information to access the appropriate {@link ReloadableResourceBundleMessageSource}
 * from which to access the desired message based on the selected locale.
 * <p>
 * Reading a message from a catalog is done through the <code>getMessage()</code> methods. They are listed in
 * order of increasing specificity. The methods are like Java formatting methods, where one provides arguments which fill
 * in holes in a String, and the format can vary based on a specified localeName.
 * <p>
 * The <code>getMessage(int, ...)</code> methods use a number, which is used to access the message set
 * registered under the id <i>"1"</i>.
 * <p>
 * Messages can be read allowing the user to specify which of the registered catalogs are used through the
 * <code>getMessage(String, int, ...)</code> methods.  The String parameter is the id of the message set.
 * <p>
 * Intended to be simple, a usage example is provided below:
 * <pre><code>
 * ...
 * {@link CatalogReader} cr = {@link CatalogReader#getInstance()};
 * String msg = cr.getMessage(999088, <b>"de_CH"</b>);
 * ...
 * </code></pre>
 * <p>
 * Note, if there is no string format for the specified message a certain string will be created based on
 * <i>NOT_IN_CATALOG_MESSAGE</i> private constant.
 * 
 * 
 */
public final class CatalogReader {

    /**
     * Must stay above INSTANCE: the constructor logs from loadCatalogs during static
     * initialization, and fields are initialized in declaration order.
     */
    private static Logger logger = Logger.getLogger(CatalogReader.class);
    /**
     * Created eagerly at class load, so ARCommonConfig must be usable whenever CatalogReader is
     * first touched.
     */
    private static final CatalogReader INSTANCE = new CatalogReader();
    private HashMap<String, ReloadableResourceBundleMessageSource> messageSources;
    private static final String NOT_IN_CATALOG_MESSAGE = "Message not in catalog; Message number = ";
    /**
     * Captured once at class load; a later Locale.setDefault is not seen by these lookups.
     */
    private static final Locale defaultLocale = Locale.getDefault();    

    /**
     * Get an instance of the singleton for this class.
     * 
     * @return An instance of this class.  No side effects.
     */
    public static CatalogReader getInstance() {
        return INSTANCE;
    }

    /**
     * This constructor is private to avoid ambiguity, and to force the use of getInstance().
     * It not only ensures the singleton property, but also loads the configured catalogs.
     */
    private CatalogReader() {
        loadCatalogs();
    }

    /**
     * Registers a message source for every message set id configured in {@link ARCommonConfig},
     * using the catalog file name configured for that id.
     */
    private void loadCatalogs() {
        String messageSetId, catalogFileName;
        // Rebuilt from scratch, so only ids from the current configuration are registered at
        // start.
        messageSources = new HashMap<String, ReloadableResourceBundleMessageSource>();
        for (Iterator<String> i = ARCommonConfig.getInstance().getMessageSetIds().iterator(); i.hasNext();) {
            messageSetId = i.next();
            catalogFileName = ARCommonConfig.getInstance().getCatalogFileName(messageSetId);
            try {
                //Handle each file separately, so one bad file doesn't wipe out all catalogs
                register(messageSetId, catalogFileName);
            } catch (RuntimeException e) {
                // A failed registration, such as a blank id or file name, is only logged at debug
                // level. Later lookups for that set then throw instead of falling back to a
                // default message.
                logger.debug(e.getMessage());
            }
        }
    }
    
    /**
     * Return the string formatted appropriately for the number. This is simple, it is just the
     * integer toString().
     * 
     * e.g. Input: 30003 Output: "30003"
     * 
     * @param messageNumber an integer for which there is a message catalog entry.
     * @return the string corresponding to the key for the message number given.
     */
    public String getMessageKey(int messageNumber) {
        return new Integer(messageNumber).toString();
    }

    /**
     * Return the string message stored in the catalog for an ID, using the default Locale for the JVM.
     * See <code>Locale.getDefault</code> for details on the JVM's default locale.
     * 
     * @param messageNumber The message ID for which the message should be returned.
     * @return the string message stored in the catalog for the specified ID.
     */
    public String getMessage(int messageNumber) {
        String key = getMessageKey(messageNumber);
        // A missing entry yields the text "Message not in catalog; Message number = 30003" for key
        // "30003".
        return getMessage(key, null, NOT_IN_CATALOG_MESSAGE + key, defaultLocale);
    }
    
    /**
	 * Return the string message stored in the catalog for an ID, using the
	 * supplied localeName.
	 * 
	 * @param messageNumber
	 *            The message ID for which the message should be returned.
	 * @return the string message stored in the catalog for the specified ID.
	 */
    public String getMessage(int messageNumber, String localeName) {
        String key = getMessageKey(messageNumber);
        // A null, empty or unparseable locale name, such as "UTF-8" or "ja_JP_JP", falls back to
        // the JVM default captured at class load.
        Locale locale = LocaleUtil.parseLocale(localeName);
        if (locale == null) {
            locale = defaultLocale;
        }
        return getMessage(key, null, NOT_IN_CATALOG_MESSAGE + key, locale);
    }

    /**
     * Return the string message stored in the catalog for an ID, using a specified Locale.
     * 
     * @param messageNumber The message ID for which the message should be returned.
     * @param locale The locale which defines the language.
     * @return the string message stored in the catalog for a message number.
     */
    public String getMessage(int messageNumber, Locale locale) {
        String key = getMessageKey(messageNumber);
        return getMessage(key, null, NOT_IN_CATALOG_MESSAGE + key, locale);
    }
    
    /**
     * Return the string message stored in the catalog for an ID, using a specified Locale.
     * 
     * @param messageNumber The message ID for which the message should be returned.
     * @param defaultMessage a default message to be displayed if nothing is obtained from the catalog.
     * @param locale The locale which defines the language.
     * @return the string message stored in the catalog for a message number.
     */
    public String getMessage(int messageNumber, String defaultMessage, Locale locale) {
        String key = getMessageKey(messageNumber);
        return getMessage(key, null, defaultMessage, locale);
    }

    /**
     * Return the string message stored in the catalog for an ID.
     * 
     * @param messageNumber The message ID for which the message should be returned.
     * @param arguments strings to be inserted into the message string in place of holes.
     * @param defaultMessage a default message to be displayed if nothing is obtained from the catalog.
     * @param locale The locale which defines the language.
     * @return the string message stored in the catalog for the specified ID.
     */
    public String getMessage(int messageNumber, Object arguments[], String defaultMessage, Locale locale) {
        String key = getMessageKey(messageNumber);
        return getMessage(key, arguments, defaultMessage, locale);

    }

    /**
     * Return the string message stored in the catalog for an ID.
     * 
     * @param messageId The String message ID for which the message should be returned.
     * @param arguments strings to be inserted into the message string in place of holes.
     * @param defaultMessage a default message to be displayed if nothing is obtained from the catalog.
     * @param locale The locale which defines the language.
     * @return the string message stored in the catalog for the specified String based ID.
     */
    public String getMessage(String messageId, Object arguments[], String defaultMessage, Locale locale) {
    	logger.debug("getMessage(" +messageId+","+arguments+","+defaultMessage+","+locale+")");
        // Lookups by string id without a set id always use message set "1", which must be
        // registered.
        String messageSetId = "1";
        return getMessage(messageSetId, messageId, arguments, defaultMessage, locale);
    }

    /**
     * Return the string message stored in the catalog for an ID.
     * 
     * @param messageSetId The message set ID to lookup.
     * @param messageId The String message ID for which the message should be returned.
     * @param arguments strings to be inserted into the message string in place of holes.
     * @param defaultMessage a default message to be displayed if nothing is obtained from the catalog.
     * @param locale The locale which defines the language.
     * @return the string message stored in the catalog for the specified String based ID.
     */
    public String getMessage(String messageSetId, String messageId, Object arguments[], String defaultMessage, Locale locale) {
    	logger.debug("getMessage(" +messageSetId+","+messageId+","+arguments+","+defaultMessage+","+locale+")");

        //ensure that the message resource exists    	
        if(messageSources.get(messageSetId) != null){
        	return messageSources.get(messageSetId).getMessage(messageId, arguments, defaultMessage, locale);
        }
        throw new RuntimeException("Message Set : " + messageSetId + "not registered.");
    }

    /**
     * Return the string message stored in the catalog for an ID.
     * 
     * @param messageSetId The message set ID to lookup.
     * @param messageNumber The message ID for which the message should be returned.
     * @param arguments strings to be inserted into the message string in place of holes.
     * @param defaultMessage a default message to be displayed if nothing is obtained from the catalog.
     * @param locale The locale which defines the language.
     * @return the string message stored in the catalog for the specified number based ID.
     */
    public String getMessage(String messageSetId, int messageNumber,
            Object arguments[], String defaultMessage, Locale locale) {
    	logger.debug("getMessage(" +messageSetId+","+messageNumber+","+arguments+","+defaultMessage+","+locale+")");
        ReloadableResourceBundleMessageSource rrbms = messageSources.get(messageSetId); 
        String messageId = getMessageKey(messageNumber);
        if(rrbms != null){
        	return rrbms.getMessage(messageId, arguments, defaultMessage, locale);
        }
        throw new RuntimeException("Message Set : " + messageSetId + "not registered.");

    }

    /**
     * Register an existing Message Set/Base File Name of messages for later retrieval.
     * Will not replace existing messageSources.
     * 
     * @param messageSetId is the name used to identify the message set.
     * @param baseName is the string used to load the file defining the messages that comprise the set.
     */
    public void register(String messageSetId, String baseName) {
        register(messageSetId, baseName, false);
    }
    
    /**
     * Register an existing Message Set/Base File Name of messages for later retrieval.
     * 
     * @param messageSetId is the name used to identify the message set.
     * @param baseName is the string used to load the file defining the messages that comprise the set.
     * @param updateExistingSources specify whether or not to throw an exception when the messageSetId already exists
     */
    public void register(String messageSetId, String baseName, boolean updateExistingSources){
    	// Blank ids are rejected with NullPointerException too, so callers catching only
    	// IllegalArgumentException will miss them. loadCatalogs catches RuntimeException, which
    	// covers both checks.
    	if(messageSetId == null || messageSetId.trim().equals("")){
    		throw new NullPointerException("Message Set Name is'null'");
    	}
        if(baseName == null || baseName.trim().equals("")){
        	throw new NullPointerException("Catalog base file name is 'null'");
        }
    	// Without the update flag a duplicate id is an error; with it, the old source is replaced.
    	if(!updateExistingSources && messageSources.containsKey(messageSetId)){
    		throw new RuntimeException("Message Set '" + messageSetId + "' already exists.");
    	}
    	
    	// The previous source is discarded, and a fresh one is always created below.
    	if(messageSources.containsKey(messageSetId)){
    		//remove
    		messageSources.remove(messageSetId);
    	}
    	//add
    	//have the source load the file specified by the baseName
    	ReloadableResourceBundleMessageSource reloadableResourceBundleMessageSource =
    		new ReloadableResourceBundleMessageSource();
    	// Only the base name is recorded here; the message source reads the catalog when messages
    	// are requested, so a missing file is not detected at registration.
    	reloadableResourceBundleMessageSource.setBasename(baseName);
    	// The catalog is looked up through this class's loader, which in an OSGi framework is the
    	// bundle's, not the thread's.
    	reloadableResourceBundleMessageSource.setResourceLoader(new DefaultResourceLoader(CatalogReader.class.getClassLoader()));
    	messageSources.put(messageSetId, reloadableResourceBundleMessageSource);
    }
    
    /**
     * Deregister messages for later retrieval.
     * 
     * @param messageSet the name used to identify the message set.
     */
    public void deregister(String messageSet){
    	// Unknown names throw RuntimeException rather than being ignored.
    	if(messageSources.containsKey(messageSet))
    		messageSources.remove(messageSet);
    	else
    		throw new RuntimeException("Message Set doesn't exists");
   }
}
