/*
 * Keeps a per-host machine identifier: it reads an encrypted value from persisted configuration
 * and decrypts it, keeping it if it contains this host's name. Otherwise it builds a new value of
 * the form "1,<host>,AP<number>", encrypts it and persists it. The static machineGuid field is the
 * shared state. It is filled either from the last comma-separated token of the stored value or by
 * generateMachineSourceGUID. setMachineGuid returns that field only when an encoded value exists
 * and no step failed, and returns an empty string otherwise.
 */
package com.zaldetra.arsys.utils;

import com.zaldetra.arsys.arencrypt.AREncryptionException;
import com.zaldetra.arsys.arencrypt.CharDataEncryption;
import com.zaldetra.arsys.arencrypt.JCECheck;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class contains methods for setting and returning the AR
 * Machine GUID
 * 
 *
 */
public class ARMachineGUID {
    private static Logger logger =Logger.getLogger(ARMachineGUID.class);
    private static String machineGuid = "";

    private ARMachineGUID() {
    }
    
    /**
     * Reads the stored machine GUID, or generates and persists a new one when none
     * is stored or the stored one is not valid for this host.
     * 
     * @return the machine GUID, or an empty string if it could not be set
     */
    public static String setMachineGuid() {
        String storedMachineSourceGUID = null;
        CharDataEncryption charDataEncryption = null;
        String userGuidWithEncoding = null;
        boolean valid = false;
        boolean persistOK = true;
        String encodingPart = null;        
        String encoderPasswd = null;        
        try {
            storedMachineSourceGUID = ARConfigPersistence.retrieveStoredKey("SOFTWARE\\Remedy\\ARServer", "apisourceid", encoderPasswd );
            // Will use default guid encoding password
            charDataEncryption = new CharDataEncryption(true, false); 
            charDataEncryption.setPasswordKeyForEncryption(0);

            try {
                if( storedMachineSourceGUID != null ) {
                    userGuidWithEncoding = new String(charDataEncryption.decryptCharData(storedMachineSourceGUID.getBytes()));
                    valid = validateMachineGuid(userGuidWithEncoding);
                    // This runs even when validation failed, in which case the regeneration below
                    // overwrites the field.
                    machineGuid = getLastToken(userGuidWithEncoding);
                    encodingPart = storedMachineSourceGUID;
                    encoderPasswd = machineGuid;
                }
            } catch (AREncryptionException e) {
                valid = false;
            }
            // A new value is generated when nothing is stored, decryption threw, or the decrypted
            // text does not contain the current host name.
            if (storedMachineSourceGUID == null || !valid) {
                userGuidWithEncoding = generateMachineSourceGUID();

                try {                 
                    // Use special password key for APISourceId                                       
                    byte[] userguidAsbytes = charDataEncryption.encryptCharData(userGuidWithEncoding.getBytes());
                    // The limit is tested against machineGuid, which is the "AP<number>" part set
                    // by generateMachineSourceGUID, while the logged figure is the encrypted byte
                    // length.
                    if( machineGuid.length() > 128 )
                    {
                        persistOK = false;
                        logger.error("Generated and encrypted machineGUID " + userguidAsbytes.length + " bytes exceeded limit AR_MAX_USER_GUID_SIZE " + 128);
                    }
                    else
                    {
                        encodingPart = new String(userguidAsbytes);                        
                        persistOK = ARConfigPersistence.persistKeyValue("SOFTWARE\\Remedy\\ARServer", "apisourceid", encodingPart);                        
                    }
                } catch (AREncryptionException e) {
                    persistOK = false;
                    logger.debug(e);
                    // JCE details are printed only for these two error numbers and only when debug
                    // logging is on.
                    if ( e.getErrorNum() == 9010 || e.getErrorNum() == 9011) {
                        if (logger.isDebugEnabled()) {
                            JCECheck.printJCE(false, false);                            
                        }
                    }
                }
            }
        } catch (AREncryptionException e) {
            persistOK = false;
            logger.debug("Encryption error for machineGuid " + e.getErrorNum());
        } catch (Exception e) {
            persistOK = false;
            logger.debug("General exception with machineGuid " + e );        
        }      
        // A non-null encodingPart means a stored value was decrypted or a new one was encrypted,
        // so a false persistOK alone is enough to force the empty result.
        if (persistOK && (encodingPart != null)) {
            return machineGuid;
        } else {
            return "";
        }
    }
    
   private static String getLastToken(String userGuidWithEncoding) {        
            // StringTokenizer skips empty tokens, so "1,hostA,AP42" yields "AP42"; text with no
            // tokens yields null.
            StringTokenizer st = new StringTokenizer(userGuidWithEncoding, ",");
            String lastToken = null;
            while (st.hasMoreElements()) {
                lastToken = st.nextElement().toString();
            }
            return lastToken;
    }

    static String generateMachineSourceGUID() {        
        StringBuilder sb = new StringBuilder();
        sb.append("1").append(",").append(getHostByName()).append(",").append("AP");
        Random r = new Random();
        // Shifting right then left by 16 clears the low 16 bits of the clock value, and the random
        // int, which may be negative, is then added.
        long l = (System.currentTimeMillis() >>> 16 << 16) + r.nextInt();
        sb.append(l);
        machineGuid = "AP" + l;
        return sb.toString();
    }
    
    static boolean validateMachineGuid(String machineGUID){ 
        // Only a substring test; if getHostByName returns null, contains throws, and
        // setMachineGuid's outer catch turns that into an empty result.
        return machineGUID.contains(getHostByName());
    }
    
    static String getHostByName() {
        String hostName = null;
 
        try {
            // The canonical name is tried first, then the IP address; if both fail the result is
            // null.
            hostName =  InetAddress.getLocalHost().getCanonicalHostName(); 
        } catch (UnknownHostException e) {
            try {
                hostName =  InetAddress.getLocalHost().getHostAddress(); //no luck resolving, use IP as replacement
            } catch (UnknownHostException ex) {
                logger.error("machineGuid can not get hostname nor hostaddress");
            }
        }
        return hostName;
    }
}
